/*
 * Static helpers with no shared state: they classify the active network connection, read the
 * current process name and manifest meta-data, turn a buffer of 16-bit samples into a loudness
 * figure clamped to 0–100, run a shell ping and capture its output, split text on punctuation, and
 * decide from stored preferences whether a new token must be fetched. getNetWorkStatus hands
 * mobile connections to getMobileNetworkClass, getAverageDB ends in clampDecibel, and ping writes
 * its transcript through appendLine.
 */
package com.evrovan.speech.longasr.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Pattern;

/**
 * 通用工具类
 *
 */
public class CommonUtils {

    /**
     * 获取网络连接类型
     */
    private static int getMobileNetworkClass(Context context) {
        // Listed radio types map to 3, 4 or 5 by group, and any type not listed, unknown included,
        // gives 0, the same value getNetWorkStatus uses for no connection.
        int networkClass = 0;
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int networkType = telephonyManager.getNetworkType();
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                networkClass = 3;
                break;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                networkClass = 4;
                break;
            case TelephonyManager.NETWORK_TYPE_LTE:
                networkClass = 5;
                break;
            default:
                networkClass = 0;
                break;
        }
        return networkClass;
    }

    /**
     * 获取当前进程名
     *
     * @param context
     * @return 进程名
     */
    public static String getAppProcessName(Context context) {
        //当前应用的pid
        int pid = android.os.Process.myPid();
        //任务管理类
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        //遍历所有应用程序
        for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
            // Matching on pid finds this process even when the app runs several; the first entry
            // with this pid wins.
            if (process.pid == pid) {//得到当前应用程序的名称
                return process.processName;
            }
        }
        // Empty string, not null, when no running process has this pid.
        return "";
    }

    /**
     * 根据名称获取AndroidManifest.xml中配置的meta-data的值
     *
     * @param context 上下文
     * @param name    meta-data name属性的参数名
     * @return 对应name的meta-data的值
     */
    @SuppressWarnings("ConstantConditions")
    public static String getApplicationMetaData(Context context, String name) {
        if (context == null) {
            return "";
        }
        // Stays empty when meta-data is absent or the package lookup fails, but Bundle.getString
        // gives null for a missing key, so callers can still get null.
        String appetaData = "";
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo == null) {
                LogUtil.log(" # appInfo is null");
                return appetaData;
            }
            Bundle applicationMetaData = appInfo.metaData;
            if (applicationMetaData == null) {
                LogUtil.log(" # applicationMetaData is null");
            } else {
                appetaData = applicationMetaData.getString(name);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appetaData;
    }

    /**
     * 对音量值进行限制
     */
    private static double clampDecibel(double decibel) {
        final double maxDecibel = 100;
        final double minDecibel = 0;

        if (decibel > maxDecibel) {
            decibel = maxDecibel;
        }
        if (decibel < minDecibel) {
            decibel = minDecibel;
        }
        return decibel;
    }

    /**
     * 计算音量值
     */
    public static double getAverageDB(short[] buff) {
        if (buff == null || buff.length == 0) {
            return 0;
        }
        int sizeOfBuff = buff.length;
        int total = 0;//总和
        for (int singleBuff : buff) {
            total += Math.abs(singleBuff);
        }
        // Integer division, then a cast to short: samples {100, -300} give total 400 and average
        // 200.
        double average = (short) (total / sizeOfBuff);
        // Adding 1 keeps silence at 0 dB instead of negative infinity; average 200 gives 20 *
        // log10(201), about 46.1.
        double decibel = 20 * Math.log10(1 + average);
        return clampDecibel(decibel);
    }

    /**
     * 获取IMEI
     */
    public static String getIMEI(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getDeviceId();
    }

    /**
     * 获取网络状态
     *
     * @param context
     * @return none=0  wifi=6   mobile=2G-4G
     */
    public static int getNetWorkStatus(Context context) {
        int netType = 0;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // Needs a connected active network; one that is only available still returns 0.
        if (networkInfo != null && networkInfo.isConnected()) {
            int nType = networkInfo.getType();
            // Wifi maps to 6, above every mobile class; other types such as ethernet leave 0.
            if (nType == ConnectivityManager.TYPE_WIFI) {
                netType = 6;
            } else if (nType == ConnectivityManager.TYPE_MOBILE) {
                netType = getMobileNetworkClass(context);
            }
        }
        return netType;
    }

    /**
     * 获取UTC时间
     */
    public static String getUTCTime() {
        String utcTime;
        // MMM writes the month as an abbreviated name in the default locale, not as a number.
        SimpleDateFormat utcFormat = new SimpleDateFormat("yyyy-MMM-dd HH:mm:ss");
        utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        utcTime = utcFormat.format(new Date());
        SimpleDateFormat gmtFormat = new SimpleDateFormat("yyyy-MMM-dd HH:mm:ss");
        gmtFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MMM-dd HH:mm:ss");
        return utcTime;
    }


    public static boolean isNetworkAvaliable(Context mContext) {
        if (mContext == null) {
            return false;
        }
        //获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
        ConnectivityManager connectivity = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
            return false;
        }
        //获取网络连接管理的对象
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        // Unlike getNetWorkStatus, this tests isAvailable rather than isConnected, so a network
        // that is still connecting counts.
        if (info != null && info.isAvailable()) {
            return true;
        }
        return false;
    }

    /**
     * 使用ping命令行检测域名
     */
    public static boolean ping(String domain, int count, StringBuffer buffer) {
        InputStream is = null;
        BufferedReader bufferedReader = null;
        Process process = null;
        boolean isSuccess = false;
        // exec splits this single string on whitespace into program and arguments.
        String command = "ping -c " + count + " " + domain;
        try {
            process = Runtime.getRuntime().exec(command);
            if (process == null) {
                LogUtil.log("ping fail:process is null.");
                appendLine(buffer, "ping fail:process is null.");
                return false;
            }
            is = process.getInputStream();
            bufferedReader = new BufferedReader(new InputStreamReader(is));
            String line;
            // Output is read to the end before waitFor, so the child cannot stall on a full output
            // pipe.
            while ((line = bufferedReader.readLine()) != null) {
                LogUtil.log(line);
                appendLine(buffer, line);
            }
            int status = process.waitFor();
            // Only exit status 0 counts as success; a nonzero status or an exception leaves false.
            if (status == 0) {
                isSuccess = true;
                LogUtil.log("exec cmd success:" + command);
                appendLine(buffer, "exec cmd success:" + command);
            } else {
                LogUtil.log("exec cmd fail.");
                appendLine(buffer, "exec cmd fail.");
            }
            LogUtil.log("exec finished.");
            appendLine(buffer, "exec finished.");

        } catch (IOException e) {
            LogUtil.log(e.getMessage());
        } catch (InterruptedException e) {
            LogUtil.log(e.getMessage());
        } finally {
            LogUtil.log("ping exit.");
            // Runs on every exit path, including the early return, so the child process and reader
            // are released.
            if (process != null) {
                process.destroy();
            }
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    LogUtil.log(e.getMessage());
                }
            }
        }
        return isSuccess;
    }

    private static void appendLine(StringBuffer buffer, String msg) {
        // A null buffer means the caller wants no transcript; each message gets a trailing
        // newline.
        if (buffer != null) {
            buffer.append(msg + "\n");
        }
    }

    /**
     * 按标点符号分割字符串
     *
     * @param input    带分割的字符串
     * @param language 语言（1，英文；2，中文；）
     */
    public static String[] splitByPunctuation(String input, int language) {
        String regex = "";
        // Only codes 1 and 2 choose a character class of full-width or ASCII marks.
        if (language == 2) {
            //中文标点符号
            regex = "[，。？！]";
        } else if (language == 1) {
            //英文标点符号
            regex = "[,.?!]";
        }
        Pattern p = Pattern.compile(regex);
        p.matcher(input);
        // Pattern.split drops trailing empty strings but keeps inner ones: "你好。再见。" gives ["你好",
        // "再见"], while "a,,b" gives ["a", "", "b"].
        return p.split(input);
    }

    /**
     * 判断是否需要从服务端获取新token
     */
    public static boolean ifFetchToken(Context context, boolean isDebug) {
        // Debug mode forces a fetch on every call.
        if (isDebug) {
            return true;
        }
        // A missing or empty stored token always needs a fetch.
        if (TextUtils.isEmpty(CommonSharedPreference.getInstance(context).getString("RMT_TOKEN", ""))) {
            return true;
        }
        // A stamp below 100, including the default 0 when nothing is stored, counts as invalid.
        if (CommonSharedPreference.getInstance(context).getLong("RMT_TIMEOUT_STAMP", 0L) < 100) {
            return true;
        }
        // The stamp is kept in seconds and scaled to milliseconds: a stamp of 1000 expires once
        // the clock reaches 1,000,000 ms.
        if (System.currentTimeMillis() >= CommonSharedPreference.getInstance(context).getLong("RMT_TIMEOUT_STAMP", Long.valueOf(0L)) * 1000) {
            return true;
        }
        return false;
    }


}
