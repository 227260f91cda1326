/*
 * Calls the no-argument callback whenever the mode differs from StickTask.UNSET_VALUE; the mode
 * value itself is dropped.
 */
package com.evrovan.teemo.translatepen.manager

internal class ModeChangeNotifier(private val callback: () -> Unit) : (Int) -> Unit {

    override fun invoke(mode: Int) = notifyModeChanged(mode)

    fun notifyModeChanged(mode: Int) {
        if (mode != StickTask.UNSET_VALUE) {
            callback()
        }
    }
}
