/*
 * Contract for authorizing through a url from an Activity, with a refresher callback.
 */
package com.evrovan.teemo.translatepen.business.pay

import android.app.Activity

interface PayLauncher {
    fun authorize(activity: Activity, url: String, refresher: () -> Unit)
}
