/*
 * Raw PCM source contract: lifecycle calls plus reads into byte or short arrays at an offset, each
 * read returning an int count.
 */
package com.evrovan.speech.longasr.audio;

public interface AudioDataProvider {
    boolean isInitialized();

    int read(byte[] data, int offset, int size);

    int read(short[] data, int offset, int size);

    void release();

    void start();

    void stop();
}
