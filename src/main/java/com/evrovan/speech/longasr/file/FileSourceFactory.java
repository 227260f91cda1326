/*
 * Holds the capture parameters and a file path for a file-backed source, derives a buffer size
 * when none is given, and passes everything to FileAudioDataProvider each time a provider is
 * requested.
 */
package com.evrovan.speech.longasr.file;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.evrovan.speech.longasr.audio.AudioDataProvider;
import com.evrovan.speech.longasr.audio.AudioSourceConfig;
import com.evrovan.speech.longasr.util.LogUtil;

public class FileSourceFactory implements AudioSourceConfig {

    final int audioSource;
    final int sampleRate;
    final int channelConfig;
    final int audioFormat;
    final int bufferSize;
    final String filePath;
    final Context context;

    public FileSourceFactory(Context context, String filePath) {
        // Uses the microphone, 16000 Hz, mono and 16-bit PCM, with buffer size 0 so that the size
        // is derived.
        this(context, MediaRecorder.AudioSource.MIC, 16000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, 0, filePath);
    }

    public FileSourceFactory(Context context, int audioSource, int sampleRate, int channelConfig, int audioFormat, int bufferSize, String filePath) {
        this.context = context;
        this.audioSource = audioSource;
        this.sampleRate = sampleRate;
        this.channelConfig = channelConfig;
        this.audioFormat = audioFormat;
        this.filePath = filePath;
        // AudioRecord.getMinBufferSize returns a negative error code for unsupported settings, and
        // the max then falls back to 5120 bytes.
        this.bufferSize = (bufferSize <= 0) ? Math.max(5120,
                AudioRecord.getMinBufferSize(sampleRate, channelConfig,
                        audioFormat)) : bufferSize;
    }


    @Override
    public int getBufferSize() {
        return bufferSize;
    }

    @Override
    public int getSampleRate() {
        return sampleRate;
    }

    @Override
    public int getChannelCount() {
        // Reports 2 for 16-bit PCM whatever channelConfig says, which ExternalAudioSource takes to
        // mean short samples; a 5120-byte buffer is then read as 2560 shorts.
        return audioFormat == AudioFormat.ENCODING_PCM_16BIT ? 2 : 1;
    }

    @Override
    public AudioDataProvider createProvider() {
        LogUtil.log("FileDataProviderFactory # create()");
        return new FileAudioDataProvider(context, audioSource, sampleRate, channelConfig, audioFormat, bufferSize, filePath);
    }
}
