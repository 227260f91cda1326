/*
 * Bundles the files that a filter accepts in several folders into one archive, then gzips that
 * archive. compressFiles first collects the matching files from each folder. It then streams each
 * file as an entry through GzipEntryWriter into outfilename. Finally it copies that file through a
 * GZIPOutputStream into outfilename plus ".gz", leaving the intermediate archive on disk.
 */
package com.evrovan.teemo.log.util;

import com.evrovan.teemo.log.archive.ArchiveEntryInfo;
import com.evrovan.teemo.log.archive.GzipEntryWriter;
import com.evrovan.teemo.log.LogHelper;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.zip.GZIPOutputStream;

public class GzipLogArchiver {

    /**
     * Returns true only after both passes finish, and false when no folder yields a file or an I/O
     * error is caught. The streams are declared outside the try so the finally block can close
     * them whichever step fails.
     */
    public static boolean compressFiles(List<String> folderList, String outfilename, FilenameFilter filenameFilter) {
        // 文件个数
        List<File> fileList = new ArrayList<>();
        int length = 0;
        // 压缩后的文件名称
        String compressName = outfilename;

        // listFiles returns null for a folder that is missing or not a directory, and that folder
        // is skipped. A list of only missing folders therefore ends in the empty case below rather
        // than an exception.
        for (Iterator iter = folderList.iterator(); iter.hasNext(); ) {
            File folder = new File((String) iter.next());
            File[] fArray = folder.listFiles(filenameFilter);
            if (fArray == null)
                continue;

            fileList.addAll(Arrays.asList(fArray));
            length += fArray.length;
        }

        // 没有要压缩的文件
        if (length <= 0) {
            LogHelper.errorWithTag("GzipUtils", "length:" + length);
            return false;
        }

        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmm");
        Date curDate = new Date();
        formatter.format(curDate);
        byte[] buffer = new byte[1024];

        FileOutputStream strem = null;
        GzipEntryWriter gzipEntryWriter = null;
        FileInputStream fis = null;
        FileOutputStream gStream = null;
        GZIPOutputStream gZIPOutputStream = null;
        FileInputStream fInpStream = null;
        try {
            strem = new FileOutputStream(compressName);

            gzipEntryWriter = new GzipEntryWriter(strem);
            for (int i = 0; i < length; i++) {
                File file = fileList.get(i);
                String sourceFile = file.getAbsolutePath();
                fis = new FileInputStream(sourceFile);
                // 文件夹名字+文件名字
                ArchiveEntryInfo info = new ArchiveEntryInfo(file);
                // Entry names keep one folder level, so logs/app/x.log becomes "app/x.log".
                info.setName(file.getParentFile().getName() + "/" + file.getName());

                // Only this recorded size is copied. Reads are capped so the total never passes
                // it, and an early end of file breaks out, so a log still being appended to is cut
                // at this length.
                long remainingLen = file.length();
                info.setSize(remainingLen);
                gzipEntryWriter.putEntry(info);

                int count = 0;
                int onceWriteLen = 1024;

                while (remainingLen > 0) {
                    try {
                        if ((count = fis.read(buffer, 0, onceWriteLen)) != -1) {
                            gzipEntryWriter.write(buffer, 0, count);
                            remainingLen -= count;
                            // Below 1024 remaining bytes the read shrinks to the remainder. For
                            // example, 2500 bytes are read as 1024, 1024, then 452, which leaves 0
                            // and ends the loop.
                            if (remainingLen < 1024) {
                                onceWriteLen = (int) remainingLen;
                            }
                        } else {
                            break;
                        }
                    } catch (Exception e) {
                        LogHelper.errorWithTag("GzipUtils", "write error:" + e.getMessage());
                        throw new IOException("write error:" + e.getMessage(), e);
                    }
                }

                try {
                    gzipEntryWriter.closeEntry();
                } catch (Exception e) {
                    LogHelper.errorWithTag("GzipUtils", "write error:" + e.getMessage());
                    throw new IOException("write error:" + e.getMessage(), e);
                }

                fis.close();
            }
            // The writer is nulled so the finally block does not close it twice. strem is closed
            // before the archive is read back for gzipping.
            gzipEntryWriter.close();
            gzipEntryWriter = null;
            strem.close();
            gStream = new FileOutputStream(compressName + ".gz");
            gZIPOutputStream = new GZIPOutputStream(gStream);

            fInpStream = new FileInputStream(compressName);
            int read;
            while ((read = fInpStream.read(buffer)) != -1) {
                gZIPOutputStream.write(buffer, 0, read);
            }

            gZIPOutputStream.close();
            gStream.close();
            fInpStream.close();

            return true;
        } catch (FileNotFoundException e) {
            LogHelper.errorWithTagAndThrowable("GzipUtils", e.getMessage(), e);
        } catch (IOException e) {
            LogHelper.errorWithTagAndThrowable("GzipUtils", e.getMessage(), e);
            try {
                if (e.getMessage().contains("ENOSPC")) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    }).start();
                }
            } catch (Exception e1) {
                LogHelper.errorWithTagAndThrowable("GzipUtils", e1.getMessage(), e1);
            }
        } finally {
            // After success these streams are already closed, and closing them again does no harm.
            // After a failure, this releases whichever streams were left open.
            closeQuietly(fis);
            if (gzipEntryWriter != null) {
                try {
                    gzipEntryWriter.close();
                } catch (Exception e) {
                    LogHelper.errorWithTag("GzipUtils", "close error:" + e.getMessage());
                }
            }
            closeQuietly(strem);
            closeQuietly(fInpStream);
            closeQuietly(gZIPOutputStream);
            closeQuietly(gStream);
        }

        return false;
    }

    /**
     * Swallows the IOException from close so one failed close does not stop the rest of the
     * cleanup.
     */
    private static void closeQuietly(Closeable c) {
        if (c == null)
            return;
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }
}
