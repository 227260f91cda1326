package com.evrovan.speech.longasr.file;

import com.evrovan.speech.longasr.audio.AudioSourceConfig;
import com.evrovan.speech.longasr.audio.DefaultAudioSource;

/**
 * Audio source over a PCM/WAV file: the capture loop of DefaultAudioSource reading from
 * FileAudioDataProvider, which ends the loop at the end of the file.
 */
public class FileAudioSource extends DefaultAudioSource {
    public FileAudioSource(AudioSourceConfig config) {
        super(config);
    }

    @Override
    public String toString() {
        return FileAudioSource.class.getSimpleName();
    }
}
