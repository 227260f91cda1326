/*
 * Captures device audio through Android's AudioRecord. A Builder fills in source, sample rate,
 * channel mask and encoding; prepareAudioRes then builds the recorder that start, pause, resume,
 * stop and read all use, and releaseAudioRes destroys it. prepareAudioRes must run before start,
 * since start uses the recorder without a null check.
 */
package com.evrovan.speech.audio.source.impl;

import android.annotation.SuppressLint;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.evrovan.speech.audio.source.AbstractAudioSource;

@SuppressLint("MissingPermission")
public class DeviceAudioSource extends AbstractAudioSource {
    public static final int MAX_AUDIO_TIME = 30;
    /**
     * Floor for the recorder buffer in bytes; smaller platform minimums are raised to this.
     */
    public static final int MIN_BUFFER = 1024 * 8;
    private int mAudioSource;
    private int mSampleRate;
    private int mChannelConfig;
    private int mEncodeFormat;
    private AudioRecord mAudioRecord;
    private int mMinBufferSize;
    private int mTotalWavBuffer;

    private DeviceAudioSource(int audioSource, int sampleRate, int channelConfig, int encodeFormat) {
        this.mAudioSource = audioSource;
        this.mSampleRate = sampleRate;
        this.mChannelConfig = channelConfig;
        this.mEncodeFormat = encodeFormat;
    }

    @Override
    public int prepareAudioRes() {
        releaseAudioRes();
        try {
            mMinBufferSize =
                AudioRecord.getMinBufferSize(mSampleRate, mChannelConfig, mEncodeFormat);
            // A zero or negative minimum means the platform rejected this rate, channel and
            // encoding combination, reported as -115.
            if (mMinBufferSize <= 0) {
                return -115;
            }
            // Example: a platform minimum of 3840 bytes becomes 8192, while 12288 is kept.
            mMinBufferSize = mMinBufferSize < MIN_BUFFER ? MIN_BUFFER : mMinBufferSize;

            mAudioRecord = new AudioRecord(
                mAudioSource, mSampleRate, mChannelConfig, mEncodeFormat, mMinBufferSize);
            // A recorder that failed to initialize is released at once and reported as -116; an
            // IllegalArgumentException during construction falls through to -117.
            if (mAudioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                releaseAudioRes();
                return -116;
            }
            return 0;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return -117;
    }

    @Override
    public synchronized boolean releaseAudioRes() {
        if (mAudioRecord != null) {
            try {
                // Recording is stopped before release; an IllegalStateException yields false,
                // though the recorder reference is still cleared.
                if (mAudioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                    mAudioRecord.stop();
                }
                mAudioRecord.release();
            } catch (IllegalStateException e) {
                e.printStackTrace();
                return false;
            }finally {
                mAudioRecord.release();
                mAudioRecord = null;
            }
            mAudioRecord = null;
        }
        return true;
    }

    @Override
    public int getSampleRate() {
        return mSampleRate;
    }

    @Override
    public int getChannelConfig() {
        return mChannelConfig;
    }

    @Override
    public int getEncodeFormat() {
        return mEncodeFormat;
    }

    @Override
    public int getBufferSize() {
        return mMinBufferSize;
    }

    @Override
    public int read(short[] audioData, int offsetInShorts, int sizeInShorts) {
        if (mAudioRecord != null) {
            int readData = mAudioRecord.read(audioData, offsetInShorts, sizeInShorts);
            // Positive counts add to the session total; zero while the recorder is stopped becomes
            // -1 to mark the end, and negative platform error codes pass through unchanged.
            if (readData > 0) {
                mTotalWavBuffer += readData;
            } else if (readData == 0) {
                if (mAudioRecord.getRecordingState() == AudioRecord.RECORDSTATE_STOPPED) {
                    return -1;
                }
            }
            return readData;
        }
        // No recorder, from never preparing or after release, also reads as end of data.
        return -1;
    }

    @Override
    public boolean start() {
        try {
            mAudioRecord.startRecording();
            // The count of shorts read restarts only once recording has begun; on failure the
            // recorder is released, so prepareAudioRes must run again.
            mTotalWavBuffer = 0;
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            releaseAudioRes();
            return false;
        }
    }

    @Override
    public boolean pause() {
        if (mAudioRecord == null) {
            return false;
        }
        mAudioRecord.stop();
        return true;
    }

    @Override
    public boolean resume() {
        if (mAudioRecord == null) {
            return false;
        }
        // resume reuses the same recorder, so the session total keeps counting across a pause.
        mAudioRecord.startRecording();
        return true;
    }

    @Override
    public synchronized boolean stop() {
        if (mAudioRecord != null) {
            if (mAudioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                mAudioRecord.stop();
            }
        }
        return true;
    }

    @Override
    public boolean available() {
        // End of data is signalled by read returning -1, not by this method.
        return true;
    }

    public static class Builder {
        /**
         * Unset builder fields keep these defaults: microphone, 16000 Hz, stereo and 16-bit PCM.
         */
        private int audioSource = MediaRecorder.AudioSource.MIC;
        private int sampleRate = AbstractAudioSource.DEFAULT_SAMPLE_RATE;
        private int channelConfig = AbstractAudioSource.DEFAULT_CHANNEL_CONFIG;
        private int encodeFormat = AbstractAudioSource.DEFAULT_ENCODE_FORMAT;

        public Builder setAudioSource(int audioSource) {
            this.audioSource = audioSource;
            return this;
        }

        public Builder setSampleRate(int sampleRate) {
            this.sampleRate = sampleRate;
            return this;
        }

        public Builder setChannelConfig(int channelConfig) {
            this.channelConfig = channelConfig;
            return this;
        }

        public Builder setEncodeFormat(int encodeFormat) {
            this.encodeFormat = encodeFormat;
            return this;
        }

        public DeviceAudioSource create() {
            return new DeviceAudioSource(audioSource, sampleRate, channelConfig, encodeFormat);
        }
    }
}
