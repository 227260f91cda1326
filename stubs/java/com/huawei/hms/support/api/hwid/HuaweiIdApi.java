// Stand-in for Huawei HMS 2.x (HuaweiApiClient / HUAWEI ID sign-in), which no registry serves. HMS is
// not on this device: connecting fails with SERVICE_MISSING and sign-in is refused.
package com.huawei.hms.support.api.hwid;

import android.app.Activity;
import android.content.Intent;

import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.PendingResult;
import com.huawei.hms.support.api.client.Status;

public class HuaweiIdApi {
    private static final Status UNAVAILABLE = new Status(1, "HMS is not available");

    public PendingResult<SignInResult> signIn(Activity activity, HuaweiApiClient client) {
        return new PendingResult<>(new SignInResult(UNAVAILABLE));
    }

    public PendingResult<SignOutResult> signOut(HuaweiApiClient client) {
        return new PendingResult<>(new SignOutResult(UNAVAILABLE));
    }

    public SignInResult getSignInResultFromIntent(Intent data) {
        return new SignInResult(UNAVAILABLE);
    }
}
