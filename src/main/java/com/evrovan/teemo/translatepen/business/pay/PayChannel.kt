/*
 * A payment method shown by name and icon; pay calls succ, or reject with an optional code and
 * message.
 */
package com.evrovan.teemo.translatepen.business.pay

import android.app.Activity
import android.support.annotation.DrawableRes

abstract class PayChannel(val name: String, @DrawableRes val iconRes: Int, val payChannel: String) {
    abstract fun pay(activity: Activity, params: Map<String, Any>, succ: () -> Unit, reject: (Int?, String?) -> Unit)
}
