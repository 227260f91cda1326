/*
 * Immutable settings for recording through Android's AudioRecord; its createProvider builds an
 * AudioRecordProvider from the same five values.
 */
package com.evrovan.speech.longasr.audio;

import android.media.AudioRecord;

public class AudioRecordConfig implements AudioSourceConfig {
    final int audioFormat;
    final int audioSource;
    final int bufferSize;
    final int channelConfig;
    final int sampleRate;

    public AudioRecordConfig() {
        this(1, 16000, 16, 2, 0);
    }

    public AudioRecordConfig(int audioSource, int sampleRate, int channelConfig, int audioFormat, int bufferSize) {
        this.audioSource = audioSource;
        this.sampleRate = sampleRate;
        this.channelConfig = channelConfig;
        this.audioFormat = audioFormat;
        // A bufferSize of zero or below is replaced by the larger of 5120 and AudioRecord's
        // minimum, so a minimum of 1280 gives 5120.
        this.bufferSize = bufferSize <= 0 ? Math.max(5120, AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat)) : bufferSize;
    }

    @Override
    public int getBufferSize() {
        return this.bufferSize;
    }

    @Override
    public int getSampleRate() {
        return this.sampleRate;
    }

    @Override
    public int getChannelCount() {
        // Derived from audioFormat, not channelConfig: format 2 reports 2 and any other format
        // reports 1.
        return this.audioFormat != 2 ? 1 : 2;
    }

    @Override
    public AudioDataProvider createProvider() {
        return new AudioRecordProvider(this.audioSource, this.sampleRate, this.channelConfig, this.audioFormat, this.bufferSize);
    }
}
