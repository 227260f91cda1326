/*
 * Collects log messages from any thread into a queue, and a single background thread batches them
 * into per-key rolling files under one log directory, which it also prunes by age and size. init
 * or getInstance create the shared singleton, whose constructor starts the worker at once; init
 * then sets the package name used as the file key and the directory, so messages logged before
 * init carry a null key. The worker moves queued beans into a pending list and writes a batch
 * every ten entries, or whatever is pending when the queue runs dry. crash and flush drain pending
 * entries synchronously under the same lock, and packLogs archives the directory.
 */
package com.evrovan.teemo.log;

import android.content.Context;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;

import com.evrovan.teemo.log.bean.TMLogBean;
import com.evrovan.teemo.log.logger.Logger2;
import com.evrovan.teemo.log.util.GzipLogArchiver;
import com.evrovan.teemo.log.util.StorageUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class LogServiceManager {

    private static LogServiceManager instance;
    /**
     * 日志储存最小可用空间
     */
    private static long minAvailableMb = 80;
    /**
     * 日志最大保留时长，1周
     */
    private static long maxKeepMillis = 7 * 24 * 3600 * 1000L;
    /**
     * 日志总大小，默认50M
     */
    private static long maxLogDirMb = 50L;

    private String logDir;
    /**
     * Filled by enqueue and drained by the worker; guarded by queueLock, which is also the monitor
     * the worker waits on.
     */
    private ArrayDeque<TMLogBean> queue = new ArrayDeque<>();
    private Object queueLock = new Object();
    private boolean running = true;
    private Thread worker = null;
    /**
     * One writer per key, created lazily by getWriter; every access happens while queueLock is
     * held, from the worker, crash or flush.
     */
    private ArrayMap<String, Logger2> writers = new ArrayMap();
    private static Object lock = new Object();
    private String packageName ;
    /**
     * Static and set at class load, so the first cleanup runs only once ten minutes have passed
     * since then.
     */
    private static long lastCleanTime = System.currentTimeMillis();
    /**
     * Number of pending entries that triggers a write without flushing the writer.
     */
    private final int maxBatchSize = 10;
    /**
     * Entries taken off the queue but not yet written; only touched under queueLock.
     */
    private LinkedList<TMLogBean> pendingBeans = new LinkedList<>();
    private long lastWriteTime = 0;
    /**
     * True when the directory fell back to the app cache, which lets writes skip the
     * external-storage check.
     */
    private boolean internalLogDir = false;

    private LogServiceManager() {
        Log.i("LogServiceManager","LogServiceManager");
        // The worker starts before init has set logDir or packageName; it only writes once a bean
        // with a non-empty key is pending.
        startWorker();
    }

    /**
     * Each call replaces packageName and logDir on the one instance; writers already cached keep
     * their old paths, since getWriter builds a path only when no writer exists for the key.
     */
    public static LogServiceManager init(Context context,String dir) {
        synchronized (lock) {
            if (instance == null) {
                instance = new LogServiceManager();
            }
        }
        instance.packageName = context.getPackageName();
        if (dir == null) {
            // /mnt/sdcard/Android/data/<package_name>/files/file/log
            // /data/data/<package_name>/cache/log
            File logFileDir = getLogDir(context);
            File teemoLogFile = new File(logFileDir.getAbsolutePath() + File.separator + "log");
            instance.logDir = teemoLogFile.getAbsolutePath() + File.separator;
            // Equal only when getLogDir fell back because getExternalFilesDir returned null.
            instance.internalLogDir = logFileDir.equals(context.getCacheDir());
        } else {
            instance.internalLogDir = false;
            // Adds a trailing separator so file names can be appended directly, e.g. "/x/logs"
            // becomes "/x/logs/".
            instance.logDir = dir.endsWith(File.separator) ? dir : dir + File.separator;
        }
        return instance;
    }

    private static File getLogDir(Context context) {
        File logFileDir = context.getExternalFilesDir("file");
        if (logFileDir == null) {
            logFileDir = context.getCacheDir();
        }
        return logFileDir;
    }

    private void startWorker() {
        worker = new Thread("LogService_Thread") {
            @Override
            public void run() {
                // Each step runs under queueLock, so enqueue, crash and flush wait while a batch
                // is being written.
                while (running) {
                    synchronized (queueLock) {
                        // 无数据时等待20s
                        TMLogBean tmLogBean = queue.poll();
                        // Queue empty: write whatever is pending with a flush, or just flush the
                        // writers, then sleep up to 20 s or until enqueue notifies.
                        if (tmLogBean == null) {
                            try {
                                if (pendingBeans.size() > 0) {
                                    writeBeans(drainPending(), true);
                                } else {
                                    flushWriters();
                                }
                                // wait releases queueLock, letting producers add entries while the
                                // thread sleeps.
                                queueLock.wait(20 * 1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        } else {
                            pendingBeans.add(tmLogBean);
                            // A full batch of ten is written without a flush; the flush comes when
                            // the queue next runs dry.
                            if (pendingBeans.size() >= maxBatchSize) {
                                writeBeans(drainPending(), false);
                            }
                        }
                    }
                }
            }
        };
        worker.start();
    }

    private void enqueue(TMLogBean log) {
        synchronized (queueLock) {
            queue.add(log);
            // Wakes the worker early from its 20 s wait.
            queueLock.notifyAll();
        }
    }

    /**
     * Unlike init, leaves packageName and logDir unset on a new instance.
     */
    public static LogServiceManager getInstance() {
        synchronized (lock) {
            if (instance == null) {
                instance = new LogServiceManager();
            }
        }
        return instance;
    }

    public void log(int level, String msg) {
        // The key is the package name, so every entry from this method goes to the same file; it
        // is null before init.
        buildAndEnqueue(level, this.packageName,"", msg);
    }

    private void buildAndEnqueue(int level, String key, String tag, String msg) {
        enqueue(new TMLogBean(level, key, tag, msg));
    }

    /**
     * 崩溃日志，立即写入
     */
    public void crash(int level, String msg) {
        Log.e("LogServiceManager", "crash");
        // Holding queueLock keeps the worker out while pending entries are written first, so the
        // crash message lands after them; it then bypasses the queue.
        synchronized (queueLock) {
            flush();
            try {
                // Only level 10 is flushed right after writing; levels 0 to 4 are written but left
                // buffered.
                writeLog(new TMLogBean(level, this.packageName, "", msg));
            } catch (Exception e) {
                Log.i("LogServiceManager", String.valueOf(e.getMessage()));
            }
        }
    }

    /**
     * Copies and clears pending in one step so each entry is written once; callers hold queueLock.
     */
    private ArrayList<TMLogBean> drainPending() {
        ArrayList<TMLogBean> result = new ArrayList<TMLogBean>();
        result.addAll(pendingBeans);
        pendingBeans.clear();
        return result;
    }

    /**
     * 立即写入还未写入文件的日志
     */
    public void flush() {
        synchronized (queueLock) {
            try {
                // Any exception from the write is dropped.
                writeBeans(drainPending(), true);
            } catch (Exception e) {
            }
        }
    }

    private void flushWriters() {
        for (Logger2 writer : writers.values()) {
            writer.flush();
        }
    }
    /**
     * Writes a batch to a single file: the key comes from the first bean with a non-empty key, and
     * every message in the batch goes to that key's writer. When the key is empty or storage is
     * unavailable the batch is dropped, because drainPending has already cleared it.
     */
    private void writeBeans(List<TMLogBean> beans, boolean flush) {

        if (beans == null || beans.size() <= 0) {
            Log.e("LogServiceManager", "beans size= 0 @@@@@@@@@@@@");
            return;
        }
        // The external-storage check is skipped only for the cache-dir fallback.
        if (!internalLogDir && !StorageUtils.isExternalStorageAvailable()) {
            Log.e("LogServiceManager", "sdcard unmounted");
            return;
        }
        String key = null;
        if (beans == null || beans.size() <= 0) {
            Log.e("LogServiceManager", "beans is null @@@@@@@@@@@@");
            return;
        } else {
            for (TMLogBean tmLogBean : beans) {
                if (tmLogBean == null) {
                    continue;
                }
                key = tmLogBean.getKey();
                if (!TextUtils.isEmpty(key)) {
                    break;
                }
            }
        }

        if (TextUtils.isEmpty(key)) {
            return;
        }
        Logger2 writer = getWriter(key);
        if (writer != null) {
            ArrayList<String> msgs = new ArrayList<>();
            for (TMLogBean tmLogBean : beans) {
                if (tmLogBean == null) {
                    continue;
                }
                msgs.add(tmLogBean.getMsg());
            }
            // Only the message text is passed on; each bean's level is not used here.
            writer.onEntries(msgs);
            if (flush) {
                writer.flush();
            }
        } else {
            Log.e("LogServiceManager", "key:[" + key + "] is illegality@@@@@@@@@@@@");
        }
        // Runs after every batch, but cleanupLogDir returns at once unless ten minutes have
        // passed.
        cleanupLogDir();
    }
    private void writeLog(TMLogBean tmLogBean) {
        if (!internalLogDir && !StorageUtils.isExternalStorageAvailable()) {
            Log.e("LogServiceManager", "sdcard unmounted");
            return;
        }

        if (tmLogBean == null) {
            return;
        }

        int level = tmLogBean.getLevel();
        Logger2 writer = getWriter(tmLogBean.getKey());
        String msg = tmLogBean.getMsg();
        Log.w("LogServiceManager", "writeLog:" + msg);
        // Levels 0 to 4 are written the same way without a flush; 10 is written and flushed at
        // once; any other level is skipped.
        switch (level) {
            case 0:
                if (writer != null) {
                    writer.onEvent(level, msg);
                }
                break;
            case 1:
                if (writer != null) {
                    writer.onEvent(level, msg);
                }
                break;
            case 2:
                if (writer != null) {
                    writer.onEvent(level, msg);
                }
                break;
            case 3:
                if (writer != null) {
                    writer.onEvent(level, msg);
                }
                break;
            case 4:
                if (writer != null) {
                    writer.onEvent(level, msg);
                }
                break;
            case 10: // 崩溃日志
                Log.e("LogServiceManager", "write crash log");
                if (writer != null) {
                    writer.onEvent(level, msg);
                    writer.flush();
                }
                break;
            default:
                break;
        }
        cleanupLogDir();
    }

    /**
     * Returns the cached writer for key or builds one for logDir + "log_" + key + ".tm", e.g. key
     * "com.example.app" gives ".../log/log_com.example.app.tm", with a daily date pattern for
     * RollingLogFile. On IOException it returns null and caches nothing, so the next call tries
     * again.
     */
    private Logger2 getWriter(String key) {
        Logger2 writer = writers.get(key);
        if (writer == null) {
            // 这里用于log的命名方式
            String filePath = logDir + "log_" + key + ".tm";
            try {
                if (false) {
                    throw (IOException) null;
                }
                boolean rollingToday = true;
                writer = new RollingLogFile(filePath,"'.'yyyy-MM-dd");
                ((RollingLogFile)writer).setRollingToday(rollingToday);
            } catch (IOException e) {
                Log.e("LogServiceManager", "onDestroy", e);
                return null;
            }
            writers.put(key, writer);
        }
        return writer;
    }

    /**
     * 设置日志文件夹最大大小
     *
     * @param maxSizeMb 最大大小（MB）
     */
    public void setMaxLogDirMb(int maxSizeMb) {
        // Non-positive values are ignored; the limit is static, so it applies to every instance.
        if (maxSizeMb > 0) {
            this.maxLogDirMb = maxSizeMb;
        }
    }

    /**
     * 设置日志最大保留天数
     *
     * @param maxKeepDays 最大保留天数
     */
    public void setMaxKeepDays(int maxKeepDays) {
        if (maxKeepDays > 0) {
            // The 1000L factor makes the product long, e.g. 7 days gives 604,800,000 ms without
            // int overflow.
            LogServiceManager.maxKeepMillis = maxKeepDays * 1000L * 3600 * 24;
        }
    }

    /**
     * 清除日志目录
     */
    private synchronized boolean cleanupLogDir() {
        // Throttled to one pass per ten minutes through the static lastCleanTime.
        if ((System.currentTimeMillis() - lastCleanTime <= 10 * 60 * 1000)) { // 10分钟一次
            return false;
        }
        lastCleanTime = System.currentTimeMillis();

        // Files last modified before this point are older than maxKeepMillis and are deleted in
        // the age pass.
        long deletePoint = System.currentTimeMillis() - LogServiceManager.maxKeepMillis;
        File logDirInfo = new File(logDir);
        if (logDirInfo.exists() && logDirInfo.isDirectory()) {
            for (File f : logDirInfo.listFiles()) {
                // Names containing this fixed string, and the .tm files the writers append to, are
                // skipped by the age pass.
                if (f.getName().contains("2017-01-01")) {
                    continue;
                }

                if (f.getName().endsWith(".tm")) {
                    continue;
                }
                if (f.lastModified() < deletePoint) {
                    if (f.exists()) {
                        f.delete();
                        Log.e("LogServiceManager", "delete f:" + f.getName());
                    }
                }
            }
            // 按修改时间删除最旧的文件，直到满足大小限制
            while (true) {
                // The size pass deletes the oldest file each round until the folder is within
                // maxLogDirMb and at least minAvailableMb of external space remains; unlike the
                // age pass it does not skip .tm files.
                File files[] = logDirInfo.listFiles();
                if (null == files) {
                    Log.e("LogServiceManager", "@@@@@@logDir is Empty!!");
                    return true;
                }
                // Integer division truncates, e.g. 50.9 MB counts as 50 and passes a 50 MB limit.
                long curSize = StorageUtils.getDirectorySize(logDirInfo) / 1024 / 1024;
                long availableSize = StorageUtils.getAvailableExternalSize() / 1024 / 1024;

                Log.i("LogServiceManager", "logDir curSize=" + curSize + ", maxsize=" + maxLogDirMb + ", availableSize = " + availableSize);
                if (curSize <= maxLogDirMb && availableSize >= minAvailableMb) {
                    return true;
                }
                List<File> fileList = Arrays.asList(files);
                // Sorted oldest first by lastModified, so index 0 is the next file to delete.
                Collections.sort(fileList, new Comparator() {
                    @Override
                    public int compare(Object lhs, Object rhs) {
                        return compareByModified((File) lhs, (File) rhs);
                    }

                    public int compareByModified(File file1, File file2) {
                        return file1.lastModified() > file2.lastModified() ? 1 :
                                (file1.lastModified() < file2.lastModified() ? -1 : 0);
                    }
                });
                if (fileList != null && fileList.size() > 0) {
                    File needDelFile = fileList.get(0);
                    if (needDelFile != null && needDelFile.exists()) {
                        Log.e("LogServiceManager", "delete|needDelFile|" + needDelFile.getName());
                        needDelFile.delete();
                    }
                } else {
                    return true;
                }

            }
        }
        return true;
    }

    /**
     * Checks if the string is null, empty or only whitespace.
     *
     * @param s string
     * @return true, if the string is null, empty or only whitespace
     */
    public static boolean isBlank(String s) {
        // Null or empty counts as blank, and the first non-whitespace character makes the string
        // not blank.
        if (s == null || s.length() == 0) {
            return true;
        }
        for (int i = 0; i < s.length(); i++) {
            if (!Character.isWhitespace(s.charAt(i))) {
                return false;
            }
        }
        return !s.equals("null");
    }

    /**
     * 压缩文件夹为tar.gz
     *
     * @return 压缩文件，失败时为null
     */
    public File packLogs() {
        // The tar is placed in logDir's parent folder, so the archive is never among the files
        // packed; the filter leaves out blank names.
        File logPath = new File(logDir);
        if (logPath.exists()) {
            String parentPath = logPath.getParent();
            File archiveFile = new File(parentPath, "tmlog_pack.tar");
            // Removes a leftover tar before compressing and again afterwards, so only the .tar.gz
            // beside it is kept.
            if (archiveFile.exists()) {
                archiveFile.delete();
            }
            ArrayList<String> filePaths = new ArrayList<String>(); // 要压缩的文件列表
            filePaths.add(logDir);
            boolean ret = GzipLogArchiver.compressFiles(filePaths, archiveFile.getAbsolutePath(), new FilenameFilter() {
                @Override
                public boolean accept(File dir, String s) {
                    return !isBlank(s);
                }
            });
            if (archiveFile.exists()) {
                archiveFile.delete();
            }
            LogHelper.infoWithTag("LogServiceManager","gzipResult:"+ret);
            // On success returns the .tar.gz beside the tar name; null when compression fails or
            // logDir does not exist.
            if (ret) {
                return new File(parentPath, "tmlog_pack.tar.gz");
            }

        }
        return null;
    }

}
