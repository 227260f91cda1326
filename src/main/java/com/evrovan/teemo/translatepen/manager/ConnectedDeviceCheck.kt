/*
 * When run, asks MiddleAPIManager's connected-device check and passes its Boolean answer to
 * callback, with NoOpStringCallbackE as the string callback.
 */
package com.evrovan.teemo.translatepen.manager

import com.evrovan.teemo.translatepen.analytics.MiddleAPIManager

class ConnectedDeviceCheck(private val callback: (Boolean) -> Unit) : () -> Unit {
    override fun invoke() {
        MiddleAPIManager.getInstance().hasConnectedSogouDevice(callback, NoOpStringCallbackE)
    }
}
