/*
 * Control surface for a dictation process: it feeds external audio, sets the area with a protocol
 * version and command, starts, pauses, stops and releases the process, and registers or removes
 * listeners.
 */
package com.evrovan.speech.longasr.main;

public interface IDictationProcessManager {

    void feedExtAudio(int type, Object param);

    void stop();

    boolean setArea(int area, String protocolVersion, String cmd);

    void start();

    void release();

    void pause();

    void registerDictationProcessListener(IDictationProcessListener listener);

    void unRegisterDictationProcessListener(IDictationProcessListener listener);
}
