/*
 * Handles messages on the given looper and acts only on the connect-success code, sending one
 * analytics ping each time such a message is handled.
 */
package com.evrovan.teemo.translatepen.manager

import android.os.Handler
import android.os.Looper
import android.os.Message

import com.evrovan.teemo.translatepen.Op
import com.evrovan.teemo.translatepen.Page
import com.evrovan.teemo.translatepen.Tag
import com.evrovan.teemo.translatepen.analytics.APIManager
class StickMainHandler(private val msgConnectSuccess: Int, looper: Looper) : Handler(looper) {
    override fun handleMessage(msg: Message?) {
        super.handleMessage(msg)
        msg?.let {
            if (it.what == msgConnectSuccess) {
                // Drops still-queued copies, such as the 3-second delayed one posted on connect,
                // so they are not handled again later.
                removeMessages(msgConnectSuccess)
                APIManager.getInstance().sendPing(Page.tr_init.name,Tag.connection_successful.name,Op.auto.name)
            }
        }
    }
}
