/*
 * Encodes 16-bit little-endian mono PCM at 8000 Hz into AMR. It writes the header first, then
 * reads 160 samples (20 ms) at a time and appends the native encoder's output for each frame. The
 * finally blocks close the input, then the output, and then free the encoder state only if it was
 * created.
 */
package com.evrovan.upd.x1.media;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

class AmrEncoder {
    public static void encodeAmr(File pcm, File amr) throws IOException {
        FileOutputStream out = new FileOutputStream(amr);
        BufferedOutputStream bos = new BufferedOutputStream(out, 16384);
        FileInputStream fins = null;
        int enstate = 0;
        boolean encInit = false;
        try {
            fins = new FileInputStream(pcm);
            int OutputSize = 500;
            int nChannels = 1;//声道
            int samples_per_frame = 160;// 8000的采样率，20ms为单位

            // The returned handle is needed by every Encodeamr call and by exitEncamr; encInit
            // records that it exists.
            enstate = AmrEncInterface.initEncamr(0);
            encInit = true;
            int temp2 = 0;
            bos.write(AmrConverter.amrHeader, 0, 6);
            while (true) {
                short psBuffer[] = new short[samples_per_frame * nChannels];
                byte encoded_data[] = new byte[OutputSize];
                int read_total = readShorts(fins, psBuffer, psBuffer.length);
                // A short count ends the loop, including 0 at end of stream, so a trailing partial
                // frame is not encoded.
                if (read_total != psBuffer.length)
                    break;
                // The return value is the encoded frame's length, so only that many bytes of the
                // 500-byte buffer are written.
                temp2 = AmrEncInterface.Encodeamr(enstate, AmrConverter.encodeMode, psBuffer, encoded_data, 0);
                bos.write(encoded_data, 0, temp2);
            }
        } finally {
            try {
                if (fins != null)
                    fins.close();
            } finally {
                try {
                    bos.close();
                } finally {
                    if (encInit)
                        AmrEncInterface.exitEncamr(enstate);
                }
            }
        }
    }

    /**
     * Makes one read of length * 2 bytes and converts each byte pair into a sample. It returns the
     * number of samples filled, which is 0 when read returns -1.
     */
    private static int readShorts(InputStream in, short[] out, int length) throws IOException {
        int shortIndex = 0;
        byte[] bytes = new byte[length * 2];
        int readBytes = in.read(bytes, 0, bytes.length);
        for (int i = 0; i < readBytes; i += 2, shortIndex++) {
            out[shortIndex] = toShortLE(bytes[i], bytes[i + 1]);
        }
        return shortIndex;
    }

    /**
     * The low byte comes first: 0x34, 0x12 gives 0x1234.
     */
    private static short toShortLE(byte b1, byte b2) {
        return (short) ((b1 & 0xFF) | ((b2 & 0xFF) << 8));
    }
}
