/*
 * Gets per-part success or failure, plus the sentence-end and all-finished notices that
 * AudioChunkSender queues.
 */
package com.evrovan.speech.longasr.api;

public interface SentenceCallback {

    void onSentenceEnd(long begin, long end);

    boolean onSuccess(AudioPart part, int requestId, String response);
    void onFailure(AudioPart part, int code, int subcode, Exception exception);

    void onAllFinish();
}
