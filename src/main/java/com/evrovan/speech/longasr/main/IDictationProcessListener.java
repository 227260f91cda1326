/*
 * Callback contract through which a dictation process reports its progress. It covers begin and
 * end, volume and signal-to-noise readings, silence changes, detected non-speech sounds, raw
 * audio, partial and final recognition results with their time spans, results in a second
 * language, sentence boundaries and errors. Both result families come as a pair of default
 * methods: the longer form, carrying a speaker-change flag, forwards to the shorter one, so an
 * implementer overrides only the form it needs. Every other method has no default and must be
 * implemented.
 */
package com.evrovan.speech.longasr.main;

import com.evrovan.speech.longasr.bean.NonSpeechSoundMsg;

import java.util.List;

import org.json.JSONArray;

public interface IDictationProcessListener {
    void onEndWithoutResult();

    void onEnd(int requestId, Exception exception, long currentThreadId);

    void onBegin();

    void onVolume(double volume);

    void onSnr(double snr);

    /**
     * A listener implements one of the two forms of onResult: this one, or the recognizer's form
     * below with its speaker-change flag, which calls this one unless overridden.
     */
    default void onResult(String result, long startTime, long endTime, boolean finalResult, JSONArray jsonArray) {
    }

    default void onResult(String result, long startTime, long endTime, boolean finalResult, boolean speakerChanged, JSONArray jsonArray) {
        // The speaker-change flag is dropped here, so a listener that overrides only the shorter
        // form never sees it.
        onResult(result, startTime, endTime, finalResult, jsonArray);
    }

    void onError(String utterance, int errorCode, int responseNum, Exception exception, long requestId, long endTimestamp, boolean hasSound);

    void onSentenceEnd(long beginTimestamp, long endTimestamp);

    void onSpeechSoundDetect(List<NonSpeechSoundMsg> list);

    void onPartialResult(String tmpResult, long beginTimestamp, int frameStartIndex);

    default void onLongAsrForeignLanguageResult(String result, String languageForeign, long timeEnd, int requestId, int transId,
                                                boolean continueFlag, long resultType, long keywords) {
    }

    /**
     * The interpreter's form, with its speaker-change flag; calls the form above unless overridden.
     */
    default void onLongAsrForeignLanguageResult(String result, String languageForeign, long timeEnd, int requestId, int transId,
                                                boolean continueFlag, long resultType, long keywords, boolean speakerChanged) {
        // Same forwarding as the recognizer pair; speakerChanged is discarded when the shorter
        // form handles the call.
        onLongAsrForeignLanguageResult(result, languageForeign, timeEnd, requestId, transId, continueFlag, resultType, keywords);
    }

    void onLongAsrForeignLanguagePartialResult(String tmpResult, String languageForeign, long timeEnd, int requestId,
                                               int transId);

    void onRawAudio(short[] sampleData, long samplePos);

    void onAllFinish();

    void onSilent(boolean silent);
}
