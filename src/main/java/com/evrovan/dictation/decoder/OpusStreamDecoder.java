package com.evrovan.dictation.decoder;

import java.util.ArrayList;

/**
 * JNI face of the Opus decoder of the pen's audio stream. A handle of 0 or below means creation
 * failed.
 */
public class OpusStreamDecoder {
    static {
        System.loadLibrary("dictationdecoder");
    }

    public static native long createDecoder(int channels, int sampleRate);

    /** Decodes the packets in data and adds one array of 16-bit PCM per decoded frame to out. */
    public static native int decode(long handle, byte[] data, ArrayList<short[]> out);

    public static native void destroyDecoder(long handle);
}
