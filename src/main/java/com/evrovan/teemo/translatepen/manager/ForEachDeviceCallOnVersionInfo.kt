/*
 * Forwards version info, including the isMTKPlatform flag, to each callback in list order. The
 * string fields are shared between listeners rather than copied.
 */
package com.evrovan.teemo.translatepen.manager

import com.evrovan.teemo.bluetooth.PenEventCallback

internal class ForEachDeviceCallOnVersionInfo(private val ssn: String, private val versionFlag: String, private val version: Int, private val isMTKPlatform: Boolean) : Function1<ArrayList<PenEventCallback>, Unit> {
    override fun invoke(it: ArrayList<PenEventCallback>) {
        it.forEach {
            it.onVersionInfo(ssn, versionFlag, version, isMTKPlatform)
        }
    }
}
