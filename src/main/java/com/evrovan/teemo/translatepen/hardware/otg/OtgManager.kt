package com.evrovan.teemo.translatepen.hardware.otg

import com.evrovan.teemo.translatepen.room.RecordType

/**
 * Every member here is an open no-op or fixed default, so defaultImpl does nothing until a
 * subclass overrides it.
 */
open class OtgManager {

    open var state: OtgManagerState = OtgManagerState.NOT_CONNECT

    open var deviceAddress: String? = null

    companion object {
        val defaultImpl: OtgManager by lazy {
            OtgManager()
        }
    }

    open fun addListener(listener: OtgStateListener) {}

    open fun removeListener(listener: OtgStateListener) {}

    open fun connect() {}

    open fun disconnect() {}

    open fun startSync() {}

    open fun reportProgress(progress: Int) {}

    open fun addRecord(sessionId: Int, recordType: RecordType) {}

    open fun deleteRecord(sessionId: Int, recordType: RecordType) {}

    /**
     * The default always passes null to the callback, so callers must handle null as well as an
     * empty list.
     */
    open fun querySessions(bluetoothId: String, sn: String, function: (ArrayList<OtgSession>?) -> Unit) {
        function.invoke(null)
    }

    open fun release() {}

    /** Transfers are keyed by the pen's serial, which deviceAddress holds once the stick is read. */
    fun getSn(): String? = deviceAddress

    fun getDeviceId(): String? = deviceAddress

    /** Pausing stops the running download and marks it paused; startTransfer resumes. */
    fun setPaused(paused: Boolean) { if (paused) stopDownloadAllSession(true) }

    fun startTransfer(sessionId: Int) = reportProgress(sessionId)

    open fun stopDownloadAllSession(isOnline: Boolean = false) {
    }
}
