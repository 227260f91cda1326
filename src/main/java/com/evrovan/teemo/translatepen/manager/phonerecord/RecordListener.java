/*
 * Receives recording-session events keyed by session id; PhoneRecordService posts every call to
 * the handler passed to its setListener.
 */
package com.evrovan.teemo.translatepen.manager.phonerecord;

import java.util.List;

interface RecordListener {
    void onPrepareStop(long sessionId);

    void onAsrResult(long sessionId, long bg, long ed, String text, boolean firstPending);

    void onCompleted(long sessionId, long sampleCount);

    void onCompletedWithError(long sessionId, int errorCode, long sampleCount);

    void onPaused(long sessionId);

    void onPartialResult(long sessionId, String text);

    /**
     * PhoneRecordService passes the recognized text and its translation as the last two arguments.
     */
    void onTranslatePartResult(long sessionId, String action, String pageId);

    /**
     * Also receives the sentence text and its translation; firstPending is true only for the first
     * sentence of each dictation segment.
     */
    void onTranslateResult(long sessionId, long beginTime, long endTime, String partialResult, String pageId, boolean firstPending);

    void onProgress(long sessionId, long sampleCount);

    void onChunkWritten(long sessionId, byte audioLevel, long sampleCount);

    void onRunning(long sessionId);

    void onSentences(long sessionId, List<SoundDetectEntry> entries);
}
