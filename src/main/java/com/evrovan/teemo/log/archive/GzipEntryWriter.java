/*
 * Writes tar entries straight to the wrapped stream. For each entry, call putEntry, then write the
 * data, then closeEntry. written counts the data bytes since putEntry, and that data should total
 * the header's size. No compression happens in this class.
 */
package com.evrovan.teemo.log.archive;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** Writes entries as a tar stream: a header, the data padded to 512 bytes, and two empty blocks at close. */
public class GzipEntryWriter extends FilterOutputStream {
    private long written;
    private boolean closed;

    public GzipEntryWriter(OutputStream out) { super(out); }

    public void putEntry(ArchiveEntryInfo info) throws IOException {
        out.write(info.toHeader());
        written = 0;
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        // Because this overload is overridden, array writes go to out in one call and are still
        // counted.
        out.write(b, off, len);
        written += len;
    }

    @Override
    public void write(int b) throws IOException {
        out.write(b);
        written++;
    }

    public void closeEntry() throws IOException {
        // Example: with 1000 bytes written, 1000 % 512 = 488, so 24 zero bytes are added. With
        // 1024 bytes, the outer % turns 512 into 0, so nothing is added.
        int pad = (int) ((ArchiveEntryInfo.HEADER_SIZE - written % ArchiveEntryInfo.HEADER_SIZE) % ArchiveEntryInfo.HEADER_SIZE);
        out.write(new byte[pad]);
        written = 0;
    }

    @Override
    public void close() throws IOException {
        // The flag makes a second close do nothing, so the end blocks are written only once.
        if (closed) return;
        closed = true;
        // out is closed even when writing the end blocks fails.
        try {
            out.write(new byte[2 * ArchiveEntryInfo.HEADER_SIZE]);
            out.flush();
        } finally {
            out.close();
        }
    }
}
