/*
 * Replays 16-bit samples from a file as if from a live device. prepareAudioRes opens the file,
 * start skips the 44-byte header of a canonical WAV file, and each read sleeps for the playing
 * time of the caller's array before filling it, pacing data at about real time. stop closes the
 * file.
 */
package com.evrovan.speech.audio.source.impl;

import android.media.AudioFormat;

import com.evrovan.speech.audio.source.AbstractAudioSource;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class FileAudioSource extends AbstractAudioSource {
    private String mFilePath;
    private int mSampleRate;
    private int mChannelConfig;
    private BufferedInputStream mInputStream;
    private boolean mHasNext;

    private static final int BUFFER_SIZE = 1024 * 4;

    public FileAudioSource(String filePath, int sampleRate, int channelConfig) {
        this.mFilePath = filePath;
        this.mSampleRate = sampleRate;
        this.mChannelConfig = channelConfig;
    }

    @Override
    public int prepareAudioRes() {
        // An empty path, a missing file or one that cannot be opened all return -124.
        if (mFilePath == null || mFilePath.length() == 0) {
            return -124;
        }
        File file = new File(mFilePath);
        if (!file.exists()) {
            return -124;
        }
        try {
            mInputStream = new BufferedInputStream(new FileInputStream(file));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return -124;
        }
        return 0;
    }

    @Override
    public boolean releaseAudioRes() {
        if (mInputStream != null) {
            try {
                mInputStream.close();
                mInputStream = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    @Override
    public boolean start() {
        if (mInputStream != null) {
            try {
                // The header is skipped, not parsed, so the constructor's sample rate and channels
                // must match the file.
                mInputStream.skip(44);
                mHasNext = true;
                return true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    @Override
    public boolean stop() {
        releaseAudioRes();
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
        return AudioFormat.ENCODING_PCM_16BIT;
    }

    @Override
    public int getBufferSize() {
        return BUFFER_SIZE;
    }

    @Override
    public boolean available() {
        return mHasNext;
    }

    @Override
    public int read(short[] audioData, int offsetInShorts, int sizeInShorts) {
        try {
            // Pacing uses the array length, not sizeInShorts: 1600 shorts at 16000 Hz sleep 100
            // ms.
            Thread.sleep(1000 * audioData.length / mSampleRate);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        byte[] buffer = new byte[audioData.length << 1];
        try {
            int size = mInputStream.read(buffer);
            // Any read shorter than the buffer, including -1 at end of file, makes available
            // false.
            if (size < buffer.length) { // Have no next data
                mHasNext = false;
            }
            short[] shorts = new short[buffer.length >> 1];
            ByteBuffer byteBuffer = ByteBuffer.wrap(buffer).order(ByteOrder.nativeOrder());
            byteBuffer.asShortBuffer().get(shorts);
            // The whole array is overwritten, with zeros past what was read: 1000 bytes read into
            // a 3200-byte buffer returns 500 shorts.
            System.arraycopy(shorts, 0, audioData, 0, shorts.length);
            return size > 0 ? (size >> 1) : 0;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0;
    }
}
