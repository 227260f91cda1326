// Stand-in for Huawei HMS 2.x (HuaweiApiClient / HUAWEI ID sign-in), which no registry serves. HMS is
// not on this device: connecting fails with SERVICE_MISSING and sign-in is refused.
package com.huawei.hms.support.api.hwid;

import android.content.Intent;

import com.huawei.hms.support.api.client.Status;

public class SignInResult {
    private final Status status;

    public SignInResult(Status status) { this.status = status; }

    public Status getStatus() { return status; }

    public boolean isSuccess() { return status.isSuccess(); }

    public SignInHuaweiId getSignInHuaweiId() { return null; }

    public Intent getData() { return null; }
}
