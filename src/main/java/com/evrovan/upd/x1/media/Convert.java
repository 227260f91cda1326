/*
 * Converts MP3, WAV or raw PCM audio files into AMR files and reports the result through a
 * ConvertListener. MP3 goes to an asynchronous Mp3ToAmr codec that uses two temporary files. WAV
 * and PCM each get a new worker thread. On that thread the audio is resampled to 8000 Hz with SSRC
 * into a temp.pcm file next to the source, then AmrEncoder writes the output. A WAV already at
 * 8000 Hz skips resampling and goes straight to WavToAmr. Callbacks run on the worker thread, and
 * conversions whose sources share a directory use the same temp.pcm path.
 */
package com.evrovan.upd.x1.media;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import vavi.sound.pcm.resampling.ssrc.SSRC;

public class Convert {

    /**
     * 160 samples equal 20 ms at the 8000 Hz rate that the converters produce.
     */
    public static final int PCM_FRAME_SIZE = 160;
    public static AmrEncInterface.Mode REQ_MODE = AmrEncInterface.Mode.MR795;
    // "#!AMR\n"
    public static byte[] HEADER = {35, 33, 65, 77, 82, 10};

    public interface ConvertListener {
        public void onComplete();

        public void onError(Exception e);
    }

    /**
     * Returns at once while Mp3ToAmr works in the background. Only onComplete is forwarded, and
     * listener must be non-null here, unlike in the other two methods.
     */
    public static void mp3ConvertAmr(File mp3, File mark, final ConvertListener listener) {
        final Mp3ToAmr audioCodec = Mp3ToAmr.newInstance();
        // The intermediate files sit in the source directory (temp.pcm) and the output directory
        // (temp1.pcm).
        File tempPcm = new File(mp3.getParent(), "temp.pcm");
        File tempWav = new File(mark.getParent(), "temp1.pcm");
        audioCodec.setIOPath(mp3.getPath(), tempPcm.getPath(),tempWav.getPath(), mark.getPath());
        audioCodec.prepare();
        audioCodec.startAsync();
        audioCodec.setOnCompleteListener(new Mp3ToAmr.OnCompleteListener() {
            @Override
            public void completed() {
                listener.onComplete();
                // The codec is released only after the caller has been notified.
                audioCodec.release();
            }
        });
    }

    public static void wavConvertAmr(final File wav, final File mark, final ConvertListener listener) {
        new Thread() {
            @Override
            public void run() {
                File tempPcm = new File(wav.getParent(), "temp.pcm");
                WavReader waveReader = new WavReader(wav);
                try {
                    waveReader.open();
                    int num = waveReader.getDataSize();
                    int sampleRate = waveReader.getSampleRate();
                    long startTime = System.currentTimeMillis();
                    Log.d("convert", "convert start:  sample rate: " + sampleRate);
                    // Resampling runs only when the rate differs from 8000, so a 44100 Hz file
                    // passes through SSRC but an 8000 Hz file does not.
                    if (sampleRate != 8000) {
                        FileOutputStream os8k = null;
                        try {
                            os8k = new FileOutputStream(tempPcm);
                            SSRC ssrc = new SSRC();
                            // Converts the data section, whose byte count is num, from sampleRate
                            // to 8000 Hz and writes the result into tempPcm.
                            ssrc.convert(waveReader.getStream(), os8k, sampleRate, 8000, 2, 2, 1, num, 0.0, 0, true);
                        } finally {
                            // The nested finally closes the output stream even if closing the
                            // reader throws, and it flushes tempPcm before it is encoded.
                            try {
                                waveReader.close();
                            } finally {
                                if (os8k != null) {
                                    os8k.close();
                                }
                            }
                        }
                        AmrEncoder.encodeAmr(tempPcm, mark);
                        tempPcm.delete();
                    } else {
                        // The reader is closed first, because WavToAmr opens the WAV file by
                        // itself.
                        waveReader.close();
                        WavToAmr.convertWav(wav, mark);
                    }
                    long endTime = System.currentTimeMillis();
                    Log.d("convert", "convert end:  sample rate: " + sampleRate + " time: " + (endTime - startTime) + "ms");
                    if (listener != null) {
                        listener.onComplete();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onError(e);
                    }
                }
            }
        }.start();
    }

    /**
     * The input is headerless PCM at the given sampleRate. It is resampled even when that rate is
     * already 8000.
     */
    public static void pcmConvertAmr(final File pcm, final File mark, final int sampleRate, final ConvertListener listener) {
        new Thread() {
            @Override
            public void run() {
                File tempPcm = new File(pcm.getParent(), "temp.pcm");
                try {
                    long startTime = System.currentTimeMillis();
                    FileInputStream is = new FileInputStream(pcm);

                    Log.d("convert", "convert start:  sample rate: " + sampleRate);
                    FileOutputStream os8k = null;
                    try {
                        os8k = new FileOutputStream(tempPcm);
                        SSRC ssrc = new SSRC();
                        ssrc.convert(is, os8k, sampleRate, 8000, 2, 2, 1, Integer.MAX_VALUE, 0.0, 0, true);
                    } finally {
                        try {
                            is.close();
                        } finally {
                            if (os8k != null) {
                                os8k.close();
                            }
                        }
                    }
                    // This runs only after both streams are closed, so the encoder sees the
                    // complete resampled file before it is deleted.
                    AmrEncoder.encodeAmr(tempPcm, mark);
                    tempPcm.delete();
                    long endTime = System.currentTimeMillis();
                    Log.d("convert", "convert end:  sample rate: " + sampleRate + " time: " + (endTime - startTime) + "ms");
                    if (listener != null) {
                        listener.onComplete();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onError(e);
                    }
                }
            }
        }.start();
    }
}
