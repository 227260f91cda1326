package com.evrovan.speech.longasr.util;

/**
 * One byte[] reused while packets keep the same length; receivers must copy what they keep.
 */
public class ByteAudioBuffer implements AudioBuffer {
    private byte[] buffer;

    public ByteAudioBuffer(int size) {
        buffer = new byte[size];
    }

    @Override
    public Object allocate(int n) {
        if (buffer.length != n) buffer = new byte[n];
        return buffer;
    }
}
