/*
 * Turns USB broadcasts into OtgManager calls. A granted permission with a device present leads to
 * connection setup, and a detached device leads to release. Both go through a Handler built with
 * the constructing thread's Looper, so OtgManager runs after onReceive returns rather than inside
 * it.
 */
package com.evrovan.teemo.translatepen.business.otg

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import android.os.Handler
import android.os.Message
import com.evrovan.teemo.k.util.d

class OtgReceiver : BroadcastReceiver() {
    companion object {
        /** The broadcast OtgManager asks UsbManager.requestPermission to send back. */
        const val ACTION_USB_PERMISSION = "com.evrovan.translatorpen.USB_PERMISSION"
    }

    // Message 2: device detached, message 3: permission granted for an attached device
    @SuppressLint("HandlerLeak")
    private val handler = object : Handler() {
        override fun handleMessage(msg: Message?) {
            msg?.also {
                when (it.what) {
                    2 -> {
                        OtgManager.INSTANCE.release()
                    }
                    3 -> {
                        OtgManager.INSTANCE.connectSuccessSetup()
                    }
                }
            }
        }
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent == null) return
        val action = intent.action
        d("OtgRecevier: $action")

        if (ACTION_USB_PERMISSION == action) {
            val device = intent.getParcelableExtra<UsbDevice>(UsbManager.EXTRA_DEVICE)
            // A missing grant extra reads as false, so a denied or malformed reply is silently
            // ignored.
            if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false) && device != null) {
                // Clearing queued messages first means a burst of events acts only on the newest
                // one; for example, a release queued just before this grant is dropped.
                handler.removeCallbacksAndMessages(null)
                handler.sendEmptyMessage(3)
            }
        } else if (UsbManager.ACTION_USB_DEVICE_DETACHED == action) {
            val device = intent.getParcelableExtra<UsbDevice>(UsbManager.EXTRA_DEVICE)
            d("USB device detached")
            if (device != null) {
                // The same coalescing applies here: a pending setup is cancelled, so a device that
                // has just been unplugged is not set up.
                handler.removeCallbacksAndMessages(null)
                handler.sendEmptyMessage(2)
            }
        }
    }
}
