/*
 * Parses the fixed fields of a WAV header and leaves a buffered stream positioned after the data
 * chunk's size, so getStream yields the sample bytes. open must be called first. It reads the
 * RIFF, fmt and data headers back to back in file order, taking tags big-endian and numbers
 * little-endian, and it does not check the tag values. Callers then read getSampleRate and
 * getDataSize, consume getStream, and call close.
 */
package com.evrovan.upd.x1.media;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class WavReader {

    private File file;

    private BufferedInputStream stream;
    private int sampleRate;
    private int riffSize;
    private int channels;
    private int byteRate;
    private int blockAlign;
    private int bitsPerSample;
    private int dataSize;

    public WavReader(File file) {
        this.file = file;
    }

    public void open() throws FileNotFoundException {
        FileInputStream fis = new FileInputStream(file);
        stream = new BufferedInputStream(fis, 4096);

        // Tags are read big-endian so the four characters keep their file order in the int.
        long riffTag = readInt32BE(stream);
        riffSize = readInt32LE(stream);
        long fileFormat = readInt32BE(stream);

        long fmtTag = readInt32BE(stream);
        int headerSize = readInt32LE(stream);
        short formatTag = readInt16LE(stream);
        channels = readInt16LE(stream);
        sampleRate = readInt32LE(stream);
        byteRate = readInt32LE(stream);
        blockAlign = readInt16LE(stream);

        // An 18-byte fmt chunk ends with the 2-byte extension size, skipped so the next read is
        // the data tag. Other sizes read nothing here.
        if (headerSize == 16) {
            bitsPerSample = readInt16LE(stream);
        } else if (headerSize == 18) {
            bitsPerSample = readInt16LE(stream);
            readInt16LE(stream);
        }

        // The data chunk is taken to follow the fmt chunk directly; dataSize is the byte count of
        // the samples after it.
        long data = readInt32BE(stream);
        dataSize = readInt32LE(stream);
        Log.d("convert", "file.length: " + file.length() + "  data.length: " +
                dataSize);
    }

    public int getDataSize() {
        return dataSize;
    }

    public InputStream getStream() {
        return stream;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    /**
     * stream is set only in open, so calling this before open throws NullPointerException.
     */
    public void close() throws IOException {
        stream.close();
    }


    private static int readInt32BE(BufferedInputStream stream) {
        try {
            byte[] b = new byte[4];
            // Returns -1 only when the stream is already at its end.
            if (stream.read(b) == -1) {
                return -1;
            }
            return (b[0] & 0xFF) << 24 | (b[1] & 0xFF) << 16 | (b[2] & 0xFF) << 8 | (b[3] & 0xFF);
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    private static int readInt32LE(BufferedInputStream stream) {
        try {
            byte[] b = new byte[4];
            if (stream.read(b) == -1) {
                return -1;
            }
            // Example: the bytes 0x40, 0x1F, 0x00, 0x00 give 0x1F40, which is 8000.
            return (b[0] & 0xFF) | (b[1] & 0xFF) << 8 | (b[2] & 0xFF) << 16 | (b[3] & 0xFF) << 24;
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    private static short readInt16LE(BufferedInputStream stream) {
        try {
            byte[] bytes = new byte[2];
            if (stream.read(bytes, 0, bytes.length) == -1) {
                return -1;
            }
            return toShortLE(bytes[0], bytes[1]);
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    private static short toShortLE(byte b1, byte b2) {
        return (short) ((b1 & 0xFF) | ((b2 & 0xFF) << 8));
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        // The RuntimeException return type lets callers write throw sneakyThrow(e), so the
        // compiler treats the catch branch as ending. The erased cast lets an IOException escape
        // from open without being declared.
        throw (T) t;
    }
}
