/*
 * Sends statistics events (pings) to the server as JSON and keeps those that could not be sent for
 * a later retry. Callers reach pingWithParams, which adds a device udid and wraps the data in a
 * PingbackTask. upload2 checks the monitor's cached network state, then either stores the task in
 * failedTasks or hands it to a single background thread. There doUpload fills in user, device and
 * channel data and posts the task, saving it again if sending fails. As a network listener, the
 * manager schedules a retry of every saved task whenever the network is reported available.
 */
package com.evrovan.teemo.translatepen.pingback;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.LocaleList;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.evrovan.teemo.translatepen.Page;
import com.evrovan.teemo.translatepen.ServerConfig;
import com.evrovan.teemo.translatepen.Tag;
import com.evrovan.teemo.translatepen.hardware.HardwareFacade;
import com.evrovan.teemo.translatepen.room.MyDatabase;
import com.evrovan.teemo.translatepen.room.User;
import com.evrovan.teemo.translatepen.util.ChannelUtil;
import com.evrovan.teemo.translatepen.util.DeviceIdUtil;
import com.evrovan.teemo.translatepen.util.HttpUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;

import okhttp3.CacheControl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class PingbackManager implements NetworkMonitor.NetworkListener {

    private static volatile PingbackManager instance;
    /**
     * Insertion-ordered, so retries go oldest first. PingbackTask does not override equals, so
     * each task object is its own entry. Access goes through the synchronized methods.
     */
    private final LinkedHashSet<PingbackTask> failedTasks = new LinkedHashSet<>();
    private ThreadPoolExecutor executor;
    private Context appContext;
    private Handler handler;
    private String channelCode;

    private PingbackManager(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Param error. context == null.");
        }
        handler = new Handler(Looper.getMainLooper());
        appContext = context.getApplicationContext();
        // The static instance field holds this manager strongly, so the monitor's weak reference
        // to it is never cleared.
        NetworkMonitor.getInstance(appContext).addListener(this);

        // The channel code arrives asynchronously; until the callback runs, getChannelCode falls
        // back to a synchronous lookup.
        ChannelUtil.ChannelUtilCompanion.fetchChannelCodeAsync(context, new kotlin.jvm.functions.Function1<String, Unit>() {
            @Override
            public Unit invoke(String channelCode) {
                PingbackManager.this.channelCode = channelCode;
                return null;
            }
        });
    }

    public static PingbackManager getInstance(Context context) {
        if (instance == null) {
            synchronized (PingbackManager.class) {
                if (instance == null) {
                    instance = new PingbackManager(context);
                }
            }
        }
        return instance;
    }

    public void pingPage(Page page, Tag tag) {
        String pageName = page.toString();
        String pageCode = tag.toString();
        ping(pageName, pageCode);
    }

    public void ping(String page, String code) {
        pingWithParams(page, code, null);
    }

    public void pingPageWithParams(Page page, Tag tag, Map<String, String> params) {
        String pageName = page.toString();
        String pageCode = tag.toString();
        pingWithParams(pageName, pageCode, params);
    }

    public void pingWithParams(String page, String code, Map<String, String> params) {
        // Events missing a page or code are dropped silently, before any task is built.
        if (TextUtils.isEmpty(page) || TextUtils.isEmpty(code)) return;
        try {
            if (params == null) {
                params = new HashMap<>();
            }

            // A caller-supplied map is modified in place to receive the udid. Any throwable here,
            // for example from an unmodifiable map or the device lookup, is swallowed, and the
            // ping is still sent, possibly without a udid.
            if (!params.containsKey("udid")) {
                String udid = HardwareFacade.INSTANCE.getConnectedDeviceId();
                params.put("udid", udid);
            }
        } catch (Throwable ignored) {
        }

        // The task copies params, so later edits to the map do not change the queued event.
        PingbackTask task = new PingbackTask(page, code, params, PingbackTask.PingSource.APP);
        upload2(task);
    }

    @Override
    public void onNetworkRefreshed(NetworkMonitor.NetworkState state) {
        PingbackLog.log("PBService network " + state);
        if (!NetworkMonitor.NetworkState.UNAVAILABLE.equals(state)) {
            PingbackLog.log("PBService network is available. try again.");
            // Runs on the main thread 3000 ms later. retryFailedTasks checks availability again at
            // that point, so if the network dropped in between, the tasks stay saved.
            handler.postDelayed(() -> retryFailedTasks(), 3000);
        }
    }

    private synchronized void retryFailedTasks() {
        PingbackLog.log("PBService uploadFailureTask ");
        boolean networkAvailable = NetworkMonitor.getInstance(appContext).isNetworkAvailable2();
        if (!networkAvailable) return;
        PingbackLog.log("PBService uploadFailureTask network available");
        // Snapshot, then clear before re-uploading. Tasks that fail again are re-added through
        // saveFailedTask, and iterating the copy keeps the loop off the set being refilled.
        HashSet<PingbackTask> failedTasks2 = new LinkedHashSet<>(failedTasks);
        failedTasks.clear();
        for (PingbackTask task : failedTasks2) {
            upload2(task);
        }
    }


    private void upload2(final PingbackTask task) {
        PingbackLog.log("PBService upload " + task);

        // This is the cached state, not a live query, so a task sent here can still fail in
        // doUpload and be saved there.
        boolean available = NetworkMonitor.getInstance(appContext).isNetworkAvailable2();
        if (!available) { // 网络不可用
            PingbackLog.log("PBService Network not available. Add failure task");
            saveFailedTask(task);
            return;
        }

        // doUpload's database read and blocking HTTP call run on the pingback thread rather than
        // the caller's thread.
        runInBackground(() -> doUpload(task));
    }

    private void doUpload(PingbackTask task) {
        PingbackLog.log("PBService upload()");
        // Filled at send time, not at creation, so a retried task carries the user, device and
        // channel values current when it is finally uploaded.
        attachUserInfo(task);

        OkHttpClient okHttpClient = HttpUtils.Companion.getClient();
        Gson gson = new Gson();
        String object = gson.toJson(task);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), object);
        Request request = new Request.Builder().url(ServerConfig.getServerUrl() + "/parrot/apis/statistic/v1/ping").post(body).cacheControl(CacheControl.FORCE_NETWORK).build();
        // 网络请求
        boolean result = false;
        try {
            PingbackLog.log("postData " + object);
            // Any HTTP response counts as success whatever its status code. Only a thrown
            // exception, such as a connection failure, leaves result false and the task saved for
            // retry.
            Response response = okHttpClient.newCall(request).execute();
            PingbackLog.log("response " + response.code() + " " + response.message());
            response.close();
            result = true;
        } catch (Throwable e) {

        }

        PingbackLog.log("PBService upload() result " + result);

        if (!result) {
            PingbackLog.log("PBService uploadFail. Add failure task");
            saveFailedTask(task);
        }
    }

    private void attachUserInfo(PingbackTask task) {
        User user = MyDatabase.Companion.getInstance(appContext).getUserDao().getLoginUser();
        // With no logged-in user, sgid is sent as an empty string.
        task.sgid = user == null ? "" : user.getPstSgid();
        task.deviceId = DeviceIdUtil.getUniqueId(appContext);
        task.channel = getChannelCode();
        fillDeviceInfo(appContext, task);
    }

    /**
     * Public and static, so a task can be stamped with the same app and OS fields without a
     * manager instance.
     */
    public static void fillDeviceInfo(Context context, PingbackTask task) {
        task.appPackageId = "2";
        task.appPackageName = context.getPackageName();
        task.appVersion = "3.9.1";

        Locale locale;
        // From Android N, the first entry of the configuration's locale list is used. An empty
        // list, or a null locale on older releases, leaves task.local unset.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList localeList = context.getResources().getConfiguration().getLocales();
            locale = localeList.size() > 0 ? localeList.get(0) : null;
        } else {
            locale = context.getResources().getConfiguration().locale;
        }

        if (locale != null) {
            task.local = locale.toString();
        }
        task.osFingerprint = Build.FINGERPRINT;
        task.osVersion = String.valueOf(Build.VERSION.SDK_INT);
        task.platform = Build.MODEL;
        task.appBuild = "3.9.1.21052718";
    }

    private synchronized void saveFailedTask(PingbackTask task) {
        failedTasks.add(task);
    }

    private void runInBackground(Runnable task) {
        if (executor == null) {
            // One thread and an unbounded queue, so uploads run one at a time in submission order.
            // The idle thread exits after 10 seconds, and a new one starts with the next task.
            executor = new ThreadPoolExecutor(1, 1, 10, TimeUnit.SECONDS, new LinkedBlockingQueue<>(),
                    new ThreadFactory() {
                        @Override
                        public Thread newThread(Runnable r) {
                            return new Thread(r, "pingback-upload");
                        }
                    });
            executor.allowCoreThreadTimeOut(true);
        }
        executor.execute(task);
    }

    public String getChannelCode() {
        // Prefers the value from the asynchronous fetch, then a synchronous lookup, then the fixed
        // default; whichever is found is cached in channelCode for later calls.
        if (channelCode == null || channelCode.isEmpty()) {
            channelCode = ChannelUtil.ChannelUtilCompanion.getChannelCode(appContext);
        }
        if (channelCode == null) {
            channelCode = "1000";
        }
        PingbackLog.log("PBManager getChannelCode channelCode=" + channelCode);
        return channelCode;
    }

}
