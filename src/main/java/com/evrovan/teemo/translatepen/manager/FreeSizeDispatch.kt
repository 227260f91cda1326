/*
 * Reports the storage figures captured at construction to every listener through onFreeSize,
 * passing totalSize, freeSize, costKBs and isFull unchanged in that order, once per listener.
 */
package com.evrovan.teemo.translatepen.manager

import com.evrovan.teemo.bluetooth.StickEvent

internal class FreeSizeDispatch(private val totalSize: Long, private val freeSize: Long, private val costKBs: Long, private val isFull: Boolean) :
        (ArrayList<StickEvent>) -> Unit {
    override fun invoke(p1: ArrayList<StickEvent>) {
        /*access events*/
        p1.forEach {
            it.onFreeSize(totalSize, freeSize, costKBs, isFull)
        }
    }
}
