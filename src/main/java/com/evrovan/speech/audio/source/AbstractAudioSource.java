package com.evrovan.speech.audio.source;

import android.media.AudioFormat;

/**
 * Base for audio inputs that deliver 16-bit PCM as shorts. Pause and resume succeed as no-ops
 * unless a subclass overrides them.
 */
public abstract class AbstractAudioSource implements IAudioOperation{

    public static final int DEFAULT_SAMPLE_RATE = 16000;

    public static final int DEFAULT_CHANNEL_CONFIG = AudioFormat.CHANNEL_IN_STEREO;

    public static final int DEFAULT_ENCODE_FORMAT = AudioFormat.ENCODING_PCM_16BIT;

    /**
     * Subclasses here return 0 on success and a negative error code on failure.
     */
    public abstract int prepareAudioRes();

    public abstract boolean releaseAudioRes();

    public abstract int getSampleRate();

    public abstract int getChannelConfig();

    public abstract int getEncodeFormat();

    public abstract int getBufferSize();

    public abstract boolean available();

    /**
     * read data
     * @param audioData audio data buffer
     * @param offsetInShorts the start offset in audioData at which the data is written.
     * @param sizeInShorts the maximum amount of elements to read.
     * @return the number of elements that were read
     */
    public abstract int read(short audioData[], int offsetInShorts, int sizeInShorts);

    @Override
    public boolean resume() {
        return true;
    }

    @Override
    public boolean pause() {
        return true;
    }
}
