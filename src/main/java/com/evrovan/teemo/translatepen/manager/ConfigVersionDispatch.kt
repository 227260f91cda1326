/*
 * Forwards the stored versionMajor string to onConfigVersion on each listener in the passed list,
 * in order; an empty list does nothing.
 */
package com.evrovan.teemo.translatepen.manager

import com.evrovan.teemo.bluetooth.StickEvent

internal class ConfigVersionDispatch(private val versionMajor: String) : (ArrayList<StickEvent>) -> Unit {
    override fun invoke(p1: ArrayList<StickEvent>) {
        for(event in p1) {
            event.onConfigVersion(versionMajor)
        }
    }
}
