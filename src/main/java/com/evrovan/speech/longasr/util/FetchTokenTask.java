/*
 * Pairs a token-fetch task with a listener whose callbacks receive a response string on success or
 * an exception message on failure.
 */
package com.evrovan.speech.longasr.util;

import android.content.Context;

public class FetchTokenTask {

    public interface TokenFetchListener {
        void onTokenFetchSucc(String response);

        void onTokenFetchFailed(String exception);
    }

    public FetchTokenTask(Context context, TokenFetchListener listener) {

    }

    public void execute(Object o) {
    }

}
