package com.evrovan.teemo.translatepen.manager

/**
 * Pen state callback
 */
interface PenStateListener {
    /**
     * Receives the new state as a plain Int with no range check.
     */
    fun onPenStateChanged(state: Int)
}
