package com.evrovan.speech.longasr.util;

/**
 * Hands out the sample array (byte[] or short[] of exactly n elements) that an audio packet is
 * copied into.
 */
public interface AudioBuffer {
    Object allocate(int n);
}
