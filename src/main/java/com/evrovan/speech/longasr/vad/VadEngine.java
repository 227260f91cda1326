/*
 * processAudio takes a block of samples and reports through the given VadCallback.
 */
package com.evrovan.speech.longasr.vad;

public interface VadEngine {

    void setMode(int mode);

    void processAudio(short[] shortSamples, int numReadChunkSamples, VadCallback processor, Object feeder);
}
