// Stand-in for Huawei HMS 2.x (HuaweiApiClient / HUAWEI ID sign-in), which no registry serves. HMS is
// not on this device: connecting fails with SERVICE_MISSING and sign-in is refused.
package com.huawei.hms.support.api.client;

public class PendingResult<R> {
    private final R result;

    public PendingResult(R result) { this.result = result; }

    public void setResultCallback(ResultCallback<R> callback) { callback.onResult(result); }
}
