package com.evrovan.speech.longasr.speex;

/**
 * JNI face of the Speex codec (narrowband, mode and quality given at creation). handle is the
 * native codec state, 0 when none.
 */
public class SpeexCodec {
    static {
        System.loadLibrary("speexcodec");
    }

    protected long handle;

    protected void setHandle(long handle) {
        this.handle = handle;
    }

    protected native long createEncoder(int mode, int quality);

    protected native long createDecoder(int mode, int quality);

    /** Encodes all of decoded; returns the bytes written or a negative error. */
    protected native int encode(long handle, short[] decoded, byte[] encoded);

    /** Decodes all of encoded; returns the samples written or a negative error. */
    protected native int decode(long handle, byte[] encoded, short[] decoded);

    protected native int encodedSizeInBytes(long handle, int samples);

    protected native int decodedSizeInSamples(long handle, int bytes);

    protected native void destroyEncoder(long handle);

    protected native void destroyDecoder(long handle);
}
