// Stand-in for Huawei HMS 2.x (HuaweiApiClient / HUAWEI ID sign-in), which no registry serves. HMS is
// not on this device: connecting fails with SERVICE_MISSING and sign-in is refused.
package com.huawei.hms.support.api.hwid;

public class HuaweiId {
    public static final Object SIGN_IN_API = "HuaweiId.SIGN_IN_API";
    public static final Object HUAEWEIID_BASE_SCOPE = "HuaweiId.BASE_SCOPE";
    public static final HuaweiIdApi HuaweiIdApi = new HuaweiIdApi();
}
