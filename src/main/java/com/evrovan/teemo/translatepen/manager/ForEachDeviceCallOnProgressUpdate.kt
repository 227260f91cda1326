/*
 * Sends progress as two captured counts to every callback in the list, always in the argument
 * order successSum, then successNum.
 */
package com.evrovan.teemo.translatepen.manager

import com.evrovan.teemo.bluetooth.PenEventCallback

internal class ForEachDeviceCallOnProgressUpdate(private val successSum: Int, private val successNum: Int) : Function1<ArrayList<PenEventCallback>, Unit> {
    override fun invoke(it: ArrayList<PenEventCallback>) {
        it.forEach {
            it.onProgressUpdate(successSum, successNum)
        }
    }
}
