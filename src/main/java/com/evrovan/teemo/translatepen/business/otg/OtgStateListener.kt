/*
 * Receives each state transition as a pair of previous and current OtgManagerState values.
 */
package com.evrovan.teemo.translatepen.business.otg

import com.evrovan.teemo.translatepen.hardware.otg.OtgManagerState

interface OtgStateListener {
    fun onStateChange(preState: OtgManagerState, curState: OtgManagerState)
}
