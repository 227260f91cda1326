package com.evrovan.teemo.translatepen.business.otg

/**
 * Receives both the previous and the new OtgManager.State on each change.
 */
interface OtgStateListener {
    fun onStateChange(preState: OtgManager.State, curState: OtgManager.State)
}
