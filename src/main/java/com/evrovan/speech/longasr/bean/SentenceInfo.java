/*
 * Mutable record for one sentence: session id, recognized text, whether voice was detected, begin
 * and end times, and a finished flag.
 */
package com.evrovan.speech.longasr.bean;

public class SentenceInfo {
    /**
     * Volatile, so a thread polling isFinished sees a value set on another thread without locking;
     * the other fields have no such guarantee.
     */
    private volatile boolean finished;
    private String sessionId;
    private String text;
    private boolean voiceDetected;
    private long beginTime;
    private long endTime;

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public boolean isFinished() {
        return finished;
    }

    public boolean isVoiceDetected() {return voiceDetected;}
    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setBeginTime(long beginTime) {

        this.beginTime = beginTime;
    }

    public long getBeginTime() {
        return beginTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setExtra(String substring) {
    }

    public void setVoiceDetected(boolean voiceDetected) {
        this.voiceDetected = voiceDetected;
    }

    public void setEndTime(long endTime) {
        this.endTime=endTime;
    }
}
