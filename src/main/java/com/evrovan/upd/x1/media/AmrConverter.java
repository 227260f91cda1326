/*
 * Resamples a PCM file to 8000 Hz and encodes the result to an AMR file on a new background
 * thread. The resampler writes to temp.pcm in the source's directory, AmrEncoder.encodeAmr turns
 * that file into the target, and the temp file is then deleted. The listener hears of success or
 * of an IOException on that worker thread, not on the caller's thread. AmrEncoder reads the static
 * encodeMode and amrHeader on every conversion.
 */
package com.evrovan.upd.x1.media;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import vavi.sound.pcm.resampling.ssrc.SSRC;

public class AmrConverter {

    /**
     * This mode is passed to the encoder for each frame; because it is static, a change affects
     * every later conversion.
     */
    public static AmrEncInterface.Mode encodeMode = AmrEncInterface.Mode.MR795;
    /**
     * These six bytes are written at the start of every output file, before any encoded frame.
     */
    public static byte[] amrHeader = {0x23, 0x21, 0x41, 0x4D, 0x52, 0x0A};

    public static void convertToAmr(final File source, final File target, final int sampleRate, final ConvertListener listener) {
        new Thread() {
            @Override
            public void run() {
                // The path depends only on the source's directory, so conversions of files in one
                // directory use the same temp path.
                File tempFile = new File(source.getParent(), "temp.pcm");
                try {
                    long startTime = System.currentTimeMillis();
                    FileInputStream in = new FileInputStream(source);
                    try {
                    Log.d("convert", "convert start:  sample rate: " + sampleRate);
                    FileOutputStream out = new FileOutputStream(tempFile);
                    try {
                    new SSRC().convert(
                            in,
                            out,
                            sampleRate,
                            8000,
                            2,
                            2,
                            1,
                            Integer.MAX_VALUE,
                            0.0,
                            0,
                            true
                    );
                    in.close();
                    out.close();
                    } finally {
                        out.close();
                    }
                    } finally {
                        in.close();
                    }

                    // Encoding runs only after both streams are closed, so the encoder sees the
                    // complete resampled file.
                    AmrEncoder.encodeAmr(tempFile, target);
                    tempFile.delete();
                    long endTime = System.currentTimeMillis();
                    Log.d("convert", "convert end:  sample rate: " + sampleRate + " time: " + (endTime - startTime) + "ms");
                    if (listener != null) {
                        listener.onSuccess();
                    }
                } catch (IOException e) {
                    // Only IOException is caught; any other exception ends the thread with no
                    // listener call.
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onError(e);
                    }
                }
            }
        }.start();
    }

    public interface ConvertListener {
        void onSuccess();

        void onError(Exception e);
    }

}
