package com.evrovan.teemo.translatepen.manager.phonerecord.io;

import java.io.FileOutputStream;
import java.io.IOException;

public class FileHelper {
    /** Appends the bytes to the file at path, creating it when missing; true when written. */
    public static boolean writeBytes(String path, byte[] bytes) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path, true);
            out.write(bytes);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            IoUtils.closeQuietly(out);
        }
    }
}
