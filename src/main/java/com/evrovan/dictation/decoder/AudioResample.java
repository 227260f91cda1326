package com.evrovan.dictation.decoder;

/**
 * JNI face of the PCM resampler; a handle of 0 means creation failed.
 */
public class AudioResample {
    static {
        System.loadLibrary("dictationdecoder");
    }

    public static native long createResample(int inputRate, int outputRate, int channels);

    /** Resamples all of input into output; returns the samples written, negative on error. */
    public static native int process(long handle, short[] input, short[] output);

    public static native void closeResample(long handle);
}
