/*
 * Events a VadEngine reports while processing audio: new voice samples with silence and sample
 * positions, no voice found, a sentence span, errors and completion; three of them hand back the
 * caller's feeder object.
 */
package com.evrovan.speech.longasr.vad;

public interface VadCallback {
    /**
     * 有录音
     */
    void onNewVoiceData(short[] audioData,int nsize, long silenceStartTime, long voiceEndSamplePointer, Object feeder);

    /**
     * 有录音但没声音
     */
    void onNoVoiceFound(boolean forceStop, Object feeder);

    void onVadFinish();

    void onError(int arg1, Exception muted, Object feeder);

    void onVadSentence(long start, long end);
}
