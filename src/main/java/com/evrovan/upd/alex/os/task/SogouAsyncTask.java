/*
 * Runs a task the way AsyncTask does. onPreExecute runs on the calling thread, doInBackground runs
 * on the given executor, and its result goes to onPostExecute on the main thread through a Handler
 * post.
 */
package com.evrovan.upd.alex.os.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/** An AsyncTask: doInBackground on the executor, onPreExecute on the caller, onPostExecute on the main thread. */
public abstract class SogouAsyncTask<Params, Progress, Result> {
    /**
     * Bound to the main looper when the class loads, so onPostExecute always runs on the main
     * thread, whatever thread started the task.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    protected void onPreExecute() {
    }

    protected abstract Result doInBackground(Params... params);

    protected void onPostExecute(Result result) {
    }

    @SafeVarargs
    public final SogouAsyncTask<Params, Progress, Result> executeOnExecutor(Executor executor, final Params... params) {
        // Runs before the work is queued, so it completes before doInBackground can begin.
        onPreExecute();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Result result = doInBackground(params);
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        onPostExecute(result);
                    }
                });
            }
        });
        // Returns this right away, before the background work has run.
        return this;
    }
}
