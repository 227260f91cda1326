/*
 * Runs on the UI thread and passes the count to the list adapter's sync-state update.
 */
package com.evrovan.teemo.translatepen.business.home.view.fragment

class RecordCountRefreshTask(private val count: Int,
                             private val observer: RecordCountObserver) : Runnable {
    override fun run() {
        observer.fragment.adapter.updateSyncState(count)
    }
}
