package com.evrovan.upd.x1.media;

/** The AMR-NB encoder (native library "amrenc"): 160 samples of 8 kHz PCM in, one AMR frame out. */
public class AmrEncInterface {
    public enum Mode { MR475, MR515, MR59, MR67, MR74, MR795, MR102, MR122, MRDTX }

    static {
        try {
            System.loadLibrary("amrenc");
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
    }

    /** A new encoder state; dtx 1 turns on discontinuous transmission. */
    public static native int initEncamr(int dtx);

    /** Encodes one frame of speech into out; returns the number of bytes written. */
    public static int Encodeamr(int state, Mode mode, short[] speech, byte[] out, int forceSpeech) {
        return encode(state, mode.ordinal(), speech, out, forceSpeech);
    }

    private static native int encode(int state, int mode, short[] speech, byte[] out, int forceSpeech);

    public static native void exitEncamr(int state);
}
