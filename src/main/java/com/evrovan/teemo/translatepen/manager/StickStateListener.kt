/*
 * Turns Bluetooth state changes into work on the StickManager. A disconnect reports STOP, clears
 * tasks, quits the senders, stops session sync, resets the pen's identity fields, empties the
 * handler queue and interrupts the current worker. A connect starts new AMR and OTA senders. It
 * then picks a handshake by which GATT handler object the manager holds. S1/E1, C2 and C1Max hand
 * off to their own connect methods. Every other pen gets the generic setup, which runs its reads
 * on a worker thread and ends by starting session sync. Sending msgConnectSuccess to mainHandler
 * marks a connection as done.
 */
package com.evrovan.teemo.translatepen.manager

import android.bluetooth.BluetoothDevice

import com.evrovan.teemo.bluetooth.AmrSender
import com.evrovan.teemo.bluetooth.OTASender
import com.evrovan.teemo.bluetooth.State
import com.evrovan.teemo.bluetooth.StateListener
import com.evrovan.teemo.bluetooth.compatible.c1max.C1MaxCommands
import com.evrovan.teemo.bluetooth.compatible.s1e1.S1E1Protocol
import com.evrovan.teemo.bluetooth.compatible.stick.C2Protocol
import com.evrovan.teemo.k.util.d
import com.evrovan.teemo.k.util.e

import kotlin.concurrent.thread

class StickStateListener(private val manager: StickManager, private val mainHandler: StickMainHandler, private val msgConnectSuccess: Int) : StateListener {

    override fun onStateChange(device: BluetoothDevice?, state: State) {
        if (state == State.STATE_DISCONNECTED) {
            d("onDisConnect")
            manager.notifyState(StickState.STOP)
            manager.clearTask()
            // Both senders are nullable, so the safe call skips quitting a sender that does not
            // exist.
            manager.amrSender?.quit()
            manager.otaSender?.quit()
            SyncSessionTask.getInstance().stop()
            // Reset so this pen's values do not carry over; the generic setup refills ssn and
            // version, but bleVersion only for SNs starting with 506.
            manager.ssn = null
            manager.version = null
            manager.bleVersion = null
            manager.setDeviceBusy(false)
            // A null token removes every pending message and callback, including the delayed
            // success message and the setup runnable if it has not run yet.
            mainHandler.removeCallbacksAndMessages(null)
            // interrupt(1) runs on a new thread, so this callback returns without waiting for it.
            thread {
                manager.currentWorker?.interrupt(1)
            }
        } else if (state == State.STATE_CONNECTED) {
            // Fresh senders are created and started on every connect, replacing the ones quit at
            // the last disconnect.
            manager.amrSender = AmrSender(manager)
            manager.amrSender?.start()
            manager.otaSender = OTASender(manager)
            manager.otaSender?.start()
            manager.clearTask()
            // The S1/E1 remote speaks its own protocol: its handshake instead of the setup below.
            if (manager.gattResultHandler === S1E1Protocol.gattOperations) return manager.connectS1E1()
            // The C2 and the C1Max speak typed frames: their handshake instead of the setup below (the C1Max's with the device
            // token: a scanned QR code's while its screen is open, else the account's). Once bound, the pen is configured and synced.
            val bound = {
                UserManager.getInstance().saveSn(manager.blueManager.connectSN)
                mainHandler.sendEmptyMessage(msgConnectSuccess)
                manager.onConfigComplete()
                manager.connected.postValue(false)
                SyncSessionTask.getInstance().startSync()
            }
            // Identity comparison with the protocol's handler object; bound is handed over to the
            // handshake, not run here.
            if (manager.gattResultHandler === C2Protocol.gattOperations) return manager.connectC2(bound)
            if (manager.gattResultHandler === C1MaxCommands.gattOperations) return manager.connectC1Max(manager.blueManager.deviceToken, bound)
            // Fallback success message: if the SN arrives at 1 s, the immediate message is handled
            // first and removes this one; if it takes over 3 s, both get handled.
            mainHandler.sendEmptyMessageDelayed(msgConnectSuccess, 3000)
            // The setup is queued on the handler with no delay and then runs on its own thread, so
            // a disconnect can still drop it while it waits in the queue.
            mainHandler.postDelayed({
                thread {

                    manager.setCmdNotify()
                    manager.setFileNotify()
                    manager.setBatteryNotify()

                    // app 配置信息
                    manager.sendAppConfigInfo(true)
                    // sn
                    manager.getSN {
                        // The SN is stored as both the current and the last connected SN.
                        manager.blueManager.connectSN = it
                        manager.blueManager.lastConnectSN = it
                        // The SN prefix picks extra reads: 502 reads both volumes, 506 reads the
                        // BLE version, light setting and free space, and other prefixes add
                        // nothing.
                        if (it.startsWith("502")) {
                            manager.getVolume { tip, amr ->
                                manager.volume_tip = tip
                                manager.volume_amr = amr
                                d("volume_tip=${manager.volume_tip} , volume_amr=${manager.volume_amr}")
                            }
                        } else if (it.startsWith("506")) {
                            manager.getPhoneBleVersion {
                                // Maps the reported code to a version string: 1 gives "4.0", 2
                                // gives "4.2", 3 gives "5.0", and any other code, such as 0 or 4,
                                // gives "unknown".
                                when (it) {
                                    1 -> {
                                        manager.bleVersion = "4.0"
                                    }
                                    2 -> {
                                        manager.bleVersion = "4.2"
                                    }
                                    3 -> {
                                        manager.bleVersion = "5.0"
                                    }
                                    else -> {
                                        manager.bleVersion = "unknown"
                                    }
                                }
                                d("PhoneBleVersion=$it")
                            }

                            // A stored value of -1 skips the call; any other stored value is sent
                            // to the pen.
                            if (UserManager.getInstance().ifLight != -1) {
                                manager.setIfLight(UserManager.getInstance().ifLight) {
                                    e("setiflight light=============$it")
                                }
                            }

                            // The getter is read and its result is discarded here.
                            manager.freeSize
                        }

                        // Runs for every prefix; the immediate success message makes the handler
                        // drop the still-queued delayed copy.
                        UserManager.getInstance().saveSn(it)
                        mainHandler.sendEmptyMessage(msgConnectSuccess)
                    }
                    // 电量
                    manager.getBattery()

                    // 版本号
                    manager.getVersion {
                        // The version is also kept as the last connected version.
                        manager.version = it
                        manager.blueManager.lastConnectVersion = it
                    }
                    manager.getSSN {
                        manager.ssn = it
                    }
                    // MTU
                    manager.requestMTU()
                    // 状态
                    manager.getStatus()

                    //设置时间
                    manager.setTime();

                    // 客户端完成配置
                    manager.getConfigComplete()
                    // Session sync starts last, after configComplete is requested, and asks for the
                    // pen's list itself: the pen's idle state may have come before its listener.
                    SyncSessionTask.getInstance().startSync()
                }
            }, 0)
        }

    }

}
