package com.evrovan.speech.longasr.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers of the SDK: copying assets out, writing results, making folders.
 */
public class FileUtils {
    /** Creates the folder and its parents; true when it exists afterwards. */
    public static boolean createDirInSDCard(String path) {
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }

    /** Copies an asset to destPath, creating the folder; false when it fails. */
    public static boolean AssetToSD(Context context, String assetName, String destPath) {
        File dest = new File(destPath);
        if (dest.getParentFile() != null) createDirInSDCard(dest.getParent());
        try (InputStream in = context.getAssets().open(assetName); OutputStream out = new FileOutputStream(dest)) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return true;
        } catch (Exception e) {
            LogUtil.loge("AssetToSD " + assetName + " failed: " + e.getMessage());
            return false;
        }
    }

    /** Writes (or appends to) dir + fileName; the file, or null when it could not be written. */
    public static File writeByteArray2SDCard(String dir, String fileName, byte[] data, boolean append) {
        createDirInSDCard(dir);
        File file = new File(dir, fileName);
        try (OutputStream out = new FileOutputStream(file, append)) {
            out.write(data);
            return file;
        } catch (Exception e) {
            LogUtil.loge("write " + file + " failed: " + e.getMessage());
            return null;
        }
    }
}
