package com.evrovan.passportsdk.http;

/** Result of an image download: the decoded Bitmap, or a status code and message. */
public interface ImageDownloaderListener {
    void onSucc(Object result);

    void onFail(int code, String error);
}
