/*
 * Declares the callbacks a recorder uses to report what happens in a recognition session: session
 * details, request start and result, recognition output, duration, raw audio samples, noise and
 * volume levels, sound events, network state, errors, and the start, stop and cancel of the
 * session. AudioRecorderFactory.createRecorder receives one of these.
 */
package com.evrovan.teemo.translatepen.manager.phonerecord;

import java.util.List;

import org.json.JSONArray;

public interface PhoneRecordReporter {
    void reportSession(String session, String language, long time, int content_style, int connect_type);

    /**
     * Takes the five values of reportSession plus further flags and times.
     */
    void reportSessionDetails(String session, String language, long time, int content_style, int connect_type, boolean isVULoosen, long countTime, long currentTime, boolean is_offline);

    void reportRequest(String requestId, long timestamp, int type);

    void reportRequestResult(String requestId, int status, int error_code, Exception e, long startTime, long responseTime, boolean isFinal);

    void reportStarted();

    void reportRecognitionResult(String requestId, long timestamp, long current_timestamp, boolean isFinal, boolean nbest, JSONArray jsonArray);

    void reportDuration(long timeInMillis, long type);

    void reportAudioData(short[] audioData, long recordId);

    void reportNoiseLevel(double level);

    void reportVolume(double volume);

    void reportError(int errorCode, Exception e, long requestFailed);

    void reportStopped();

    void reportCancelled();

    void reportSoundEvents(List<SoundDetectEntry> entries);

    void reportNetworkState(boolean connected);
}
