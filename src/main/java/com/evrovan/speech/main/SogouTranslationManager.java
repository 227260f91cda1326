/*
 * Client-side singleton for an offline translation engine that runs in a bound Android service.
 * start binds the service only in the process whose name matches the given package name. On
 * connection it registers a callback, picks a model config path and asks the engine to initialize,
 * and the init result that comes back later sets the ready flag. Single strings go straight to the
 * service. A list is sent in tab-joined chunks of up to five entries; the callback splits each
 * chunk's results on tabs, appends them and requests the next chunk until the whole list can go to
 * the listener.
 */
package com.evrovan.speech.main;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.evrovan.speech.service.ITranslationOffline;
import com.evrovan.speech.service.ITranslationOfflineCallback;
import com.evrovan.speech.service.TranslationService;
import com.evrovan.speech.longasr.util.LogUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * 离线翻译组件工具类
 */

public class SogouTranslationManager {

    /**
     * Binder proxy, null until the service connects and again after disconnect or release; most
     * entry points check for null before using it.
     */
    private ITranslationOffline iTranslationOffline;
    /**
     * Volatile so that double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile SogouTranslationManager instance;
    /**
     * Type tags sent with each request and passed back in the callback, which uses them to route
     * the result to the single-string or list path.
     */
    private static final String TRANS_TYPE_STRING = "String";
    private static final String TRANS_TYPE_STRING_ARRAY = "StringArray";
    private static final String TAG = "SogouTranslationManager";
    /**
     * Results of the current list request, appended one chunk at a time from the callback.
     */
    private ArrayList<String> transResultArrayList = new ArrayList<>();
    private ArrayList<String> transOriginArrayList = new ArrayList<>();
    /**
     * Entry count of the current list request; when it equals the result count no request is
     * pending, which also holds at the start with both zero.
     */
    private int TodoListSize = 0;

    /**
     * Saved so that chunks after the first, requested from the callback, use the same direction.
     */
    private int direction = -1;
    private OnTranslationListener listener = null;
    /**
     * Volatile because it is written from the service callback and read by callers on other
     * threads.
     */
    private volatile boolean initSucc = false;

    private ITranslationOfflineCallback.Stub iTranslationOfflineCallback = new ITranslationOfflineCallback.Stub() {

        @Override
        public void onTranslationResult(String result, String type) throws RemoteException {
            // With no listener the result is dropped and no further chunk is requested.
            LogUtil.log("xq", "SogouTranslationManager-->onTranslationResult " + result);
            if (listener != null) {
                if (SogouTranslationManager.TRANS_TYPE_STRING_ARRAY.equals(type)) {
                    // Uses the same monitor as the synchronized list processTranslation, so
                    // appending results and sending the next chunk cannot interleave with a new
                    // request.
                    synchronized (SogouTranslationManager.this) {
                        // The limit of -1 keeps trailing empty strings, so "a\tb\t" yields three
                        // entries and an empty last translation still counts toward the total.
                        String[] transResults = result.split("\\t", -1);
                        LogUtil.log("xq", "SogouTranslationManager-->results " + transResults.length);
                        for (int index = 0; index < transResults.length; index++) {
                            transResultArrayList.add(transResults[index]);
                        }
                        processTransBySize(direction);
                    }
                } else {
                    listener.onTranslationResultCallback(result);
                }
            }
        }

        @Override
        public void onTranslationInitResult(int errorCode) throws RemoteException {
            // Both 0 and -100 mark the engine as ready; any other code marks it not ready, and the
            // code is passed on to the listener either way.
            if (errorCode == 0 || errorCode == -100) {
                initSucc = true;
            } else {
                initSucc = false;
            }

            if (listener != null) {
                listener.onTranslationInitResultCallback(errorCode, "");
            }
        }
    };

    private SogouTranslationManager(){}

    /**
     * Double-checked locking: the lock is taken only while no instance exists.
     */
    public static SogouTranslationManager getInstance() {
        if(instance == null) {
            synchronized (SogouTranslationManager.class) {
                if(instance == null) {
                    instance = new SogouTranslationManager();
                }
            }
        }
        return instance;
    }

    public void setListener(OnTranslationListener listener) {
        this.listener = listener;
    }

    /**
     * 初始化注册service相关
     * @param application 用于初始化context
     * @param packageName 用于确保只启动一个service相关逻辑
     */
    public void start(Application application, String packageName) {
        LogUtil.log("xq", "SogouTranslationManager --> start()");
        startService(application, packageName);
    }

