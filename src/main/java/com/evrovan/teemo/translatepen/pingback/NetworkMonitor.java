/*
 * Tracks whether the device has a Wi-Fi connection, another connection or none, and pushes each
 * recomputed state to registered listeners. One instance is created lazily. Its constructor
 * computes the state once, then registers a broadcast receiver for connectivity changes and a
 * custom refresh action. Each broadcast recomputes the state into the shared field and notifies
 * listeners. Listeners are held through weak references, so registering does not keep them alive.
 * isNetworkAvailable2 reads the cached field rather than querying the system.
 */
package com.evrovan.teemo.translatepen.pingback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * 网络检测工具辅助类
 */
public final class NetworkMonitor {

    /**
     * Set once by getInstance; volatile so the double-checked null test only ever sees a fully
     * constructed monitor.
     */
    private static volatile NetworkMonitor instance;
    private Context appContext;
    private ConnectivityManager connectivityManager;
    /**
     * The most recently computed state, written at construction and on each received broadcast. It
     * is never null after construction, because getCurrentNetwork2 always returns a value.
     */
    private NetworkState state;
    /**
     * WeakReference does not override equals, so adding the same listener twice stores two
     * entries, and the listener is notified twice.
     */
    private HashSet<WeakReference<NetworkListener>> listeners;

    private NetworkMonitor(Context context) {

        listeners = new HashSet<>();
        if (context == null) {
            throw new IllegalArgumentException("Params error. context == null.");
        }

        log("Init NetworkMonitor instance");

        appContext = context.getApplicationContext();
        connectivityManager = (ConnectivityManager) appContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        // 先初始化当前网络状态并通知，然后监听网络变化
        refreshCurrentNetworkState2();
        registerReceiver();
    }

    /**
     * The context is used only on the first call; later calls, including those from the receiver,
     * get the existing monitor whatever context they pass.
     */
    public static NetworkMonitor getInstance(Context context) {
        if (instance == null) {
            synchronized (NetworkMonitor.class) {
                if (instance == null) {
                    instance = new NetworkMonitor(context);
                }
            }
        }
        return instance;
    }

    /**
     * 是否可用
     */
    public boolean isNetworkAvailable2() {
        log("isNetworkAvailable() invoked.");
        NetworkState state = this.state;
        log("network state is " + state);
        // Both WIFI and NON_WIFI count as available.
        return !NetworkState.UNAVAILABLE.equals(state);
    }

    /**
     * 当前网络状态
     */
    public NetworkState getCurrentNetwork2() {
        log("getCurrentNetwork() invoked.");

        List<NetworkInfo> networkInfos = new ArrayList<>();
        //     *****需要ACCESS_NETWORK_STATE权限*****
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Network[] networks = connectivityManager.getAllNetworks();
            if (networks != null) {
                for (Network network : networks) {
                    NetworkInfo info = connectivityManager.getNetworkInfo(network);
                    if (info != null && info.isConnected()) {
                        networkInfos.add(info);
                    }
                }
            }
        } else {
            NetworkInfo[] infos = connectivityManager.getAllNetworkInfo();
            if (infos != null) {
                for (NetworkInfo info : infos) {
                    if (info != null && info.isConnected()) {
                        networkInfos.add(info);
                    }
                }
            }
        }

        NetworkState state = null;
        if (networkInfos.isEmpty()) {
            state = NetworkState.UNAVAILABLE;
        } else {
            // Wi-Fi takes priority over other types. With mobile and Wi-Fi both connected the
            // result is WIFI. With only mobile connected the loop leaves state null, and it
            // becomes NON_WIFI.
            for (NetworkInfo networkInfo : networkInfos) {
                if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    state = NetworkState.WIFI;
                    break;
                }
            }
            if (state == null) {
                state = NetworkState.NON_WIFI;
            }
        }
        return state;
    }

    /**
     * 添加监听
     */
    public void addListener(NetworkListener listener) {
        if (listener == null) {
            return;
        }
        listeners.add(new WeakReference<NetworkListener>(listener));
    }

    /**
     * 移除监听
     */
    public void removeListener(NetworkListener listener) {
        if (listener == null) {
            return;
        }
        Iterator<WeakReference<NetworkListener>> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            WeakReference<NetworkListener> reference = iterator.next();
            NetworkListener networkListener = reference.get();
            // Also drops entries whose referent has been collected, and removes every entry equal
            // to the listener, covering duplicates from repeated adds.
            if (networkListener == null || networkListener.equals(listener)) {
                iterator.remove();
            }
        }
    }

    private void notifyListeners() {
        // Iterating a copy lets dead references be removed from listeners, and lets callbacks add
        // or remove listeners without a ConcurrentModificationException.
        HashSet<WeakReference<NetworkListener>> clones = new HashSet<WeakReference<NetworkListener>>(listeners);
        NetworkListener networkListener;
        for (WeakReference<NetworkListener> weakReference : clones) {
            networkListener = weakReference.get();
            if (networkListener == null) {
                listeners.remove(weakReference);
                continue;
            }
            networkListener.onNetworkRefreshed(state);
        }
    }

    private void refreshCurrentNetworkState2() {
        log("refreshCurrentNetworkState() method invoked");
        state = getCurrentNetwork2();

        log("After refreshing current network state is " + state);

        notifyListeners();
    }

    /**
     * Static so it holds no monitor reference; it reaches the monitor through getInstance instead.
     */
    private static class NetworkReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            NetworkMonitor.getInstance(context).log("Receive broadcast, action is " + intent.getAction());
            NetworkMonitor.getInstance(context).refreshCurrentNetworkState2();
        }
    }

    private void registerReceiver() {
        log("Register broadcastReceiver for action android.net.conn.CONNECTIVITY_CHANGE and " + "com.evrovan.car.TIMING_NETWORK_REFRESH");
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction("com.evrovan.car.TIMING_NETWORK_REFRESH");
        NetworkReceiver networkReceiver = new NetworkReceiver();
        // Registered on the application context, so delivery is not tied to the lifetime of any
        // activity.
        appContext.registerReceiver(networkReceiver, intentFilter);
    }

    private void log(String text) {
        PingbackLog.log(text);
    }

    public interface NetworkListener {
        void onNetworkRefreshed(NetworkState state);
    }

    public enum NetworkState {
        WIFI, NON_WIFI, UNAVAILABLE
    }

}
