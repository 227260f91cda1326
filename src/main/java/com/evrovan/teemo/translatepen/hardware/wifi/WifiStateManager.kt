/*
 * Exposes Wi-Fi state through a MutableLiveData that starts with no value, plus enabled and
 * connected queries; here both queries return false and init and release do nothing.
 */
package com.evrovan.teemo.translatepen.hardware.wifi

import android.arch.lifecycle.MutableLiveData
import android.content.Context

/**
 * Wifi 状态管理器
 *
 */
open class WifiStateManager {

    companion object {
        val defaultImpl: WifiStateManager by lazy {
            WifiStateManager()
        }
    }

    open val stateLiveData: MutableLiveData<WifiState> = MutableLiveData()

    open fun isEnabled(): Boolean {
        return false
    }

    open fun isConnected(): Boolean {
        return false
    }

    open fun init(context: Context) {

    }

    open fun release() {

    }
}
