/*
 * Opens a buffered stream on the file in the constructor; if the file cannot be opened,
 * isInitialized reports false. Byte reads fill as much of the request as the stream gives. Short
 * reads decode byte pairs into samples. release closes the stream, and start and stop have nothing
 * to do for a file.
 */
package com.evrovan.speech.longasr.file;

import android.content.Context;

import com.evrovan.speech.longasr.audio.AudioDataProvider;
import com.evrovan.speech.longasr.util.LogUtil;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads 16-bit little-endian PCM from a file (a .wav file's 44-byte header is skipped). At the
 * end of the file read returns -1, which ends the capture loop.
 */
public class FileAudioDataProvider implements AudioDataProvider {
    private InputStream in;

    public FileAudioDataProvider(Context context, int audioSource, int sampleRate, int channelConfig, int audioFormat, int bufferSize, String filePath) {
        try {
            in = new BufferedInputStream(new FileInputStream(filePath), bufferSize);
            // The suffix check ignores case, so "A.WAV" also skips its 44 bytes.
            if (filePath.toLowerCase().endsWith(".wav")) in.skip(44);
        } catch (IOException e) {
            LogUtil.loge("FileAudioDataProvider: " + e.getMessage());
            in = null;
        }
    }

    @Override
    public boolean isInitialized() {
        return in != null;
    }

    @Override
    public int read(byte[] data, int offset, int size) {
        try {
            int n = 0;
            // The loop is needed because one read may return fewer bytes than asked. It stops when
            // size is filled or the stream ends.
            for (int r; n < size && (r = in.read(data, offset + n, size - n)) > 0; ) n += r;
            // Zero bytes read means end of file and becomes -1, while a short last chunk returns
            // its true count.
            return n == 0 ? -1 : n;
        } catch (IOException e) {
            return -1;
        }
    }

    @Override
    public int read(short[] data, int offset, int size) {
        byte[] bytes = new byte[size * 2];
        int n = read(bytes, 0, bytes.length);
        // The samples are little-endian. The low byte is masked to 0..255 and the high byte is
        // shifted with its sign, so bytes 0x34, 0x12 give 0x1234, and 0x00, 0xFF give -256.
        for (int i = 0; i < n / 2; i++) data[offset + i] = (short) ((bytes[2 * i] & 0xff) | (bytes[2 * i + 1] << 8));
        // -1 is passed through; any other byte count is halved into a sample count.
        return n < 0 ? n : n / 2;
    }

    @Override
    public void release() {
        try {
            if (in != null) in.close();
        } catch (IOException ignored) {
        }
    }

    @Override
    public void start() {
    }

    @Override
    public void stop() {
    }
}
