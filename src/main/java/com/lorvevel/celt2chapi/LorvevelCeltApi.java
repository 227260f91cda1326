package com.lorvevel.celt2chapi;

/**
 * JNI face of the CELT decoder of the pen's audio (the newer API than celtapi.JniWrapper); type
 * selects the pen's stream variant (1 or 2).
 */
public class LorvevelCeltApi {
    /** A decoder handle, -1 on failure. */
    public native int celtDecodeInit(int type);

    /** The 16-bit PCM decoded from the first length bytes of data, or null when undecodable. */
    public native short[] celtDecodeProc(byte[] data, int length, int handle, int type);
}
