package com.evrovan.speech.longasr.util;

/**
 * A new short[] for every packet, so receivers may keep what they are given.
 */
public class ReusableShortBuffer implements AudioBuffer {
    @Override
    public Object allocate(int n) {
        return new short[n];
    }
}
