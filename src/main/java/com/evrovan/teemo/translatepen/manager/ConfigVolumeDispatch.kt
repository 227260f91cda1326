/*
 * Delivers the stored volume byte array to onConfigVolume on each listener in the list, sharing
 * one array instance among them.
 */
package com.evrovan.teemo.translatepen.manager

import com.evrovan.teemo.bluetooth.StickEvent

internal class ConfigVolumeDispatch(private val volume: ByteArray) : (ArrayList<StickEvent>) -> Unit {
    override fun invoke(p1: ArrayList<StickEvent>) {
        for(event in p1) {
            event.onConfigVolume(volume)
        }
    }
}
