/*
 * Describes an externally fed source as 16000 Hz with channel count 2, which ExternalAudioSource
 * takes to mean 16-bit samples, and creates a queue provider that accepts packets of at most
 * frameCount samples.
 */
package com.evrovan.speech.longasr.external;

import com.evrovan.speech.longasr.audio.AudioDataProvider;
import com.evrovan.speech.longasr.audio.AudioSourceConfig;

public class BufferedSourceFactory implements AudioSourceConfig {

    final int frameCount;
    final int byteSize;

    public BufferedSourceFactory(int frameCount) {
        this.frameCount = frameCount;
        // Two bytes per sample: 2560 frames give 5120 bytes, which are read back as a 2560-short
        // buffer.
        this.byteSize = this.frameCount * 2;
    }


    @Override
    public int getSampleRate() {
        return 16000;
    }

    @Override
    public int getChannelCount() {
        return 2;
    }

    @Override
    public int getBufferSize() {
        return byteSize;
    }

    @Override
    public AudioDataProvider createProvider() {
        return new QueueAudioDataProvider(frameCount);
    }
}
