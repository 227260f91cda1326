package com.evrovan.speech.longasr.util;

/**
 * One short[] reused while packets keep the same length; receivers must copy what they keep.
 */
public class FixedShortBuffer implements AudioBuffer {
    private short[] buffer;

    public FixedShortBuffer(int size) {
        buffer = new short[size];
    }

    @Override
    public Object allocate(int n) {
        if (buffer.length != n) buffer = new short[n];
        return buffer;
    }
}
