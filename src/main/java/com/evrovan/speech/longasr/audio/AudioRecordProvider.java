/*
 * Adapts one android.media.AudioRecord to AudioDataProvider, building it in the constructor and
 * keeping it only if it reached the initialized state.
 */
package com.evrovan.speech.longasr.audio;

import android.media.AudioRecord;

import com.evrovan.speech.longasr.util.LogUtil;

public class AudioRecordProvider implements AudioDataProvider {
    private boolean initialized;
    private AudioRecord recorder;

    public AudioRecordProvider(int audioSource, int sampleRate, int channelConfig, int audioFormat, int bufferSize) {
        // Construction errors are logged and swallowed, and the provider then reports
        // isInitialized as false.
        try {
            this.recorder = new AudioRecord(audioSource, sampleRate, channelConfig, audioFormat, bufferSize);
        } catch (IllegalArgumentException e) {
            LogUtil.loge("Init AudioRecord failed.");
            e.printStackTrace();
        } catch (Exception e) {
            LogUtil.loge("Init AudioRecord failed.");
            e.printStackTrace();
        }
        // State 1 is AudioRecord.STATE_INITIALIZED.
        this.initialized = this.recorder != null && this.recorder.getState() == 1;
        // A recorder that did not initialize is released and dropped, which turns start, stop and
        // release into no-ops.
        if (!this.initialized && this.recorder != null) {
            this.recorder.release();
            this.recorder = null;
        }
    }

    @Override
    public int read(byte[] data, int offset, int size) {
        // There is no null check, so read must be called only after isInitialized returned true;
        // the count or negative error code comes straight from AudioRecord.
        return this.recorder.read(data, offset, size);
    }

    @Override
    public int read(short[] data, int offset, int size) {
        return this.recorder.read(data, offset, size);
    }

    @Override
    public boolean isInitialized() {
        return this.initialized;
    }

    @Override
    public void release() {
        AudioRecord audioRecord = this.recorder;
        if (audioRecord != null) {
            audioRecord.release();
        }
    }

    @Override
    public void start() {
        AudioRecord audioRecord = this.recorder;
        if (audioRecord != null) {
            audioRecord.startRecording();
            LogUtil.log("AudioRecord#start recording");
        }
    }

    @Override
    public void stop() {
        AudioRecord audioRecord = this.recorder;
        if (audioRecord != null) {
            audioRecord.stop();
        }
    }
}
