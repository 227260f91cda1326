/*
 * Base for one-shot binder calls: the background step hands the first ServiceHolder to
 * invokeService unless the task was cancelled, and returns null either way.
 */
package cn.dradaria.oauthsdk.service;

import android.os.AsyncTask;
import android.util.Log;

import cn.dradaria.remote.ServiceHolder;

public abstract class AsyncServiceRequest extends AsyncTask<ServiceHolder, Void, Void> {

    @Override
    protected Void doInBackground(ServiceHolder... serviceHolders) {
        return processRequest(serviceHolders);
    }

    protected Void processRequest(ServiceHolder... serviceHolders) {
        if (!isCancelled()) {
            Log.d("ServiceAsyncRequest", "service api processing now!");
            // Extra holders are ignored; calling with none throws.
            invokeService(serviceHolders[0]);
        }
        return null;
    }

    protected abstract void invokeService(ServiceHolder holder);
}
