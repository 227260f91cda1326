// Stand-in for libaums' files and file system (com.github.mjdev:libaums:0.5.5 UsbFile / FileSystem) on a USB
// pen: a plain directory on the host holds the pen's volume, so the app's OTG code lists and reads it
// through the library's types (UsbFileInputStream included) without a USB bus or FAT32 driver.
package com.evrovan.standin.pen;

import com.github.mjdev.libaums.fs.FileSystem;
import com.github.mjdev.libaums.fs.UsbFile;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

/**
 * Serves each UsbFile call straight from a host file or directory, opening the file anew for every
 * read or write, so nothing is held between calls.
 */
public class DirUsbFile implements UsbFile {
    final File f;
    final DirUsbFile parent;

    public DirUsbFile(File f, DirUsbFile parent) { this.f = f; this.parent = parent; }

    /** The pen's volume as a libaums file system rooted at dir. */
    public static FileSystem fileSystem(File dir) {
        return new FileSystem() {
            public UsbFile getRootDirectory() { return new DirUsbFile(dir, null); }
            // The label is fixed here, where libaums' FAT32 file system reads it from the volume.
            public String getVolumeLabel() { return "PEN"; }
            public long getCapacity() { return dir.getTotalSpace(); }
            public long getOccupiedSpace() { return dir.getTotalSpace() - dir.getFreeSpace(); }
            public long getFreeSpace() { return dir.getFreeSpace(); }
            // A fixed 32 KiB here, where libaums gives the FAT32 volume's cluster size.
            public int getChunkSize() { return 32768; }
        };
    }

    public UsbFile search(String path) {
        File t = new File(f, path);
        if (!t.exists()) return null;
        DirUsbFile p = this;
        for (String part : path.split("/")) if (!part.isEmpty()) p = new DirUsbFile(new File(p.f, part), p);
        return p;
    }
    public boolean isDirectory() { return f.isDirectory(); }
    public String getName() { return isRoot() ? "" : f.getName(); }
    public void setName(String n) throws IOException { if (!f.renameTo(new File(f.getParentFile(), n))) throw new IOException("rename " + f); }
    /**
     * Creation and access times both give the modification time here, where libaums' FAT32 entries
     * keep their own dates.
     */
    public long createdAt() { return f.lastModified(); }
    public long lastModified() { return f.lastModified(); }
    public long lastAccessed() { return f.lastModified(); }
    public UsbFile getParent() { return parent; }
    public String[] list() throws IOException {
        if (!isDirectory()) throw new UnsupportedOperationException("not a directory");
        String[] l = f.list();
        return l == null ? new String[0] : l;
    }
    public UsbFile[] listFiles() throws IOException {
        String[] l = list();
        UsbFile[] r = new UsbFile[l.length];
        for (int i = 0; i < l.length; i++) r[i] = new DirUsbFile(new File(f, l[i]), this);
        return r;
    }
    public long getLength() {
        if (isDirectory()) throw new UnsupportedOperationException("directory");
        return f.length();
    }
    public void setLength(long n) throws IOException { try (RandomAccessFile r = new RandomAccessFile(f, "rw")) { r.setLength(n); } }
    public void read(long off, ByteBuffer dst) throws IOException {
        try (RandomAccessFile r = new RandomAccessFile(f, "r")) {
            r.seek(off);
            byte[] b = new byte[dst.remaining()];
            r.readFully(b);
            dst.put(b);
        }
    }
    public void write(long off, ByteBuffer src) throws IOException {
        try (RandomAccessFile r = new RandomAccessFile(f, "rw")) {
            byte[] b = new byte[src.remaining()];
            src.get(b);
            r.seek(off);
            r.write(b);
        }
    }
    public void flush() {}
    public void close() {}
    public UsbFile createDirectory(String n) throws IOException {
        File d = new File(f, n);
        if (!d.mkdir()) throw new IOException("mkdir " + d);
        return new DirUsbFile(d, this);
    }
    public UsbFile createFile(String n) throws IOException {
        File d = new File(f, n);
        if (!d.createNewFile()) throw new IOException("create " + d);
        return new DirUsbFile(d, this);
    }
    public void moveTo(UsbFile dest) throws IOException {
        if (!f.renameTo(new File(((DirUsbFile) dest).f, f.getName()))) throw new IOException("move " + f);
    }
    public void delete() throws IOException {
        File[] in = f.listFiles();
        if (in != null) for (File c : in) new DirUsbFile(c, this).delete();
        if (!f.delete()) throw new IOException("delete " + f);
    }
    public boolean isRoot() { return parent == null; }
}
