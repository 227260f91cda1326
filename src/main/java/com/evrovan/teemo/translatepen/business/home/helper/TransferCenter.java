/*
 * Keeps the application-wide set of transfer controllers and tells registered listeners when one
 * is added or removed. load() reads the logged-in user's sessions on a background executor. Then,
 * on the main thread, it creates the cloud download and upload controllers around one shared
 * session store and starts listening to Bluetooth, Wi-Fi socket and OTG connection changes. Each
 * connection event takes the pen's serial number, queries that pen's sessions in the background
 * and, back on the main thread, swaps in a hardware controller for it. clear() undoes load(): it
 * unhooks the connection listeners, detaches the session store, and stops and drops the
 * controllers, after which load() may run again.
 */
package com.evrovan.teemo.translatepen.business.home.helper;

import android.arch.lifecycle.LiveData;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.evrovan.teemo.translatepen.business.filetrans.download.NamedExecutors;
import com.evrovan.teemo.translatepen.hardware.HardwareFacade;
import com.evrovan.teemo.translatepen.hardware.bluetooth.ConnectStateListener;
import com.evrovan.teemo.translatepen.hardware.bluetooth.State;
import com.evrovan.teemo.translatepen.hardware.otg.OtgManagerState;
import com.evrovan.teemo.translatepen.hardware.otg.OtgStateListener;
import com.evrovan.teemo.translatepen.hardware.wifi.SocketState;
import com.evrovan.teemo.translatepen.hardware.wifi.SocketStateListener;
import com.evrovan.teemo.translatepen.manager.phonerecord.PhoneRecordLog;
import com.evrovan.teemo.translatepen.room.MyDatabase;
import com.evrovan.teemo.translatepen.room.TransferRelatedSessionData;
import com.evrovan.teemo.translatepen.room.User;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.Objects;
import java.util.concurrent.ExecutorService;

public class TransferCenter {
    /**
     * Controllers are added on the main thread by loadInternal and addHardwareController; callers
     * get copies through getControllers().
     */
    private final List<TransferController> controllers = new ArrayList<>();
    /**
     * Single background executor for the database reads in load() and loadHardwareSessions();
     * their results are posted to the main looper before any controller is touched.
     */
    private ExecutorService executor = NamedExecutors.INSTANCE.newNamedExecutor("transfer-center");
    private TransferSessionStore sessionsChecker;
    /**
     * Set once loadInternal has built the controllers and reset by clear(); it stops a second
     * load() from building duplicate cloud controllers.
     */
    private boolean loaded = false;
    private List<ControllerChangedListener> listeners = new ArrayList<>();
    /**
     * The three connection listeners are kept in fields so the same instances registered in
     * loadInternal can be removed again in clear().
     */
    private OtgStateListener otgListener = (oldState, newState) -> onOtgStateChanged(oldState, newState);
    private SocketStateListener wifiListener = state -> onSocketStateChanged(state);
    private ConnectStateListener bluetoothListener = (device, state) -> onBluetoothStateChanged(device, state);
    private static volatile TransferCenter instance = null;
    private Context appContext;

    /**
     * Double-checked locking on the volatile field creates the singleton once; the context
     * argument is used only on the first call and ignored afterwards.
     */
    public static TransferCenter getInstance(Context context) {
        if (instance == null) {
            synchronized (TransferCenter.class) {
                if (instance == null) {
                    instance = new TransferCenter(context);
                }
            }
        }
        return instance;
    }

