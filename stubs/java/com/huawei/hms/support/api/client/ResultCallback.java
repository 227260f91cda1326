// Stand-in for Huawei HMS 2.x (HuaweiApiClient / HUAWEI ID sign-in), which no registry serves. HMS is
// not on this device: connecting fails with SERVICE_MISSING and sign-in is refused.
package com.huawei.hms.support.api.client;

public interface ResultCallback<R> {
    void onResult(R result);
}
