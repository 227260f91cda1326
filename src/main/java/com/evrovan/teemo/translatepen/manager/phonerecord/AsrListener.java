/*
 * Declares callbacks keyed by session id for speech-recognition sessions: final and partial
 * results with optional translation, sentence lists, session start, end, progress, seek,
 * completion and failure with sample counts, and per-chunk audio levels.
 */
package com.evrovan.teemo.translatepen.manager.phonerecord;

import java.util.List;

public interface AsrListener {
    void onAsrFinal(long sessionId, long bg, long ed, String partialResult, String translateResult, boolean isTranslated);

    void onAsrPartial(long sessionId, long beginTime, long endTime, String content, boolean isTranslate, int resultIndex);

    void onSentenceList(long sessionId, List<SoundDetectEntry> sentences);

    void onSessionCompleted(long sessionId, long sampleCount);

    void onSessionFailed(long sessionId, int errorCode, long sampleCount);

    void onSessionStarted(long sessionId);

    void onSessionEnded(long sessionId);

    void onSessionProgress(long sessionId, long sampleCount);

    void onSessionSeek(long sessionId, long l);

    void onChunkReady(long sessionId, byte audioLevel);

    void onPartialText(long sessionId, String content);

    void onTranslated(long sessionId, String content, String translation);
}
