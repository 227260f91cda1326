/*
 * Describes an audio input and builds the AudioDataProvider that reads it.
 */
package com.evrovan.speech.longasr.audio;

public interface AudioSourceConfig {
    AudioDataProvider createProvider();

    int getBufferSize();

    int getChannelCount();

    int getSampleRate();
}
