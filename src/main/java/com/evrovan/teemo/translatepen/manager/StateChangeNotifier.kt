/*
 * Fires the no-argument callback for any code other than StickTask.UNSET_VALUE and discards the
 * code itself.
 */
package com.evrovan.teemo.translatepen.manager

/**
 * 状态有效时通知监听者
 */
internal class StateChangeNotifier(private val callback: () -> Unit) : (Int) -> Unit {

    override fun invoke(code: Int) = notifyStateChanged(code)

    fun notifyStateChanged(state: Int) {
        if (state != StickTask.UNSET_VALUE) {
            callback()
        }
    }
}
