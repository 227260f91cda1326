package com.evrovan.speech.longasr.util;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class PcmUtils {
    /** 16-bit samples to bytes in native order (what the encoders and AudioSourceManager use). */
    public static byte[] toBytes(short[] samples) {
        byte[] out = new byte[samples.length * 2];
        ByteBuffer.wrap(out).order(ByteOrder.nativeOrder()).asShortBuffer().put(samples);
        return out;
    }
}
