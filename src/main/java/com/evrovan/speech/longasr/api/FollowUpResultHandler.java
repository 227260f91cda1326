/*
 * Fetches each part's outcome from a SessionContext and reports it to the SentenceCallback,
 * dropping failures of parts that a later part has already outrun. maxPartSeq records the highest
 * sequence that has succeeded since the last reset. handleResult runs on AudioChunkSender's worker
 * thread while reset is called from the feeding thread, so both touch maxPartSeq under the object
 * lock.
 */
package com.evrovan.speech.longasr.api;

import com.evrovan.speech.longasr.util.LogUtil;

/**
 * 分片结果处理者：从 SessionContext 取得分片的识别结果并回调，
 * 同时记录已成功返回结果的最大分片序号
 */
public class FollowUpResultHandler implements ResultProcessor {

    private final SessionContext source;
    private int maxPartSeq;

    public FollowUpResultHandler(SessionContext source, int followUpSize) {
        this.source = source;

        this.maxPartSeq = 0;
    }

    @Override
    public void handleResult(final AudioPart part, SentenceCallback callback) {
        SessionContext.SentenceResult result = source.getResult(part);
        if (result == null) {
            // With no result, nothing is reported for this part.
            return;
        }
        boolean success = result.success;
        int code = result.code;
        int subCode = result.subCode;
        Exception exception = result.exception;
        String text = result.text;

        if (!success) {
            // E.g. after part 3 succeeds, a failure of part 2 is dropped, while a failure of part
            // 3 is still reported because 3 > 3 is false.
            synchronized (this) {
                // When a later part already succeeded, this logs and onFailure is not
                // delivered.
                if (this.maxPartSeq > part.getPartSeq()) {
                    LogUtil.log("Follow result has reached! Pass retry and onFailure");
                    return;
                }
            }
            // Callbacks run outside the lock, so a slow callback doesn't hold up reset.
            callback.onFailure(part, code, subCode, exception);
        } else {
            synchronized (this) {
                this.maxPartSeq = Math.max(this.maxPartSeq, part.getPartSeq());
            }
            // The boolean returned by onSuccess is ignored.
            callback.onSuccess(part, code, text);
        }
    }

    @Override
    public void reset() {
        synchronized (this) {
            this.maxPartSeq = 0;
        }
    }

    @Override
    public int getVoicePartSize() {
        return source.getVoicePartSize();
    }

    @Override
    public int getMaxPartCount(long maxSentenceLengthUsed) {
        return source.getMaxPartCount(maxSentenceLengthUsed);
    }
}
