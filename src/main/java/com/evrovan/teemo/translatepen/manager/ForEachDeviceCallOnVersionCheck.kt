/*
 * Sends a version check result to every listener. The two strings, the crc32 value and the status
 * flag are passed through exactly as captured.
 */
package com.evrovan.teemo.translatepen.manager

import com.evrovan.teemo.bluetooth.PenEventCallback

internal class ForEachDeviceCallOnVersionCheck(private val ssn: String, private val versionPrefix: String, private val crc32: Int, private val status: Boolean) : Function1<ArrayList<PenEventCallback>, Unit> {
    override fun invoke(it: ArrayList<PenEventCallback>) {
        it.forEach {
            it.onVersionCheck(ssn, versionPrefix, crc32, status)
        }
    }
}
