/*
 * Drives a classic-Bluetooth pairing attempt and reports its outcome to registered listeners.
 * connectA2DP stores the target, passes it to ClsUtils.createBond and starts a one-thread
 * scheduler that polls the bonded devices every three seconds. A match fires onConnect and stops
 * polling, while used-up attempts fire onFail. Without init, adapter stays null and polling can
 * only end in failure.
 */
package com.evrovan.teemo.bluetooth

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import com.evrovan.teemo.k.util.d
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

class A2DPManager {

    private var adapter: BluetoothAdapter? = null
    private var a2dpDevice: BluetoothDevice? = null
    /**
     * Copy-on-write, so the poller thread can iterate while callers add or remove listeners.
     */
    private val connListeners = CopyOnWriteArraySet<ConnListener>()

    fun init() {
        adapter = BluetoothAdapter.getDefaultAdapter()
    }

    private var checkA2DPCount = 10
    private var timer: ScheduledExecutorService? = null


    fun connectA2DP(device: BluetoothDevice) {
        d("connect a2dp = ${device.name} adapter=$adapter")
        a2dpDevice = device
        ClsUtils.createBond(device.javaClass, device)

        // Ten attempts three seconds apart: checks run at 0 to 27 s, and the run at 30 s finds the
        // count at zero and reports failure.
        checkA2DPCount = 10
        // Stops any earlier poller before a new one starts, so a repeated connect restarts the
        // count.
        timer?.shutdownNow()
        timer = Executors.newScheduledThreadPool(1).apply {
            scheduleWithFixedDelay({
                checkA2DPConnectStatue()
            }, 0, 3, TimeUnit.SECONDS)
        }

    }

    private fun checkA2DPConnectStatue() {

        if (checkA2DPCount <= 0) {
            timer?.shutdownNow()
            a2dpDevice?.run {
                connListeners.forEach { it.onFail(this) }
            }
            return
        }
        // each check uses up one attempt; the fail path runs once they are gone
        checkA2DPCount--

        adapter?.run {
            bondedDevices.forEach {
                d("##### ${it.name} ${it.address} ${it.type}")
                // Type 1 is the classic device type, so a bonded low-energy entry with the same
                // address does not count.
                if (it.type == 1) {
                    if (it.address == a2dpDevice?.address) {
                        connListeners.forEach { it.onConnect(a2dpDevice!!) }
                        timer?.shutdownNow()
                    }
                }
            }
        }


    }

    fun addConnListener(listener: ConnListener) {
        connListeners.add(listener)
    }

    fun removeConnListener(listener: ConnListener) {
        connListeners.remove(listener)
    }

    fun onConnect(device: BluetoothDevice, success: Boolean) {
        timer?.shutdownNow()
        connListeners.forEach {
            it.onConnect(device)
        }
    }

    companion object {

        @Volatile
        private var instance: A2DPManager? = null

        fun get(): A2DPManager {
            return instance ?: A2DPManager().apply {
                instance = this
            }
        }
    }
}
