// Stand-in for Huawei HMS 2.x (HuaweiApiClient / HUAWEI ID sign-in), which no registry serves. HMS is
// not on this device: connecting fails with SERVICE_MISSING and sign-in is refused.
package com.huawei.hms.support.api.hwid;

public class SignInHuaweiId {
    private String accessToken, openId, displayName;

    public String getAccessToken() { return accessToken; }

    public String getOpenId() { return openId; }

    public String getDisplayName() { return displayName; }
}
