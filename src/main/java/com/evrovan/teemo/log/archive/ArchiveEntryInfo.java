/*
 * Builds a 512-byte tar header from a file's name, length and modification time. setName and
 * setSize may replace the first two before toHeader runs.
 */
package com.evrovan.teemo.log.archive;

import java.io.File;

/** The header of one file in a tar archive (ustar layout, 512 bytes), filled from the file and written with HeaderFieldWriter. */
public class ArchiveEntryInfo {
    public static final int HEADER_SIZE = 512;
    private String name;
    private long size;
    private final long modTime;

    public ArchiveEntryInfo(File file) {
        name = file.getName();
        size = file.length();
        // File.lastModified is in milliseconds, so this converts to seconds. A missing file gives
        // 0.
        modTime = file.lastModified() / 1000;
    }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public long getSize() { return size; }
    public void setSize(long size) { this.size = size; }

    public byte[] toHeader() {
        byte[] h = new byte[HEADER_SIZE];
        // Fields follow one another: name 100 bytes, mode 8, uid 8, gid 8, size 12, time 12. That
        // puts the checksum at offset 148.
        int off = HeaderFieldWriter.writeString(new StringBuffer(name), h, 0, 100);
        off = HeaderFieldWriter.writeOctal(0644, h, off, 8);
        off = HeaderFieldWriter.writeOctal(0, h, off, 8);
        off = HeaderFieldWriter.writeOctal(0, h, off, 8);
        off = HeaderFieldWriter.writeOctalTruncated(size, h, off, 12);
        off = HeaderFieldWriter.writeOctalTruncated(modTime, h, off, 12);
        int sumOff = off;
        // The checksum field holds eight spaces while computeChecksum runs over the header, as tar
        // defines. The result is then written back at sumOff.
        for (int i = 0; i < 8; i++) h[off++] = (byte) ' ';
        // Type flag '0' marks a regular file.
        h[off++] = (byte) '0';
        off = HeaderFieldWriter.writeString(new StringBuffer(), h, off, 100);
        HeaderFieldWriter.writeString(new StringBuffer("ustar  "), h, off, 8);
        HeaderFieldWriter.writeOctalSpaced(HeaderFieldWriter.computeChecksum(h), h, sumOff, 8);
        return h;
    }
}