    /**
     * Does nothing once a proxy is connected or when application is null; packageName must be
     * non-null because equals is called on it.
     */
    private void startService(Application application, String packageName) {
        if (iTranslationOffline != null) {
            LogUtil.log("xq", "iTranslationOffline != null");
            return;
        }
        if (application == null) {
            LogUtil.log("xq", "context == null");
            return;
        }

        String currentProcessName = getCurProcessName(application.getApplicationContext());

        LogUtil.log("xq", TAG + "currentProcessName --> " + currentProcessName);
        LogUtil.log("xq", TAG + "packageName --> " + packageName);

        // getCurProcessName returns null when no process matches, and that also ends here without
        // binding.
        if (!packageName.equals(currentProcessName)) {
            return;
        }

        LogUtil.log("xq", TAG + " --> startService()");
        Intent intent = new Intent(application.getApplicationContext(), TranslationService.class);
        // Binding is asynchronous; the proxy is set later in onServiceConnected.
        application.getApplicationContext().bindService(intent, conn, Context.BIND_AUTO_CREATE);
    }

    /**
     * 达到释放所有资源的目的
     * @param application
     */
    public void release(Application application) {
        // Clearing the singleton makes the next getInstance build a fresh manager with no listener
        // and empty state.
        stopService(application);
        SogouTranslationManager.instance = null;
    }

    /**
     * Not connected means a null proxy; the resulting exception is caught and logged, and the
     * outcome arrives later through onTranslationInitResult.
     */
    public void initTranslationEngine(String configPath) {
        try{
            LogUtil.log("xq", TAG + "-->initTranslationEngine()");
            iTranslationOffline.initTranslation(configPath);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.log("xq", TAG + "initTranslationEngine Exception --> " + e.getMessage());
        }
    }

    /**
     * Checks in order: listener, text, connection, then init; each failure after the first is
     * reported to the listener, and a result with the String tag comes back as a single string.
     */
    public void processTranslation(String content, int direction) {
        if (listener == null) {
            LogUtil.log(TAG, "Error:listener is null.");
            return;
        }

        if (content == null || TextUtils.isEmpty(content)) {
            listener.onTranslationErrorCallback("text is empty");
            return;
        }

        if (iTranslationOffline == null) {
            listener.onTranslationErrorCallback("translation sevice connected failed");
            return;
        }

        if (!initSucc) {
            listener.onTranslationErrorCallback("translation engine initialization has not been finished yet");
            return;
        }

        try {
            iTranslationOffline.processTranslation(content, direction, SogouTranslationManager.TRANS_TYPE_STRING);
        }catch (RemoteException exception) {
            exception.printStackTrace();
            listener.onTranslationErrorCallback("translation service call failed");
        }
    }

    /**
     * Refuses while a previous list request still has missing results, and refuses any entry that
     * is null or blank after trimming; otherwise it resets both lists and sends the first chunk.
     */
    public synchronized void processTranslation(ArrayList<String> origins, int direction) {
        if (listener == null) {
            LogUtil.log(TAG, "Error:listener is null.");
            return;
        }

        if (TodoListSize != transResultArrayList.size()) {
            listener.onTranslationErrorCallback("last process has not been finished yet");
            return;
        }
        if (origins == null || origins.size() < 1) {
            listener.onTranslationErrorCallback("origin string array is empty");
            return;
        }
        for (int index = 0; index < origins.size(); index++) {
            if (origins.get(index) == null || TextUtils.isEmpty(origins.get(index).trim())) {
                listener.onTranslationErrorCallback("String array contains one empty string at least");
                return;
            }

        }
        if (iTranslationOffline == null) {
            listener.onTranslationErrorCallback("translation sevice connected failed");
            return;
        }

        if (!initSucc) {
            listener.onTranslationErrorCallback("translation engine initialization has not been finished yet");
            return;
        }

        transOriginArrayList.clear();
        transResultArrayList.clear();
        transOriginArrayList.addAll(origins);
        this.direction = direction;
        // For example, 12 entries are sent as three chunks: indexes 0 to 5, 5 to 10 and 10 to 12.
        TodoListSize = transOriginArrayList.size();

        processTransBySize(this.direction);
    }

