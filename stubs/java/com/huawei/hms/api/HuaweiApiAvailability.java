// Stand-in for Huawei HMS 2.x (HuaweiApiClient / HUAWEI ID sign-in), which no registry serves. HMS is
// not on this device: connecting fails with SERVICE_MISSING and sign-in is refused.
package com.huawei.hms.api;

import android.app.Activity;

public class HuaweiApiAvailability {
    private static final HuaweiApiAvailability INSTANCE = new HuaweiApiAvailability();

    public static HuaweiApiAvailability getInstance() { return INSTANCE; }

    /** Nothing can be installed or updated here, so no error is resolvable. */
    public boolean isUserResolvableError(int errorCode) { return false; }

    public boolean resolveError(Activity activity, int errorCode, int requestCode) { return false; }
}
