/*
 * Toasts the message, then posts null to the cloud sync manager's errorMessage; the toast observer
 * skips null values.
 */
package com.evrovan.teemo.translatepen.business.home.view.fragment

import com.evrovan.teemo.log.util.toastShort
import com.evrovan.teemo.translatepen.manager.CloudSyncManager

class TitleToastTask(val message: String,
                     private val observer: TitleToastObserver) : Runnable {
    override fun run() {
        toastShort(observer.fragment, message)
        // clear it
        CloudSyncManager.getInstance().errorMessage.postValue(null)
    }
}
