/*
 * Supplies session settings and per-part recognition outcomes; FollowUpResultHandler delegates
 * part sizing to it and reads one SentenceResult per part, treating null as no result.
 */
package com.evrovan.speech.longasr.api;

public interface SessionContext {

    void putHeader(String key, String value);
    void setStatus(int status);
    void setSessionId(String sessionId);

    int getVoicePartSize();
    int getMaxPartCount(long maxSentenceLengthUsed);


    SentenceResult getResult(AudioPart part);

    /**
     * FollowUpResultHandler passes code, subCode and exception to onFailure when success is false,
     * and code and text to onSuccess otherwise.
     */
    class SentenceResult {
        public final boolean success;
        public final int code;
        public final int subCode;
        public final Exception exception;
        public final String text;

        public SentenceResult(boolean success, int code, int subCode, Exception exception, String text) {
            this.success = success;
            this.code = code;
            this.subCode = subCode;
            this.exception = exception;
            this.text = text;
        }
    }
}
