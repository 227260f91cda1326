// Stand-in for Huawei HMS 2.x (HuaweiApiClient / HUAWEI ID sign-in), which no registry serves. HMS is
// not on this device: connecting fails with SERVICE_MISSING and sign-in is refused.
package com.huawei.hms.support.api.hwid;

public class HuaweiIdSignInOptions {
    public static final HuaweiIdSignInOptions DEFAULT_SIGN_IN = new HuaweiIdSignInOptions();

    public static class Builder {
        public Builder(HuaweiIdSignInOptions options) {
        }

        public HuaweiIdSignInOptions build() { return new HuaweiIdSignInOptions(); }
    }
}
