package com.evrovan.teemo.translatepen.manager

private class StringCallbackAction(
    private val code: Int,
    private val stickManager: StickManager
) : (String) -> Unit {
    override fun invoke(update: String) {
        notifyDeviceCallback(update)
    }

    private fun notifyDeviceCallback(update: String) {
        // The string is ignored and the fixed code is forwarded. Nothing happens when
        // defaultEvent is null.
        stickManager.defaultEvent?.onError(code)
    }
}
