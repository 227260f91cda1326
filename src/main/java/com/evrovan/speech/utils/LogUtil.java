package com.evrovan.speech.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.evrovan.speech.longasr.util.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;
import java.util.TimeZone;

/**
 * To work with Log.
 */
public class LogUtil {
    private static final String tag = "SogouSpeech";
    private static boolean debug = false;
    private static String filter = "-->";
    private static boolean isSave = false;
    private static String timeLength = "";
    /**
     * Number of leading characters of the "yyyy-MMM-dd HH:mm:ss" stamp used as the log file name.
     * 11 keeps "yyyy-MMM-dd" (4+1+3+1+2 with a three-letter month), and 14 adds " HH", giving one
     * file per day or per hour.
     */
    private static int length = 11;
    /**
     * Created up front but not started. It starts only in setIsSave(true), so nothing reaches a
     * file before that call.
     */
    private static ProcessThread thread = new ProcessThread();
    public static final String TIME_DAY = "TIME_DAY";
    public static final String TIME_HOUR = "TIME_HOUR";
    private static final String FILE_PREFIX = "trsdk";
    private static final String FILE_FORMAT = ".log";

    /**
     * Log a message at the DEBUG level.
     *
     * @param message The message you would like logged.
     */
    public static void log(String message) {
        // Null or empty messages are dropped before reaching logcat or the file.
        if (TextUtils.isEmpty(message)) {
            return;
        }
        if (debug) {
            Log.d(tag, filter + message);
        }
        try {
            if (isSave) {
                sendToThread(message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Log a message at the ERROR level.
     *
     * @param message The message you would like logged.
     */
    public static void loge(String message) {
        if (TextUtils.isEmpty(message)) {
            return;
        }
        if (debug) {
            Log.e(tag, filter + message);
        }
        try {
            if (isSave) {
                if (isSave) {
                    sendToThread(message);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Log a message at the WARN level.
     *
     * @param message The message you would like logged.
     */
    public static void logw(String message) {
        if (TextUtils.isEmpty(message)) {
            return;
        }
        if (debug) {
            Log.w(tag, filter + message);
        }
        try {
            if (isSave) {
                sendToThread(message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Log a message at the DEBUG level.
     *
     * @param tag     Used to identify the source of a log message.
     * @param message The message you would like logged.
     */
    public static void log(String tag, String message) {
        if (TextUtils.isEmpty(message)) {
            return;
        }
        if (debug) {
            Log.d(tag, filter + message);
        }
        if (isSave) {
            sendToThread(message);
        }
    }

    /**
     * Log a message at the ERROR level.
     *
     * @param tag     Used to identify the source of a log message.
     * @param message The message you would like logged.
     */
    public static void loge(String tag, String message) {
        if (TextUtils.isEmpty(message)) {
            return;
        }
        if (debug) {
            Log.e(tag, filter + message);
        }
        try {
            if (isSave) {
                sendToThread(message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Log a message at the WARN level.
     *
     * @param tag     Used to identify the source of a log message.
     * @param message The message you would like logged.
     */
    public static void logw(String tag, String message) {
        if (TextUtils.isEmpty(message)) {
            return;
        }
        if (debug) {
            Log.w(tag, filter + message);
        }
        try {
            if (isSave) {
                sendToThread(message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Check for logging state.
     *
     * @return
     */
    public static boolean isDebug() {
        return debug;
    }

    /**
     * Return a extra string for filtering log by logcat.
     *
     * @return
     */
    public static String getFilter() {
        return filter;
    }

    /**
     * Set logging state
     *
     * @param pDebug The state of logging, true [debug] and false [release].
     */
    public static void setDebug(boolean pDebug) {
        debug = pDebug;
    }

    /**
     * Set a extra string for filtering log by logcat.
     *
     * @param pFilter The extra string for filtering log by logcat.
     */
    public static void setFilter(String pFilter) {
        filter = pFilter;
    }

    /**
     * Check save log state
     *
     * @return
     */
    public static boolean isSave() {
        return isSave;
    }

    /**
     * Set save log state
     *
     * @param pIsSave The state of save log.
     */
    public static void setIsSave(boolean pIsSave) {
        isSave = pIsSave;
        if (isSave) {
            if (thread == null) {
                thread = new ProcessThread();
            }
            // a thread may only be started once
            if (thread.getState() == Thread.State.NEW) {
                thread.start();
            }
        }
    }

    /**
     * get timelength(hour/day)
     *
     * @return
     */
    public static String getTimeLength() {
        return timeLength;
    }

    /**
     * set timelength (hour/day)
     *
     * @param pTimeLength
     */
    public static void setTimeLength(String pTimeLength) {
        timeLength = pTimeLength;

        // Any value other than TIME_HOUR, including TIME_DAY and null, selects daily files.
        if (TextUtils.equals(timeLength, TIME_HOUR)) {
            length = 14;
        } else {
            length = 11;
        }
    }

    /**
     * LocalLog save
     *
     * @param tag
     * @param path
     * @param filePath
     * @param filter
     * @param entry
     */
    public static void printFile(String tag, String path, @Nullable String filePath, String filter, String entry) {
        File folder = new File(path);
        if (!folder.exists()) {
            try {
                FileUtils.createDirInSDCard(path);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // A null filePath falls back to a generated name, so each such call may write to a new
        // file.
        boolean success = save(folder, filePath == null ? getFileName() : filePath, entry);
        if (!success) {
            Log.e(tag, filter + "save log fails !");
        }
    }

    /**
     * Save log
     *
     * @param folder
     * @param fileName
     * @param entry
     * @return
     */
    private static boolean save(File folder, @NonNull String fileName, String entry) {
        // Opened in append mode so that entries from the same day or hour accumulate in one file.
        File file = new File(folder, fileName);
        OutputStream fos = null;
        try {
            fos = new FileOutputStream(file, true);
            OutputStreamWriter osw = new OutputStreamWriter(fos, "UTF-8");
            osw.write(entry + "\n");
            osw.flush();// 写入
            // The writer buffers encoded text. It has to be flushed before the underlying stream
            // is closed, or the entry is lost.
            fos.close();
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    private static String getFileName() {
        Random rd = new Random();
        StringBuilder sb = new StringBuilder(FILE_PREFIX);
        // Takes the current millis plus 0..9999 and cuts off the first four digits. A 13-digit
        // value leaves 9 digits, giving "trsdk" + 9 digits + ".log".
        sb.append(Long.toString(System.currentTimeMillis() + rd.nextInt(10000)).substring(4)).append(FILE_FORMAT);
        return sb.toString();
    }

    private static void sendToThread(String msg) {
        if (thread == null) {
            thread = new ProcessThread();
            thread.start();
        }
        // The handler exists only after run() has executed on the new thread. Messages arriving
        // earlier are dropped, not queued.
        if (thread.getLocalHandler() == null) {
            return;
        }
        // what = 1 is the only code handleLocalMessage acts on.
        thread.getLocalHandler().obtainMessage(1, msg).sendToTarget();
    }

    private static void saveLog(String msg) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MMM-dd HH:mm:ss");
        // UTC keeps file names and stamps independent of the device time zone.
        TimeZone zone = TimeZone.getTimeZone("UTC");
        Date data = new Date();
        formatter.setTimeZone(zone);
        // The file name is the stamp cut to length plus ".log", while the entry itself carries the
        // full stamp.
        LogUtil.printFile(LogUtil.tag, AppConstant.Path.localLogFilesPath, formatter.format(data).substring(0, length) + ".log",
                "hahahah-->", formatter.format(data) + "-->" + msg);
    }

    /**
     * Save the last n lines of Log
     *
     * @param pLines The number of lines, you would like to save.
     */
    public static void saveLog(int pLines) {
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MMM-dd HH:mm:ss");
            TimeZone zone = TimeZone.getTimeZone("UTC");
            Date data = new Date();
            formatter.setTimeZone(zone);
            File localLogFilesPath = new File(AppConstant.Path.localLogFilesPath);
            if (!localLogFilesPath.exists()) {
                try {
                    FileUtils.createDirInSDCard(AppConstant.Path.localLogFilesPath);
                } catch (Exception e) {
                    Log.e(tag, "create log filefolder fails !");
                    e.printStackTrace();
                }
            }
            // logcat -t dumps the last pLines lines and exits, and -f writes them to the file. The
            // folder path is joined to the name with no separator, so it must end with one.
            Runtime.getRuntime().exec("logcat  -t " + pLines + " -f " + AppConstant.Path.localLogFilesPath
                    + formatter.format(data).substring(0, length) + "all.log");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Looper thread that writes queued log entries to file.
     */
    static class ProcessThread extends Thread {
        private volatile Handler mLocalHandler;

        @Override
        public void run() {
            // Looper.prepare() must come before creating the Handler on this thread. loop() then
            // blocks for the life of the thread, handling entries one at a time in arrival order.
            Looper.prepare();
            mLocalHandler = new Handler(Looper.myLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    handleLocalMessage(msg);
                }
            };
            Looper.loop();
        }

        /**
         * Return the handler of this thread.
         *
         * @return
         */
        public Handler getLocalHandler() {
            return mLocalHandler;
        }

        /**
         * handle message
         *
         * @param msg
         */
        private void handleLocalMessage(Message msg) {
            // Only what == 1 carries a log entry, and null payloads are ignored.
            if (msg.what == 1) {
                if (msg.obj == null) {
                    return;
                }
                if (debug) {
                    Log.e("xq", "msg.obj.toString()  " + msg.obj.toString());
                }
                saveLog(msg.obj.toString());
            }
        }
    }
}
