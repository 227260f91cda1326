/*
 * Wraps a native Speex decoder handle held in the base class. The constructor creates the handle,
 * decode turns encoded bytes into short samples, and destroy frees it; 0 marks a freed handle.
 */
package com.evrovan.speech.longasr.speex;

import android.util.Log;

/**
 * Speex Decoder
 */
public class SpeexDecoder extends SpeexCodec {

    /** initialization */
    public SpeexDecoder() {
        super();
        super.setHandle(createDecoder(1, 7));
    }

    /** decode */
    public int decode(byte[] encoded, short[] decoded) {
        // Once the handle is destroyed, this returns -1 instead of calling into native code.
        if(super.handle == 0) return -1;
        return decode(super.handle, encoded, decoded);
    }

    /** destroy */
    public void destroy() {
        if(super.handle != 0)
            destroyDecoder(super.handle);
        // Zeroing the handle makes a second destroy, including the one from finalize, a no-op.
        super.handle = 0L;
    }

    @Override
    protected void finalize() throws Throwable {
        if(super.handle != 0) {
            Log.i("SpeexDecoder", "!!! SpeexDecoder finalize. Forget to call destroy !!!");
        }
        destroy();
        super.finalize();
    }

    public short[] decode(byte[] encoded) {
        // Asks native code for the output length before allocating; a non-positive size returns
        // null.
        int decodedSizeInSamples = decodedSizeInSamples(super.handle, encoded.length);
        if(decodedSizeInSamples <= 0) return null;
        short[] decoded = new short[decodedSizeInSamples];
        decode(encoded, decoded);
        return decoded;
    }
}
