/*
 * Builds and patches the 44-byte header of a PCM WAV file, writing every multi-byte field
 * little-endian one byte at a time. createHeader produces the full header from the format values
 * and an overall file size. fixSizes rewrites only the two size fields of an existing file from
 * its current length, so it is meant to run after all data has been appended.
 */
package com.evrovan.teemo.translatepen.manager.phonerecord.codec;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Helpers for the WAV format.
 */
public class WavHeader {
    public static void fixSizes(File file) {
        if (!file.exists()) return;

        // The RIFF size counts everything after the first 8 bytes, and the data size subtracts the
        // remaining 36 header bytes; e.g. a 1044-byte file gives 1036 and 1000.
        long chunkSize = file.length() - 8;
        long subChunkSize = chunkSize - 36;

        RandomAccessFile f = null;
        try {
            f = new RandomAccessFile(file, "rw");

            // Write ChunkSize
            f.seek(4);
            // Offset 4 holds the RIFF size and offset 40 the data size; only the low 32 bits of
            // each long are kept.
            byte[] b = new byte[4];
            b[0] = (byte) (chunkSize & 0xff);
            b[1] = (byte) ((chunkSize >> 8) & 0xff);
            b[2] = (byte) ((chunkSize >> 16) & 0xff);
            b[3] = (byte) ((chunkSize >> 24) & 0xff);
            f.write(b, 0, b.length);


            // Write Subchunk2Size
            f.seek(40);
            b[0] = (byte) (subChunkSize & 0xff);
            b[1] = (byte) ((subChunkSize >> 8) & 0xff);
            b[2] = (byte) ((subChunkSize >> 16) & 0xff);
            b[3] = (byte) ((subChunkSize >> 24) & 0xff);
            f.write(b, 0, b.length);
        } catch (Exception ex) {
        } finally {
            // The file is closed even when a write failed; exceptions from the writes themselves
            // go to the empty catch.
            if (f != null) {
                try {
                    f.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * totalDataSize is treated as the whole file length including this header, so it is reduced by
     * 8 and then by 36, exactly as in fixSizes.
     */
    public static byte[] createHeader(int sampleRate, int channels, int depth, long totalDataSize) {
        byte[] header = new byte[44];

        long totalSize = totalDataSize - 8;
        long subDataSize = totalSize - 36;

        header[0] = 'R';   // RIFF/WAVE header
        header[1] = 'I';
        header[2] = 'F';
        header[3] = 'F';
        header[4] = (byte) (totalSize & 0xff);
        header[5] = (byte) ((totalSize >> 8) & 0xff);
        header[6] = (byte) ((totalSize >> 16) & 0xff);
        header[7] = (byte) ((totalSize >> 24) & 0xff);
        header[8] = 'W';
        header[9] = 'A';
        header[10] = 'V';
        header[11] = 'E';
        header[12] = 'f'; // 'fmt ' chunk
        header[13] = 'm';
        header[14] = 't';
        header[15] = ' ';
        header[16] = 16;  // 4 bytes: size of 'fmt ' chunk
        header[17] = 0;
        header[18] = 0;
        header[19] = 0;
        header[20] = 1;   // format = 1 (PCM)
        header[21] = 0;
        header[22] = (byte) channels;
        header[23] = 0;
        header[24] = (byte) (sampleRate & 0xff);
        header[25] = (byte) ((sampleRate >> 8) & 0xff);
        header[26] = (byte) ((sampleRate >> 16) & 0xff);
        header[27] = (byte) ((sampleRate >> 24) & 0xff);

        // Byte rate: e.g. 16000 Hz, 16-bit, mono gives 16000 * 2 * 1 = 32000; depth / 8 is integer
        // division, so depths below 8 give 0.
        int avg = sampleRate * (depth / 8) * channels;

        header[28] = (byte) (avg & 0xff);
        header[29] = (byte) ((avg >> 8) & 0xff);
        header[30] = (byte) ((avg >> 16) & 0xff);
        header[31] = (byte) ((avg >> 24) & 0xff);
        // Block align for 16-bit stereo is 2 * 16 / 8 = 4 bytes per frame; channels and depth are
        // stored as one byte each, with the high bytes left 0.
        header[32] = (byte)(channels * depth / 8); // block align
        header[33] = 0;
        header[34] = (byte) depth; // bits per sample
        header[35] = 0;
        header[36] = 'd';
        header[37] = 'a';
        header[38] = 't';
        header[39] = 'a';
        header[40] = (byte) (subDataSize & 0xff);
        header[41] = (byte) ((subDataSize >> 8) & 0xff);
        header[42] = (byte) ((subDataSize >> 16) & 0xff);
        header[43] = (byte) ((subDataSize >> 24) & 0xff);

        return header;
    }
}
