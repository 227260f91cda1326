/*
 * Called by AudioChunkSender to size parts and the ring buffer, and to handle each part on the
 * worker thread.
 */
package com.evrovan.speech.longasr.api;

public interface ResultProcessor {

    /**
     * 处理单个音频分片
     */
    void handleResult(final AudioPart part, SentenceCallback callback);

    /**
     * 重置状态以便下一次复用
     */
    void reset();


    int getVoicePartSize();
    int getMaxPartCount(long maxSentenceLengthUsed);

}
