/*
 * Packs the app's logs into an archive and lets the user send it to WeChat or QQ. shareLogs shows
 * a spinner, then on a worker thread asks LogServiceManager to pack the logs, deletes older
 * archives in that folder and renames the new one with a timestamp. It then returns to the UI
 * thread to open a ShareDialog, where option 0 goes to shareToWeChat and option 1 to shareToQQ.
 * Both targets check the file and the installed package, build a file URI (or, from Android N, a
 * FileProvider content URI) and start an explicit send intent. The spinner, toast and dismiss
 * helpers all post to the UI thread and share one static spinner reference.
 */
package com.evrovan.teemo.log.share;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import com.evrovan.teemo.log.LogServiceManager;

import java.io.File;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ShareHelper {

    /**
     * Written and cleared only on the UI thread: showProgress sets it, and dismissProgress
     * dismisses and nulls it.
     */
    private static ProgressDialog progressDialog;

    /**
     * Sends the file to the share activity of com.tencent.mm. A missing activity, file or package
     * is reported through resultCallback. FileProvider problems end with a toast instead.
     */
    private static void shareToWeChat(Activity activity, File logFile, ResultCallback resultCallback) {
        if (activity == null) {
            if (resultCallback != null) {
                resultCallback.onError("参数错误");
            }
            return;
        }
        if (logFile == null || !logFile.exists()) {
            if (resultCallback != null) {
                resultCallback.onError("文件不存在");
            }
            return;
        }
        String pkg = "com.tencent.mm";
        boolean isInstalled = isPackageInstalled(activity, pkg);
        if (!isInstalled) {
            if (resultCallback != null) {
                resultCallback.onError("微信未安装");
            }
            return;
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        Uri fileUri = null;
        // From Android N a file URI handed to another app is refused, so a content URI has to come
        // from the app's own FileProvider.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            String authority = null;
            try {
                // The authority is read from this app's declared providers rather than fixed, so
                // any authority the manifest gives the provider works.
                PackageInfo packageInfo = activity.getPackageManager()
                        .getPackageInfo(activity.getPackageName(), PackageManager.GET_PROVIDERS);
                ProviderInfo[] providers = packageInfo.providers;
                // If the app declares no providers, this array is null. The exception that follows
                // is caught below, and the share ends with a toast.
                for (ProviderInfo provider : providers) {
                    // Matching is by the support-library class name, ignoring case. A provider
                    // declared under another class name leaves the authority empty and ends with
                    // the toast.
                    if (provider.name.equalsIgnoreCase("android.support.v4.content.FileProvider")) {
                        authority = provider.authority;
                        break;
                    }
                }
                if (TextUtils.isEmpty(authority)) {
                    showToast(activity, "AndroidManifest.xml文件中需要配置FileProvider");
                    return;
                }
                // getUriForFile is reached by reflection, so this class compiles without the
                // support library. The method is static, so the instance made here serves only as
                // the receiver for invoke.
                Class clazz = Class.forName("android.support.v4.content.FileProvider");
                Method methodGetUri = clazz.getMethod("getUriForFile", new Class[]{Context.class, String.class, File.class});
                Object obj = clazz.newInstance();
                fileUri = (Uri) methodGetUri.invoke(obj, activity, authority, logFile);
            } catch (Exception e) {
                e.printStackTrace();
                showToast(activity, "AndroidManifest.xml文件中需要配置FileProvider");
                return;
            }
            // Lets the receiving app read the content URI.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            fileUri = Uri.fromFile(logFile);
        }
        // The intent names WeChat's share activity directly, and the chooser still wraps it under
        // the title passed to createChooser.
        ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
        shareIntent.setComponent(cmp);
        shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
        // A wildcard type lets the target accept the gzip archive whatever its content type.
        shareIntent.setType("*/*");
        activity.startActivity(Intent.createChooser(shareIntent, "发送"));
    }

    /**
     * Same steps as shareToWeChat, with QQ's package and its JumpActivity as the target.
     */
    private static void shareToQQ(Activity activity, File logFile, ResultCallback resultCallback) {
        if (activity == null) {
            if (resultCallback != null) {
                resultCallback.onError("参数错误");
            }
            return;
        }
        if (logFile == null || !logFile.exists()) {
            if (resultCallback != null) {
                resultCallback.onError("文件不存在");
            }
            return;
        }
        String pkg = "com.tencent.mobileqq";
        boolean isInstalled = isPackageInstalled(activity, pkg);
        if (!isInstalled) {
            if (resultCallback != null) {
                resultCallback.onError("QQ未安装");
            }
            return;
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        Uri fileUri = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            String authority = null;
            try {
                PackageInfo packageInfo = activity.getPackageManager()
                        .getPackageInfo(activity.getPackageName(), PackageManager.GET_PROVIDERS);
                ProviderInfo[] providers = packageInfo.providers;
                // As in shareToWeChat, a null provider array throws here and ends with the
                // FileProvider toast.
                for (ProviderInfo provider : providers) {
                    if (provider.name.equalsIgnoreCase("android.support.v4.content.FileProvider")) {
                        authority = provider.authority;
                        break;
                    }
                }
                if (TextUtils.isEmpty(authority)) {
                    showToast(activity, "AndroidManifest.xml文件中需要配置FileProvider");
                    return;
                }
                Class clazz = Class.forName("android.support.v4.content.FileProvider");
                Method methodGetUri = clazz.getMethod("getUriForFile", new Class[]{Context.class, String.class, File.class});
                Object obj = clazz.newInstance();
                fileUri = (Uri) methodGetUri.invoke(obj, activity, authority, logFile);
            } catch (Exception e) {
                e.printStackTrace();
                showToast(activity, "AndroidManifest.xml文件中需要配置FileProvider");
                return;
            }
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            fileUri = Uri.fromFile(logFile);
        }
        ComponentName cmp = new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
        shareIntent.setComponent(cmp);
        shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
        shareIntent.setType("*/*");
        activity.startActivity(Intent.createChooser(shareIntent, "发送"));
    }

    /**
     * Answers by scanning every installed package name, ignoring case. An empty name, or a null or
     * empty package list, gives false.
     */
    private static boolean isPackageInstalled(Context ctx, String pkgName) {
        if (TextUtils.isEmpty(pkgName)) {
            return false;
        }
        List<PackageInfo> packageInfos = ctx.getPackageManager()
                .getInstalledPackages(0);
        if (packageInfos != null && packageInfos.size() > 0) {
            for (int i = 0; i < packageInfos.size(); i++) {
                String name = packageInfos.get(i).packageName;
                if (name.equalsIgnoreCase(pkgName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Entry point, which returns silently for a null or finishing activity. Packing and file work
     * run on a new thread, and the dialog is opened back on the UI thread.
     */
    public static void shareLogs(final Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        showProgress(activity, "正在压缩日志...");
        final String packageName = activity.getPackageName();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Packing runs off the UI thread. A null or absent result dismisses the spinner
                // and shows a toast instead of the dialog.
                File logFile = LogServiceManager.getInstance().packLogs();
                if (logFile == null || !logFile.exists()) {
                    dismissProgress(activity);
                    showToast(activity, "没有log信息");
                    return;
                }
                File logParentDir = logFile.getParentFile();
                // The archive prefix is the last segment of the package name: com.example.demo
                // gives demo. A name without dots is used whole, since lastIndexOf returns -1.
                String app = packageName.substring(packageName.lastIndexOf(".") + 1);
                File[] files = logParentDir.listFiles();
                // Earlier archives with that prefix and a tar.gz ending are deleted before the new
                // archive is renamed.
                for (File file : files) {
                    if (file.getName().startsWith(app) && file.getName().endsWith("tar.gz")) {
                        file.delete();
                    }
                }
                // The new name is the prefix, then _log_, then a 14-digit yyyyMMddHHmmss stamp of
                // the current time, then .tar.gz, giving demo_log_ plus that stamp for the example
                // above.
                String name = app + "_log_" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".tar.gz";
                final File renamed = new File(logParentDir, name);
                logFile.renameTo(renamed);
                // The spinner dismissal is posted before the dialog, so the UI thread closes the
                // spinner first.
                dismissProgress(activity);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The activity may have finished during packing, in which case no dialog
                        // is shown.
                        if (activity.isFinishing()) {
                            return;
                        }
                        ShareDialog dialog = new ShareDialog(activity) {

                            @Override
                            public void onItemClick(int position) {
                                // Positions follow the default adapter order, 0 for WeChat and 1
                                // for QQ, and any other position does nothing. Share errors are
                                // shown as toasts.
                                if (position == 0) {//微信
                                    shareToWeChat(activity, renamed, new ResultCallback() {
                                        @Override
                                        public void onError(String msg) {
                                            showToast(activity, msg);
                                        }
                                    });
                                } else if (position == 1) {//QQ
                                    shareToQQ(activity, renamed, new ResultCallback() {
                                        @Override
                                        public void onError(String msg) {
                                            showToast(activity, msg);
                                        }
                                    });
                                }
                            }
                        };
                        dialog.show();
                    }
                });
            }
        });
        thread.start();
    }

    /**
     * Posts to the UI thread, so it may be called from any thread. The user cannot cancel the
     * spinner, which stays until dismissProgress runs.
     */
    private static void showProgress(final Activity activity, final String message) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                progressDialog = new ProgressDialog(activity);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setMessage(message);
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        });
    }

    /**
     * Posted to the UI thread. Clearing the field afterwards makes a repeated call do nothing.
     */
    private static void dismissProgress(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity == null || progressDialog == null) {
                    return;
                }
                progressDialog.dismiss();
                progressDialog = null;
            }
        });
    }

    /**
     * Posted to the UI thread so the worker thread can call it. Empty messages and finishing
     * activities show nothing; anything else shows a long toast.
     */
    private static void showToast(final Activity activity, final String message) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(message)) {
                    return;
                }
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Reports only failures, as a message; a share that starts has no callback.
     */
    private interface ResultCallback {
        void onError(String msg);
    }
}