    private TransferCenter(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Context cannot be null.");
        }
        // Only the application context is kept, so the singleton does not hold on to an activity.
        appContext = context.getApplicationContext();
    }

    /**
     * OTG, Wi-Fi socket and Bluetooth events all funnel into addHardwareControllerIfNotExisted
     * with the serial number from the matching proxy; any state other than connected is ignored.
     */
    private void onOtgStateChanged(OtgManagerState oldState, OtgManagerState newState) {
        if (OtgManagerState.CONNECT_SUCCESS == newState) {
            addHardwareControllerIfNotExisted(HardwareFacade.INSTANCE.getOtgProxy().getSn());
        }
    }

    private void onSocketStateChanged(SocketState state) {
        if (SocketState.STATE_CONNECTED == state) {
            addHardwareControllerIfNotExisted(HardwareFacade.INSTANCE.getBluetoothProxy().getSocketDeviceSn());
        }
    }

    private void onBluetoothStateChanged(BluetoothDevice device, State state) {
        if (State.STATE_CONNECTED == state) {
            addHardwareControllerIfNotExisted(HardwareFacade.INSTANCE.getBluetoothProxy().getDeviceSn());
        }
    }

    public void load() {
        PhoneRecordLog.log("transfer", "TransferCenter load");
        executor.execute(() -> {
            loadUserSessions();
        });
    }

    /**
     * Runs on the executor. Without a logged-in user with a non-empty id nothing is built and
     * loaded stays false, so a later load() can try again.
     */
    private void loadUserSessions() {
        User user = MyDatabase.Companion.getInstance(appContext).getUserDao().getLoginUser();
        if (user == null || TextUtils.isEmpty(user.getUserId())) {
            PhoneRecordLog.log("transfer", "TransferCenter user null");
            return;
        }
        PhoneRecordLog.log("transfer", "TransferCenter user not null");
        onSessionsLoaded(MyDatabase.Companion.getInstance(appContext).getSessionDao().getTransferSessions(user.getUserId()));
    }

    private void onSessionsLoaded(LiveData<List<TransferRelatedSessionData>> sessions) {
        // The query result is obtained off the main thread, but loadInternal changes controllers
        // and registers listeners, so it is posted to the main looper.
        new Handler(Looper.getMainLooper()).post(() -> loadInternal(sessions));

    }

    private void loadInternal(LiveData<List<TransferRelatedSessionData>> sessions) {
        // Repeat loads are ignored until clear() resets the flag.
        if (loaded) return;
        PhoneRecordLog.log("transfer", "TransferCenter loadInternal");
        clear();
        loaded = true;
        sessionsChecker = new TransferSessionsCheckerImpl(sessions);
        // This starts observing the sessions LiveData forever. sessionsChecker.clear() in
        // clear() detaches it again.
        sessionsChecker.load();
        // Both cloud controllers are built on the same session store instance.
        controllers.add(new DownloadFromCloudController(sessionsChecker));
        controllers.add(new UploadToCloudController(sessionsChecker));
        for (TransferController controller : controllers) {
            controller.start();
        }

        // Listeners are notified only after every controller has started. The loop runs over a
        // copy, so a listener may add or remove listeners inside its callback.
        List<ControllerChangedListener> listenersCopy = new ArrayList<>(listeners);
        for (TransferController controller : controllers) {
            for (ControllerChangedListener listener : listenersCopy) {
                listener.onControllerAdded(controller);
            }
        }
        // Hardware connection listeners are registered last, so a hardware controller can only be
        // requested after the cloud controllers exist.
        HardwareFacade.INSTANCE.getWifiClient().addListener(wifiListener);
        HardwareFacade.INSTANCE.getBluetoothProxy().addConnectStateListener(bluetoothListener);
        HardwareFacade.INSTANCE.getOtgProxy().addListener(otgListener);
    }

    private void addHardwareControllerIfNotExisted(String sn) {
        // Null or empty serial numbers are ignored, so no controller is keyed by an empty name.
        if (TextUtils.isEmpty(sn)) return;
        PhoneRecordLog.log("transfer", "TransferCenter addHardwareControllerIfNotExisted " + sn);
        executor.execute(() -> {
            loadHardwareSessions(sn);
        });
    }

    private void loadHardwareSessions(String sn) {
        User user = MyDatabase.Companion.getInstance(appContext).getUserDao().getLoginUser();
        if (user == null || TextUtils.isEmpty(user.getUserId())) {
            PhoneRecordLog.log("transfer", "TransferCenter user null");
            return;
        }
        PhoneRecordLog.log("transfer", "TransferCenter user not null");
        // Sessions here are filtered by both the user id and the pen's serial number.
        LiveData<List<TransferRelatedSessionData>> sessions = MyDatabase.Companion.getInstance(appContext).getSessionDao().getTransferSessionsBySn(user.getUserId(), sn);
        new Handler(Looper.getMainLooper()).post(() -> addHardwareController(sn, sessions));
    }

    private void addHardwareController(String sn, LiveData<List<TransferRelatedSessionData>> sessions) {
        // Hardware controllers for other serial numbers are removed first, so switching pens
        // replaces the old controller. With pen A's controller present, a connection from pen B
        // stops A's controller, removes it, reports onControllerRemoved, then creates and
        // announces B's. A second event for the same pen finds the existing controller and
        // returns.
        removeStaleControllers(sn);
        TransferController controller = getHardwareController(sn);
        if (controller != null) return;
        HardwareTransferController newController = new HardwareTransferController(sn, sessions);
        controllers.add(newController);
        newController.start();
        List<ControllerChangedListener> listenersCopy = new ArrayList<>(listeners);
        for (ControllerChangedListener listener : listenersCopy) {
            listener.onControllerAdded(newController);
        }
    }

    /**
     * ListIterator.remove deletes during iteration without a ConcurrentModificationException. Each
     * removed controller is stopped before listeners hear of it; non-hardware controllers and the
     * one named sn are kept.
     */
    private void removeStaleControllers(String sn) {
        ListIterator<TransferController> iterator = controllers.listIterator();
        while (iterator.hasNext()) {
            TransferController controller = iterator.next();
            if (TransferType.Hardware != controller.getType()) continue;
            if (sn.equals(controller.getControllerName())) continue;
            // hardware controller is stale. Remove!
            controller.stop();
            iterator.remove();
            List<ControllerChangedListener> listenersCopy = new ArrayList<>(listeners);
            for (ControllerChangedListener listener : listenersCopy) {
                listener.onControllerRemoved(controller);
            }
        }
    }

    public void addOnControllerChangedListener(ControllerChangedListener listener) {
        if (listener == null) return;
        // Null and already registered listeners are ignored, so each listener is called once per
        // event.
        if (listeners.contains(listener)) return;
        listeners.add(listener);
    }

    public void removeOnControllerChangedListener(ControllerChangedListener listener) {
        listeners.remove(listener);
    }

    /**
     * Does nothing unless a load has completed; the controllers dropped here get no
     * onControllerRemoved call.
     */
    public void clear() {
        PhoneRecordLog.log("transfer", "TransferCenter clear");
        if (!loaded) return;
        loaded = false;
        HardwareFacade.INSTANCE.getWifiClient().removeListener(wifiListener);
        HardwareFacade.INSTANCE.getBluetoothProxy().removeConnectStateListener(bluetoothListener);
        HardwareFacade.INSTANCE.getOtgProxy().removeListener(otgListener);
        PhoneRecordLog.log("transfer", "TransferCenter clear happened");
        if (sessionsChecker != null) {
            sessionsChecker.clear();
        }
        for (TransferController controller : controllers) {
            controller.stop();
        }
        controllers.clear();
    }

    public List<TransferController> getControllers() {
        // Returns a copy, so callers can iterate over it while controllers change.
        return new ArrayList<>(controllers);
    }

    /**
     * Returns the first controller whose name equals sn, or null; hardware controllers are looked
     * up by serial number through this match.
     */
    public TransferController getController(String sn) {
        for (TransferController controller : controllers) {
            if (controller.getControllerName().equals(sn)) {
                return controller;
            }
        }
        return null;
    }


    /**
     * Does nothing when sn has no hardware controller; cloud controllers cannot be switched this
     * way.
     */
    public void startTransfer(String sn, SwitchErrorListener switchErrorListener, BleConnectNavigator bleConnectNavigator) {
        HardwareTransferController controller = getHardwareController(sn);
        if (controller == null) return;
        controller.switchConnectionMode(switchErrorListener, bleConnectNavigator);
    }

    /**
     * Items are cleared for any controller type. Only a hardware controller whose pen is not
     * connected over Bluetooth, Wi-Fi socket or OTG is also removed, and listeners hear of the
     * removal before the controller is stopped.
     */
    public void removeController(String sn) {
        TransferController controller = getController(sn);
        if (controller == null) return;
        controller.clearItems();
        if (TransferType.Hardware != controller.getType()) return;
        if (isConnectedTo(sn)) return;
        controllers.remove(controller);
        List<ControllerChangedListener> listenersCopy = new ArrayList<>(listeners);
        for (ControllerChangedListener listener : listenersCopy) {
            listener.onControllerRemoved(controller);
        }
        controller.stop();
    }

    public void updateStatus(String sn, int id) {
        HardwareTransferController controller = getHardwareController(sn);
        if (controller == null) return;
        controller.pauseSession(id);
    }


    /**
     * Returns 0 when sn has no hardware controller; otherwise it returns whatever the controller's
     * resumeSession reports.
     */
    public int queryStatus(String sn, int id) {
        HardwareTransferController controller = getHardwareController(sn);
        if (controller == null) return 0;
        return controller.resumeSession(id);
    }

    /**
     * True when any of the three transports is connected and reports sn; the Wi-Fi check reads the
     * socket device serial from the Bluetooth proxy.
     */
    private boolean isConnectedTo(String sn) {
        if (HardwareFacade.INSTANCE.getBluetoothProxy().getConnectionState() == State.STATE_CONNECTED
            && HardwareFacade.INSTANCE.getBluetoothProxy().getDeviceSn().equals(sn)) {
            return true;
        }
        if (HardwareFacade.INSTANCE.getWifiClient().getState() == SocketState.STATE_CONNECTED
            && Objects.equals(HardwareFacade.INSTANCE.getBluetoothProxy().getSocketDeviceSn(), sn)) {
            return true;
        }
        if (HardwareFacade.INSTANCE.getOtgProxy().getState() == OtgManagerState.CONNECT_SUCCESS
            && Objects.equals(HardwareFacade.INSTANCE.getOtgProxy().getSn(), sn)) {
            return true;
        }
        return false;
    }

    private HardwareTransferController getHardwareController(String sn) {
        TransferController controller = getController(sn);
        // Null for an unknown name or a non-hardware controller; the cast relies on controllers
        // that report TransferType.Hardware being HardwareTransferController instances.
        if (controller == null || TransferType.Hardware != controller.getType()) return null;
        return (HardwareTransferController)controller;
    }

    /**
     * Additions from loading and from pen connections are delivered on the main thread; removals
     * come from the thread that calls removeController, or from the main thread when a pen is
     * replaced.
     */
    public interface ControllerChangedListener {
        void onControllerAdded(@NonNull TransferController controller);
        void onControllerRemoved(@NonNull TransferController controller);
    }
}