    /**
     * Sends the next chunk of at most five entries, starting at the current result count, or
     * delivers the full list once every entry has a result.
     */
    private void processTransBySize(int direction) {
        ArrayList<String> arrayList = new ArrayList<>();

        if (transResultArrayList.size() < TodoListSize) {
            arrayList.addAll(transOriginArrayList.subList(transResultArrayList.size(), TodoListSize < transResultArrayList.size() + 5 ? TodoListSize : transResultArrayList.size() + 5));

            String string_arrayList = "";
            for (int index = 0; index < arrayList.size(); index++) {
                if (index == 0) {
                    string_arrayList += arrayList.get(index);
                } else {
                    string_arrayList += "\t" + arrayList.get(index);
                }
            }
            LogUtil.log("xq", "String arraylist is " + string_arrayList);
            try {
                iTranslationOffline.processTranslation(string_arrayList, direction, SogouTranslationManager.TRANS_TYPE_STRING_ARRAY);
            }catch (RemoteException e) {
                e.printStackTrace();
                // Shrinks the pending total to the results already received, so the request ends
                // and the next list call is not refused as unfinished.
                TodoListSize = transResultArrayList.size();
                listener.onTranslationErrorCallback("translation service call failed");
            }
        } else {
            // Hands over the manager's own list object, which the next list request clears.
            listener.onTranslationResultCallback(transResultArrayList);
        }
    }

    /**
     * 返回翻译引擎状态
     * @return 状态
     */
    public int getTranslationStatus() {
        // Returns -999 both when the service is not connected and when the engine is not ready,
        // and 0 only when both hold.
        if (iTranslationOffline == null) {
            return -999;
        }

        if (!initSucc) {
            return -999;
        }
        return 0;
    }

    private ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                iTranslationOffline = ITranslationOffline.Stub.asInterface(service);
                if (iTranslationOffline != null) {
                    // The callback is registered before init is requested, so the init result can
                    // reach the manager.
                    iTranslationOffline.registerCallback(iTranslationOfflineCallback);

                    LogUtil.log("xq", TAG + "-->onServiceConnected");

                    String resourcePath = "";

                    // The checks run in sequence and a later match overwrites an earlier one, so
                    // the sdcard path wins over /data/local, which wins over /system.
                    if (new File("/system/media/model_file/Download/data_v2").exists()) {
                        resourcePath = "/system/media/model_file/Download/data_v2/system.config.online.multimodel.yml";
                    }
                    if (new File("/data/local/model_file/Download/data_v2").exists()) {
                        resourcePath = "/data/local/model_file/Download/data_v2/data.config.online.multimodel.yml";
                    }
                    if (new File("/sdcard/Download/data_v2").exists()) {
                        resourcePath = "/sdcard/Download/data_v2/sdcard.config.online.multimodel.yml";
                    }
                    if (!TextUtils.isEmpty(resourcePath)) {
                        initTranslationEngine(resourcePath);
                    }else {
                        // With no config directory found, -997 goes to the listener and initSucc
                        // stays unchanged.
                        if (listener != null) {
                            listener.onTranslationInitResultCallback(-997, "src files not fount");
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the proxy is cleared; getTranslationStatus reports -999 anyway because it
            // checks the proxy first.
            iTranslationOffline = null;
        }
    };

    /**
     * Finds this process's name by matching its pid in the running-process list, and returns null
     * when there is no match.
     */
    private String getCurProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : activityManager
                .getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }

    private void stopService(Application application) {
        if (iTranslationOffline != null) {
            try {
                // Passing null unregisters the callback before the engine is released.
                iTranslationOffline.registerCallback(null);
                iTranslationOffline.releaseTranslation("");
            }catch (Exception e) {
                e.printStackTrace();
            }
            iTranslationOffline = null;
        }

        try {
            // Exceptions are ignored, since unbindService throws when the connection is not bound,
            // for example when start never bound it.
            application.getApplicationContext().unbindService(conn);
            application.getApplicationContext().stopService(new Intent(application.getApplicationContext(), TranslationService.class));
        } catch (Exception e) {
        }

    }

    /**
     * The String result overload serves single-text requests and the list overload serves list
     * requests; error messages for rejected calls go through onTranslationErrorCallback.
     */
    public interface OnTranslationListener {
        /**
         * 翻译结果类，用于回调翻译结果
         * @param translation_result
         */
        void onTranslationResultCallback(String translation_result);
        void onTranslationResultCallback(ArrayList<String> translation_result);

        /**
         * 回调初始化结果错误码
         * @param errorCode 标准错误码
         * @param errorMsg 错误信息
         */
        void onTranslationInitResultCallback(int errorCode, String errorMsg);

        void onTranslationErrorCallback(String errorMsg);
    }
}
