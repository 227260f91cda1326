/*
 * Callback contract through which an audio producer reports session start, pause, resume, end,
 * errors, release and sample chunks.
 */
package com.evrovan.speech.audio.observer;

public interface IAudioObserver {

    void onAudioBegin();

    void onAudioDataReceived(int length, short[] data);

    void onAudioResume();

    void onAudioPause();

    void onAudioError(int code, String desc);

    void onAudioEnd();

    void onAudioRawDataReceived(int length, short[] data);

    void onAudioRelease();
}
