package com.evrovan.teemo.log.util;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class StorageUtils {

    private static boolean externalStorageReady = false;

    /**
     * Check whether external storage is mounted. Once it has been seen mounted,
     * the result is cached.
     *
     * @return Returns true if external storage is available.
     */
    public static boolean isExternalStorageAvailable() {
        // The flag only ever goes from false to true, so after one mounted result this returns
        // true without querying the storage state again.
        if(externalStorageReady)
            return true;
        if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            return false;
        }else{
            externalStorageReady = true;
            return true;
        }
    }

    /**
     * Get available size of external storage.
     *
     * @return Returns available size of external storage. 0 if external storage is not available
     */
    public static long getAvailableExternalSize() {
        if(isExternalStorageAvailable()){
            try {
                File path = Environment.getExternalStorageDirectory();
                StatFs stat = new StatFs(path.getPath());
                long blockSize = stat.getBlockSize();
                long availableBlocks = stat.getAvailableBlocks();
                // Both factors are long, so the product cannot overflow int: 4096-byte blocks
                // times 1,000,000 blocks gives 4,096,000,000.
                return availableBlocks * blockSize;

            } catch (IllegalArgumentException e) {
                return 0;
            }
        }
        return 0;
    }

    /**
     * Sums file lengths recursively. A directory that cannot be listed gives a null array, and the
     * exception is caught, so it adds 0 and the sum so far is kept.
     */
    public static long getDirectorySize(File dir) {
        long dirSize = 0;
        try {
            File[] files = dir.listFiles();
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    dirSize += getDirectorySize(files[i]);
                } else {
                    dirSize += files[i].length();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dirSize;
    }
}
