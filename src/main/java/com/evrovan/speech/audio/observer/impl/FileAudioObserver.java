/*
 * Records one audio session to a WAV file in a speech directory on external storage. onAudioBegin
 * starts a worker thread with its own Looper, and data and end callbacks post messages to it, so
 * buffering and saving happen on one thread in arrival order. Each chunk becomes native-order
 * bytes appended to an in-memory buffer, and the end message writes that buffer as a WAV file,
 * empties it and stops the loop.
 */
package com.evrovan.speech.audio.observer.impl;

import android.media.AudioFormat;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.evrovan.speech.audio.observer.IAudioObserver;
import com.evrovan.speech.longasr.util.FileUtils;
import com.evrovan.speech.longasr.util.WavUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class FileAudioObserver implements IAudioObserver, Runnable{
    private ByteArrayOutputStream mWaveBuffer;
    private String mFileName;
    private int mSampleRate;
    private int mChannelConfig;
    /**
     * Published by the worker thread once its Looper is ready; volatile so callback threads see
     * it, and null means no worker can take messages yet.
     */
    private volatile Handler mLocalHandler;
    private static final String FILE_PATH =
        Environment.getExternalStorageDirectory() + File.separator + "speech" + File.separator;

    private static final int MSG_ON_NEW_DATA = 0x00;
    private static final int MSG_ON_QUIT = 0x01;

    public FileAudioObserver(String fileName, int sampleRate, int channelConfig) {
        this.mFileName = fileName;
        this.mSampleRate = sampleRate;
        this.mChannelConfig = channelConfig;
        this.mWaveBuffer = new ByteArrayOutputStream();
    }

    @Override
    public void onAudioBegin() {
        // Cleared before the new thread starts so no callback reaches a previous session's
        // handler; chunks and end signals arriving before run() assigns the new handler are
        // dropped.
        mLocalHandler = null;
        new Thread(this).start();
    }

    @Override
    public void onAudioError(int code, String desc) {

    }

    @Override
    public void onAudioDataReceived(int length, short[] data) {
        if (mLocalHandler != null) {
            // The array reference itself goes into the message, so its contents are read later on
            // the worker thread.
            mLocalHandler.obtainMessage(MSG_ON_NEW_DATA, data).sendToTarget();
        }
    }

    @Override
    public void onAudioEnd() {
        if (mLocalHandler != null) {
            mLocalHandler.obtainMessage(MSG_ON_QUIT).sendToTarget();
        }
    }

    @Override
    public void run() {
        Looper.prepare();
        mLocalHandler = new Handler(Looper.myLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                handleLocalMessage(msg);
            }
        };
        Looper.loop();
    }

    private void handleLocalMessage(Message msg) {
        switch (msg.what) {
            case MSG_ON_NEW_DATA:
                short[] data = (short[]) msg.obj;
                if (data != null && data.length != 0) {
                    // Two bytes per sample: 160 shorts become a 320-byte array, filled in native
                    // byte order through a short view of the buffer.
                    byte[] result = new byte[data.length << 1];
                    ByteBuffer byteBuffer = ByteBuffer.wrap(result).order(ByteOrder.nativeOrder());
                    byteBuffer.asShortBuffer().put(data);
                    try {
                        mWaveBuffer.write(result);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case MSG_ON_QUIT:
                // Save wave buffer to disk for debug
                saveWavFileForDebug();
                // Quitting after the save ends loop() and with it the worker thread; the next
                // onAudioBegin starts a fresh one.
                Looper.myLooper().quit();
                break;
            default:
                break;
        }
    }

    private void saveWavFileForDebug() {
        // Save wave file
        FileUtils.createDirInSDCard(FILE_PATH);
        File outWaveFile = new File(FILE_PATH + mFileName);
        // An older file of the same name is removed so createNewFile can succeed; if it still
        // returns false, nothing is written.
        if (outWaveFile.exists()) {
            outWaveFile.delete();
        }
        FileOutputStream outputStream = null;
        try {
            if (outWaveFile.createNewFile()) {
                outputStream = new FileOutputStream(outWaveFile);
                byte[] waveData = mWaveBuffer.toByteArray();
                WavUtil.constructWav(
                    outputStream, ByteOrder.nativeOrder(), waveData, mSampleRate,
                    mChannelConfig == AudioFormat.CHANNEL_IN_STEREO ? 2 : 1);
                outputStream.flush();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Emptying the buffer in finally means the next session starts with no samples even
            // when writing failed.
            mWaveBuffer.reset();
            try {
                mWaveBuffer.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onAudioResume() {

    }

    @Override
    public void onAudioPause() {

    }

    @Override
    public void onAudioRawDataReceived(int length, short[] data) {

    }

    @Override
    public void onAudioRelease() {

    }
}
