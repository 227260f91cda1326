package com.evrovan.speech.longasr.util;

/**
 * A new byte[] for every packet, so receivers may keep what they are given.
 */
public class ByteSampleBuffer implements AudioBuffer {
    @Override
    public Object allocate(int n) {
        return new byte[n];
    }
}
