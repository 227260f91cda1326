/*
 * Builds one audio source from an int type and forwards start, pause, stop and listener calls to
 * it. Type 0 records through AudioRecord with default settings, type 1 reads a file path, and type
 * 2 accepts audio pushed in through feedAudio. start2 either runs the source on a new thread or
 * calls its start on the caller's thread.
 */
package com.evrovan.speech.longasr.audio;

import android.content.Context;

import com.evrovan.speech.longasr.external.BufferedSourceFactory;
import com.evrovan.speech.longasr.external.ExternalAudioSource;
import com.evrovan.speech.longasr.file.FileAudioSource;
import com.evrovan.speech.longasr.file.FileSourceFactory;
import com.evrovan.speech.longasr.util.LogUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class AudioSourceManager {
    AudioSource source;
    int sourceType;

    public AudioSourceManager(Context context, int sourceType, String filePath) {
        this.sourceType = sourceType;
        // Any type other than 0, 1 or 2 throws IllegalArgumentException.
        if (sourceType == 0) {
            AudioRecordConfig audioRecordConfig = new AudioRecordConfig();
            this.source = new DefaultAudioSource(audioRecordConfig);
        } else if (sourceType == 1) {
            FileSourceFactory fileSourceFactory = new FileSourceFactory(context, filePath);
            this.source = new FileAudioSource(fileSourceFactory);
        } else if (sourceType != 2) {
            throw new IllegalArgumentException("unknown audio source type");
        } else {
            BufferedSourceFactory bufferedSourceFactory = new BufferedSourceFactory(32000);
            this.source = new ExternalAudioSource(bufferedSourceFactory);
        }
        LogUtil.log("AudioSourceManager # audio source name:" + this.source.toString());
    }

    /**
     * With newThread, the source's run loop does the recording; without it, only start is called,
     * which for DefaultAudioSource just sets its state.
     */
    public void start2(boolean newThread) {
        if (newThread) {
            int sourceType = this.sourceType;
            if (sourceType != 0) {
                if (sourceType != 1) {
                    if (sourceType == 2) {
                        new Thread((ExternalAudioSource) this.source).start();
                    }
                } else {
                    new Thread((FileAudioSource) this.source).start();
                }
            } else {
                new Thread((DefaultAudioSource) this.source).start();
            }
        } else {
            this.source.start();
        }
    }

    public void stop() {
        this.source.stop();
    }

    public void removeListener(RecognizerCallback recognizerCallback) {
        AudioSource audioSource = this.source;
        if (audioSource != null) {
            audioSource.removeListener(recognizerCallback);
        }
    }

    public void pause() {
        this.source.pause();
    }

    public void addListener(RecognizerCallback recognizerCallback) {
        AudioSource audioSource = this.source;
        if (audioSource != null) {
            audioSource.addListener(recognizerCallback);
        }
    }

    public void feedAudio(int packetCount, short[] data) {
        // Samples reach the source only when it is the external type; for the other types they are
        // discarded.
        LogUtil.log("AudioSourceManager # feedExtAudio,mSource:" + this.source.toString() + "," + data.length);
        AudioSource audioSource = this.source;
        if (audioSource instanceof ExternalAudioSource) {
            ((ExternalAudioSource) audioSource).pushData(packetCount, data);
        }
    }

    public void feedAudio(int packetCount, byte[] data) {
        // Two bytes make one short in native byte order, and an odd trailing byte is dropped, so
        // 6401 bytes give 3200 samples.
        short[] sData = new short[data.length / 2];
        ByteBuffer.wrap(data).order(ByteOrder.nativeOrder()).asShortBuffer().get(sData);
        feedAudio(packetCount, sData);
    }
}
