/*
 * Wraps a native handle that processes audio byte chunks. init stores the pointer that native code
 * returns, doNnse passes each chunk along with a packet counter, reset restarts the counter, and
 * release frees the handle. Before a successful init, the methods return an error code or null.
 */
package com.evrovan.speech.nnse.decoder;

public class NnseDecoder {
    private long mPtr = 0;
    /**
     * Starts at 1, rises after every doNnse that reaches native code, and returns to 1 only when
     * reset succeeds.
     */
    private int mPackId = 1;

    static {
        System.loadLibrary("nnse_wrapper");
    }

    public int init(String configDir) {
        // A second init is refused so that the existing native handle is not overwritten.
        if (mPtr != 0) {

            return ErrorCode.NNSE_DECODER_INITIALIZED;
        }

        if (configDir == null || configDir.isEmpty()) {
            return ErrorCode.NNSE_DECODER_CONFIG_DIR_EMPTY;
        }

        long ptr = nativeInit(configDir);
        if (ptr == 0) {
            return ErrorCode.NNSE_DECODER_NATIVE_INIT_FAIL;
        } else {
            mPtr = ptr;
        }

        return 0;
    }

    public int reset() {
        if (mPtr == 0) {
            return ErrorCode.NNSE_DECODER_NOT_INITIALIZED;
        }

        int ret = nativeReset(mPtr);
        if (ret == 0) {
            mPackId = 1;
        }

        return (ret == 0) ? 0 : ErrorCode.NNSE_DECODER_NATIVE_RESET_FAIL;
    }

    public byte[] doNnse(byte[] inAudio) {
        return doNnse(inAudio, inAudio.length);
    }

    public byte[] doNnse(byte[] inAudio, int len) {
        if (inAudio == null || inAudio.length == 0) {
            return null;
        }

        if (mPtr == 0) {
            return null;
        }

        byte[] retAudio = nativeDo(mPtr, inAudio, len, mPackId);

        // Advances even when native code returns null; three calls after a reset send 1, 2 and 3.
        mPackId++;

        return retAudio;
    }

    public void release() {
        if (mPtr != 0) {
            nativeRelease(mPtr);
            mPtr = 0;
        }
    }

    private static native long nativeInit(String configDir);

    private static native void nativeRelease(long addr);

    private static native int nativeReset(long addr);

    private static native byte[] nativeDo(long addr, byte[] data, int len, int packId);
}
