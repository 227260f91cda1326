/*
 * Declares an audio source that keeps a list of observers and broadcasts sample buffers, lifecycle
 * events and errors to them.
 */
package com.evrovan.speech.audio.subject;

import com.evrovan.speech.audio.observer.IAudioObserver;

public interface IAudioSubject{
    // 录音正在进行
    int ERROR_AUDIO_IS_RUNNING = 0;

    // 录音初始化失败
    int ERROR_AUDIO_INIT = 1;

    // 录音启动失败
    int ERROR_AUDIO_START = 2;

    // 录音读buffer失败
    int ERROR_AUDIO_READ = 3;

    void addObserver(IAudioObserver iAudioObserver);

    void removeObserver(IAudioObserver iAudioObserver);

    void clearAllObserver();

    /**
     * In the implementation here, status counts buffers from 1 and is negated on the last buffer
     * before a pause or end.
     */
    void publishAudioData(int status, short[] shortBuffer);

    void publishRawAudioData(int status, short[] shortBuffer);

    void publishBeginEvent();

    void publishPauseEvent();

    void publishResumeEvent();

    void publishErrorEvent(int errorCode, String errorInfo);

    void publishEndEvent();

    void publishReleaseSuccEvent();
}
