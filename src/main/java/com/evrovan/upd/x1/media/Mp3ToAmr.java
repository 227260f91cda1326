/*
 * Converts an MP3 file to AMR-NB on a worker thread in three stages joined by files. MediaCodec
 * decodes the MP3 to 16-bit mono PCM at pcmPath, SSRC resamples that to 8 kHz at pcm8kPath, and
 * AmrEncoder writes the AMR file. Calls go in this order: setIOPath, then prepare, then
 * startAsync, then release once the conversion is complete; setOnCompleteListener may be called at
 * any point. The worker and setOnCompleteListener share done and listener under the object's lock,
 * so a listener set before or after the end still gets called.
 */
package com.evrovan.upd.x1.media;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;

import vavi.sound.pcm.resampling.ssrc.SSRC;

/** MP3 to AMR-NB: decoded to mono PCM, resampled to 8 kHz, encoded; on its own thread. */
public class Mp3ToAmr {
    public interface OnCompleteListener {
        void completed();
    }

    /**
     * pcmPath and pcm8kPath hold intermediate files, which release deletes; amrPath holds the
     * result.
     */
    private String mp3Path, pcmPath, pcm8kPath, amrPath;
    private OnCompleteListener listener;
    /**
     * Set by finish on the worker; read and written only under the lock on this.
     */
    private boolean done;
    private Thread worker;

    public static Mp3ToAmr newInstance() {
        return new Mp3ToAmr();
    }

    public void setIOPath(String mp3, String pcm, String pcm8k, String amr) {
        mp3Path = mp3;
        pcmPath = pcm;
        pcm8kPath = pcm8k;
        amrPath = amr;
    }

    public void prepare() {
        // prepare only builds the thread, and startAsync starts it, so calling startAsync before
        // prepare throws NullPointerException.
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The MP3's own sample rate is the input rate for the resampler.
                    int rate = decode();
                    try (FileInputStream in = new FileInputStream(pcmPath); FileOutputStream out = new FileOutputStream(pcm8kPath)) {
                        new SSRC().convert(in, out, rate, 8000, 2, 2, 1, Integer.MAX_VALUE, 0.0, 0, true);
                    }
                    AmrEncoder.encodeAmr(new java.io.File(pcm8kPath), new java.io.File(amrPath));
                } catch (Exception e) {
                    // A failure in any stage is only logged. finish still runs afterward, so the
                    // listener is called even when the AMR file is missing or incomplete.
                    Log.e("Mp3ToAmr", "convert failed", e);
                }
                finish();
            }
        }, "Mp3ToAmr");
    }

    public void startAsync() {
        worker.start();
    }

    /** The listener is called once the conversion ends, at once if it has already ended. */
    public void setOnCompleteListener(OnCompleteListener l) {
        // done is read under the lock and the listener is called outside it, so a slow listener
        // does not hold the lock.
        boolean call;
        synchronized (this) {
            listener = l;
            call = done;
        }
        if (call && l != null) l.completed();
    }

    private void finish() {
        OnCompleteListener l;
        synchronized (this) {
            done = true;
            l = listener;
        }
        if (l != null) l.completed();
    }

    /**
     * Deletes only the intermediate PCM files and leaves the AMR file. Call it after completion,
     * because the worker is still writing these files until then.
     */
    public void release() {
        new java.io.File(pcmPath).delete();
        new java.io.File(pcm8kPath).delete();
    }

    /** Decodes the MP3 into 16-bit mono PCM at pcmPath; returns its sample rate. */
    private int decode() throws Exception {
        MediaExtractor extractor = new MediaExtractor();
        MediaCodec codec = null;
        boolean started = false;
        int rate;
        try {
            extractor.setDataSource(mp3Path);
            // Track 0 is taken to be the audio track.
            extractor.selectTrack(0);
            MediaFormat format = extractor.getTrackFormat(0);
            rate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            int channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            // The decoder is chosen by the MIME type of the track.
            codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
            codec.configure(format, null, null, 0);
            codec.start();
            started = true;
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            boolean inputDone = false;
            try (OutputStream out = new BufferedOutputStream(new FileOutputStream(pcmPath))) {
                while (true) {
                    if (!inputDone) {
                        // Waits up to 10000 microseconds. A negative index means no input buffer
                        // is free yet, and the next pass of the loop tries again.
                        int in = codec.dequeueInputBuffer(10000);
                        if (in >= 0) {
                            int size = extractor.readSampleData(codec.getInputBuffer(in), 0);
                            // A negative size means the input has ended, so an empty buffer
                            // flagged END_OF_STREAM is queued to make the decoder flush what is
                            // left.
                            if (size < 0) {
                                codec.queueInputBuffer(in, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                                inputDone = true;
                            } else {
                                codec.queueInputBuffer(in, 0, size, extractor.getSampleTime(), 0);
                                extractor.advance();
                            }
                        }
                    }
                    // Negative results, such as a timeout or a format change, are skipped and the
                    // loop polls again.
                    int outIndex = codec.dequeueOutputBuffer(info, 10000);
                    if (outIndex >= 0) {
                        ByteBuffer buf = codec.getOutputBuffer(outIndex);
                        byte[] pcm = new byte[info.size];
                        buf.position(info.offset);
                        // Copies the decoded bytes starting at info.offset. The loop below steps
                        // 2*channels bytes and keeps 2 of them, so with 2 channels it keeps bytes
                        // 0-1, 4-5 and so on, taking the output as interleaved 16-bit samples.
                        buf.get(pcm);
                        // mono: the first channel of each frame
                        for (int i = 0; i + 1 < pcm.length; i += 2 * channels) out.write(pcm, i, 2);
                        codec.releaseOutputBuffer(outIndex, false);
                        // Only the output flagged END_OF_STREAM ends the loop, so all decoded
                        // audio is written first.
                        if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) break;
                    }
                }
            }
        } finally {
            // stop runs only when start succeeded, and release runs whenever a codec was created;
            // the extractor is released in every case.
            if (started) codec.stop();
            if (codec != null) codec.release();
            extractor.release();
        }
        return rate;
    }
}
