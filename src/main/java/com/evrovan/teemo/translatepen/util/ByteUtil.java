/*
 * Converts between ints and little-endian byte arrays, formats bytes as hex and as zero-terminated
 * UTF-8 strings, and joins DataChunk pieces into one buffer. It also writes a byte array to a file
 * and deletes a directory tree. DataChunk pairs encoded bytes with the int they came from, and
 * concatChunks lays a list of them end to end. The only state kept between calls is the
 * deleteFailed flag that deleteRecursively writes.
 */
package com.evrovan.teemo.translatepen.util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

public class ByteUtil {
    /**
     * Holds the encoded bytes of one field. intValue is set only by the int constructor and stays
     * 0 when the chunk is built from a raw array.
     */
    public static class DataChunk {
        public final byte[] bytes;
        public int intValue;
        public DataChunk(int val8, int nbytes) {
            this(ByteUtil.intToBytes(val8, nbytes));
            intValue = val8;
        }
        public DataChunk(byte[] bytes) {
            this.bytes = bytes;
        }
    }

    /**
     * Writes val least significant byte first into an array of nbytes. Fewer than four bytes drops
     * the high bytes, and more than four leaves the extra bytes zero; for example, 0x01020304 with
     * nbytes 2 gives {0x04, 0x03}.
     */
    public static byte[] intToBytes(int val, int nbytes) {
        int maxbytes = 4;
        byte[] bytes = new byte[nbytes];
        for (int i = 0; i < maxbytes && i < nbytes; i++) {
            int shift = i*8;
            int tmp = val >> shift;
            tmp &= 0xff;
            bytes[i] = (byte)tmp;
        }
        return bytes;
    }

    // The same conversions under the names other callers use.
    public static int toInt(byte[] bytes) { return bytesToIntLE(bytes); }
    public static int toInt(byte val) { return unsignedByte(val); }
    public static int bytesToInt(byte[] bytes) { return bytesToIntLE(bytes); }
    public static int byteToInt(byte val) { return unsignedByte(val); }
    public static byte[] toByteArray(int val, int nbytes) { return intToBytes(val, nbytes); }
    public static byte[] buildParams(List<ByteUtil.DataChunk> chunks) { return concatChunks(chunks); }
    public static long toSize(byte[] bytes) { return bytesToUnsignedIntLE(bytes); }
    public static String toHex(byte val) { return byteToHex(val); }

    /**
     * Returns a new array of exactly len bytes: a longer source is cut off and a shorter one is
     * padded with zeros.
     */
    public static byte[] copyToLength(byte[] src, int len) {
        byte[] dst = new byte[len];
        System.arraycopy(src, 0, dst, 0, Math.min(src.length, len));
        return dst;
    }

    /**
     * Byte i is shifted left by 8*i and added, so {0x04, 0x03} gives 0x0304. Four 0xff bytes give
     * -1 because the sum fills the sign bit, and an empty array gives 0.
     */
    public static int bytesToIntLE(byte[] bytes) {
        int val = 0;
        for (int i = 0; i < bytes.length; i++) {
            int tmp = bytes[i] & 0xff;
            val += tmp << (i*8);
        }
        return val;
    }

    public static long bytesToUnsignedIntLE(byte[] bytes) {
        int val = 0;
        for (int i = 0; i < bytes.length; i++) {
            int tmp = bytes[i] & 0xff;
            val += tmp << (i*8);
        }
        // Widening and then masking with 0xffffffff keeps the 32 bits as an unsigned value, so
        // four 0xff bytes give 4294967295 instead of -1.
        long uval = val;
        uval = uval & 0xffffffffl;
        return uval;
    }

    public static int unsignedByte(byte val) {
        int val8 = val & 0xff;
        return val8;
    }

    public static String byteToHex(byte val) {
        int intval = val & 0xff;
        String hex = Integer.toHexString(intval);
        // Pads to two digits so every byte prints at the same width; for example, 0x0a becomes
        // "0a".
        if (hex.length() == 1) hex = "0" + hex;
        return hex;
    }

    /**
     * Decodes up to the first zero byte, or the whole array if there is none, so {0x41, 0x00,
     * 0x42} yields "A". The empty string is returned if decoding throws.
     */
    public static String bytesToCString(byte[] bytes) {
        int endIndex = 0;
        while (endIndex < bytes.length && bytes[endIndex] != 0) endIndex ++;
        String str = "";
        try {
            str = new String(bytes, 0, endIndex, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * The first pass sums the lengths so the result is allocated once, and the second pass copies
     * each chunk at the running offset. A null list gives an empty array, and null entries are
     * skipped in both passes so the offsets stay aligned.
     */
    public static byte[] concatChunks(List<ByteUtil.DataChunk> chunks) {
        int buflen = 0;
        if (chunks != null) {
            for (ByteUtil.DataChunk chunk : chunks) {
                if (chunk == null) continue;
                buflen += chunk.bytes.length;
            }
        }
        byte[] buf = new byte[buflen];
        if (chunks != null) {
            int offset = 0;
            for (ByteUtil.DataChunk chunk : chunks) {
                if (chunk == null) continue;
                System.arraycopy(chunk.bytes, 0, buf, offset, chunk.bytes.length);
                offset += chunk.bytes.length;
            }
        }
        return buf;
    }

    public static String charFromCode(int code) {
        // The cast keeps only the low 16 bits of code, so the result is always a single char.
        return new String(new char[]{(char)code});
    }

    /**
     * filePath and fileName are joined with no separator, so filePath must end with one. Missing
     * directories are created first, and any failure is printed rather than thrown.
     */
    public static void writeFile(byte[] bytes, String filePath, String fileName) {
        File file ;
        FileOutputStream fos=null;
        BufferedOutputStream bos=null;
        try {
            file = new File(filePath);
            if (!file.exists()) {
                file.mkdirs();
            }
            file = new File(filePath + fileName);
            fos = new FileOutputStream(file);
            bos=new BufferedOutputStream(fos);
            bos.write(bytes);
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            // Closing the buffered stream flushes it before the file stream below is closed.
            if(bos!=null){
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if(fos!=null){
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static int deleteFailed=1;
    /**
     * 递归删除 删除文件或者文件夹
     */
    public static void deleteRecursively(File file){
        // A null or missing path clears deleteFailed and returns without deleting anything.
        if ((file == null) || (!file.exists())){
            deleteFailed=0;
            System.out.println("文件删除失败,请检查文件路径是否正确");
            return;
        }
        // Children are removed depth first, so each directory is already empty when file.delete()
        // runs on it. listFiles returns null for a plain file, which skips straight to deleting
        // that file.
        File[] files = file.listFiles();
        if (files != null) for (File f:files){
            //获取文件名
            String name=file.getName();
            System.out.println(name);
            if (f.isDirectory()){
                //递归删除目录下的文件
                deleteRecursively(f);
            }else {
                //删除文件
                f.delete();
            }
        }
        //删除文件夹
        file.delete();
        return;
    }

}
