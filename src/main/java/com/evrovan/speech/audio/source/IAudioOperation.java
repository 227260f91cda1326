/*
 * Lifecycle control for an audio source: start, pause, resume and stop, each reporting success.
 */
package com.evrovan.speech.audio.source;

public interface IAudioOperation {

    boolean start();

    boolean pause();

    boolean resume();

    boolean stop();
}
