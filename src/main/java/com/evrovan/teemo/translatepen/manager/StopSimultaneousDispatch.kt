/*
 * A single shared object, since it carries no data, that calls onStopSimultaneous on every
 * listener in the list.
 */
package com.evrovan.teemo.translatepen.manager

import com.evrovan.teemo.bluetooth.StickEvent

internal object StopSimultaneousDispatch : (ArrayList<StickEvent>) -> Unit {
    override fun invoke(p1: ArrayList<StickEvent>) {
        for(iterator in p1) {
            iterator.onStopSimultaneous()
        }
    }
}
