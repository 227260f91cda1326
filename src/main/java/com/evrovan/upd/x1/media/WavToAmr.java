/*
 * Copies the data chunk of a WAV file into a temporary PCM file placed beside the AMR output,
 * encodes that file with AmrEncoder, and deletes the temporary file whether or not encoding
 * succeeds.
 */
package com.evrovan.upd.x1.media;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/** 8 kHz mono 16-bit WAV to AMR-NB. */
class WavToAmr {
    static void convertWav(File wav, File amr) throws IOException {
        WavReader reader = new WavReader(wav);
        reader.open();
        // The name is fixed, so every conversion into the same folder uses this one file.
        File pcm = new File(amr.getParent(), "temp_wav.pcm");
        try {
        try (InputStream in = reader.getStream(); FileOutputStream out = new FileOutputStream(pcm)) {
            byte[] buf = new byte[8192];
            // left caps the copy at the size of the data chunk, so bytes after the chunk are not
            // copied.
            int left = reader.getDataSize(), n;
            // Also stops when the stream ends early, leaving less than getDataSize bytes in the
            // file.
            while (left > 0 && (n = in.read(buf, 0, Math.min(buf.length, left))) > 0) {
                out.write(buf, 0, n);
                left -= n;
            }
        }
        AmrEncoder.encodeAmr(pcm, amr);
        } finally {
        pcm.delete();
        }
    }
}
