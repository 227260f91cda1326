package com.evrovan.teemo.translatepen.hardware.bluetooth

/**
 * This is not a fun interface, so Kotlin callers need an object expression.
 */
interface StickStateListener {
    /**
     * 指激活状态改变时回调
     *
     * @param state 改变的状态
     */
    fun onStickStateChange(state: StickState)
}
