/*
 * Notified of an OTG state change with two OtgManagerState values.
 */
package com.evrovan.teemo.translatepen.hardware.otg

interface OtgStateListener {
    fun onStateChange(state: OtgManagerState, state1: OtgManagerState)
}
