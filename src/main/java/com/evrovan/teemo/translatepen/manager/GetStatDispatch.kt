/*
 * Calls onGetStat on each listener in the given list with the same statArray reference stored when
 * this dispatch was built.
 */
package com.evrovan.teemo.translatepen.manager

import com.evrovan.teemo.bluetooth.StickEvent

internal class GetStatDispatch(private val statArray: ByteArray) : (ArrayList<StickEvent>) -> Unit {

    override fun invoke(p1: ArrayList<StickEvent>) {
        /*access events*/
        for(event in p1) {
            event.onGetStat(statArray)
        }
    }
}
