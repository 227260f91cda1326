/*
 * Base for the OTG download manager in which every open function does nothing, so subclasses
 * override the listing, fetching, saving and listener calls. Results reach callers only through
 * the callback arguments. This base class never invokes them, so anyone waiting on listSessions or
 * getSession gets no answer from it.
 */
package com.evrovan.teemo.translatepen.hardware.otg

import com.github.mjdev.libaums.fs.UsbFile
import com.evrovan.teemo.translatepen.room.RecordType
import java.util.ArrayList

open class VirtualOtgDownloadManager {
    open fun clearSession(all: Boolean = false) {}

    open fun saveSessions(sessions: List<OtgSession>) {}

    open fun getSession(root: UsbFile, deviceId: String, sn: String,
                        sessionId: Int, recordType: RecordType, callback: (OtgSession?) -> Unit) {}

    open fun addListener(listener: OtgListener) {}

    open fun removeListener(listener: OtgListener) {}

    open fun saveSession(session: OtgSession) {}

    open fun listSessions(root: UsbFile, deviceId: String, sn: String,
                          callback: (ArrayList<OtgSession>) -> Unit) {}


    companion object {
        private val defaultImpl: VirtualOtgDownloadManager by lazy {
            VirtualOtgDownloadManager()
        }

    }
}
