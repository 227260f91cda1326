/*
 * UI-thread task that shows one message as a short toast through the observer's fragment.
 */
package com.evrovan.teemo.translatepen.business.home.view.fragment

import com.evrovan.teemo.log.util.toastShort

internal class MessageToastTask(val message: String,
                       private val observer: MessageToastObserver) : Runnable {
    override fun run() {
        toastShort(observer.fragment, message)
    }
}
