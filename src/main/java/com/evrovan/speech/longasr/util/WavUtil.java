package com.evrovan.speech.longasr.util;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Writes 16-bit PCM held as bytes of the given order: as it is (constructPcm) or as a WAV file
 * (constructWav, little-endian as the format requires).
 */
public class WavUtil {
    public static void constructPcm(OutputStream out, ByteOrder order, byte[] pcm, int sampleRate, int channels) throws IOException {
        out.write(pcm);
    }

    public static void constructWav(OutputStream out, ByteOrder order, byte[] pcm, int sampleRate, int channels) throws IOException {
        ByteBuffer h = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        h.put("RIFF".getBytes()).putInt(36 + pcm.length).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) channels).putInt(sampleRate).putInt(sampleRate * channels * 2)
                .putShort((short) (channels * 2)).putShort((short) 16).put("data".getBytes()).putInt(pcm.length);
        out.write(h.array());
        if (order == ByteOrder.LITTLE_ENDIAN) {
            out.write(pcm);
        } else {
            byte[] le = new byte[pcm.length & ~1];
            for (int i = 0; i < le.length; i += 2) { le[i] = pcm[i + 1]; le[i + 1] = pcm[i]; }
            out.write(le);
        }
    }
}
