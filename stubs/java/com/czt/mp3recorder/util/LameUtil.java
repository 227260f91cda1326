// Stand-in for the czt mp3recorder LameUtil (no registry serves it): MP3 encoding through LAME, in the native
// library "lameutil" (stubs/native/lameutil.c, on Debian's libmp3lame). Calls with a handle use that encoder; the
// calls without one use the encoder started last.
package com.czt.mp3recorder.util;

public class LameUtil {
    static {
        System.loadLibrary("lameutil");
    }

    private static long last;

    /** Starts an encoder (bitrate in kbit/s, quality 0 best .. 9 fastest); returns its handle, 0 if LAME refused. */
    public static long init(int inSampleRate, int inChannels, int outSampleRate, int outBitrate, int quality) {
        return last = nativeInit(inSampleRate, inChannels, outSampleRate, outBitrate, quality);
    }

    /** Encodes samples (per channel) into mp3; returns the bytes written, negative on error. */
    public static int encode(short[] left, short[] right, int samples, byte[] mp3) {
        return encode(last, left, right, samples, mp3);
    }

    public static int flush(byte[] mp3) {
        return flush(last, mp3);
    }

    public static void close() {
        close(last);
    }

    public static void close(long handle) {
        if (handle == last) last = 0;
        nativeClose(handle);
    }

    private static native long nativeInit(int inSampleRate, int inChannels, int outSampleRate, int outBitrate, int quality);

    public static native int encode(long handle, short[] left, short[] right, int samples, byte[] mp3);

    public static native int flush(long handle, byte[] mp3);

    private static native void nativeClose(long handle);
}
