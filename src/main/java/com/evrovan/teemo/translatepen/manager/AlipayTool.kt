/*
 * Payment channel whose pay passes the activity, order map and both callbacks unchanged to the
 * application's startPay2.
 */
package com.evrovan.teemo.translatepen.manager

import android.app.Activity
import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.business.pay.PayChannel

class AlipayTool(name: String, ordinal: Int, payChannel: String) : PayChannel(name, ordinal, payChannel) {
    override fun pay(activity: Activity, order: Map<String, Any>, success: () -> Unit, fail: (Int?, String?) -> Unit) {
        // Throws NullPointerException when App.instance is null.
        App.instance!!.startPay2(activity, order, success, fail)
    }
}
