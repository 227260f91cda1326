/*
 * Receives recognition events: results with a task id, begin and end times, a JSONArray and the
 * raw string; a variant with an extra int; translation results; errors tied to the failing
 * AudioPart; lists of non-speech sounds; and an all-finished notice.
 */
package com.evrovan.speech.longasr.api;

import com.evrovan.speech.longasr.bean.NonSpeechSoundMsg;

import java.util.List;

import org.json.JSONArray;

public interface RecognitionListener {

    /**
     * 识别正确
     */
    void onRecgnitionResult(boolean finalflag, String taskid, long begin_time, long end_time, JSONArray sw, String raw, boolean bEndOfUtterance);

    void onRMTAllFinished();

    /**
     * 识别正确
     */
    void onRecgnitionResultRMT(boolean finalflag, String taskid, long begin_time, long end_time, JSONArray sw, String raw, boolean bEndOfUtterance, int nBad);

    /**
     * 失败
     */
    void onError(int i, String s, AudioPart part);

    /**
     * 翻译结果
     */
    void onTranslationResult(boolean finalflag, String taskid, String translation, int firstPartindex, String raw, int ntrainaudiostatus, int ntrainaudioindex);

    /**
     * Sound positions in each message are 16 kHz sample counts.
     */
    void onAnything(List<NonSpeechSoundMsg> nonSpeech, String taskid);
}
