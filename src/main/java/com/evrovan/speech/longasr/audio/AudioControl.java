/*
 * Minimal control contract for an audio source: pause, start and stop, each returning an int
 * status.
 */
package com.evrovan.speech.longasr.audio;

public interface AudioControl {
    int pause();

    int start();

    int stop();
}
