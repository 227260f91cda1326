/*
 * Wraps a native speech engine from the ssasr library behind an opaque handle. The constructor
 * obtains the handle, each instance method passes it to a matching static native function, and
 * release frees it. The static init and cleanup calls take no handle and act on the library as a
 * whole.
 */
package com.evrovan.speech.ssasr;

public final class Engine {
    static {
        // Runs once, when the class is first initialized, so the native symbols are bound before
        // any native method below is called.
        System.loadLibrary("ssasr");
    }

    /**
     * Opaque native pointer; zero means no engine was created or it has been released.
     */
    private long nativeHandle = 0;

    public Engine() {
        nativeHandle = createEngine();
        // A zero handle means native creation failed, so construction is aborted rather than
        // leaving an object with no engine.
        if (nativeHandle == 0) {
            throw new RuntimeException("create native engine failed");
        }
    }

    /**
     * 释放原生资源，应该显式调用释放
     */
    public void release() {
        // Zeroing the handle after freeing makes a second call a no-op instead of freeing the same
        // handle twice.
        if (nativeHandle != 0) {
            releaseEngine(nativeHandle);
            nativeHandle = 0;
        }
    }

    public void closeAsr() {
        asrClose(nativeHandle);
    }

    public void stopAsr() {
        asrStop(nativeHandle);
    }

    /**
     * 空闲执行
     */
    public int runIdle() {
        return doIdle(nativeHandle);
    }

    public void closeTts() {
        ttsClose(nativeHandle);
    }

    public void stopTts() {
        ttsStop(nativeHandle);
    }

    /**
     * 输入原生录音数据
     *
     * @param data 录音数据
     * @param size 录音数据长度
     */
    public int feedSoundData(short[] data, int size) {
        return processSoundData(nativeHandle, data, size);
    }

    public int initTts(String text) {
        return ttsInit(nativeHandle, text);
    }


    public static native int init(String initData);

    public static native void cleanup();

    private static native long createEngine();

    private static native void releaseEngine(long engine);

    private static native void asrClose(long engine);

    private static native void asrStop(long engine);

    private static native int doIdle(long engine);

    private static native void ttsClose(long engine);

    private static native void ttsStop(long engine);

    private static native int ttsInit(long engine, String text);

    private static native int processSoundData(long engine, short[] buffer, int size);
}
