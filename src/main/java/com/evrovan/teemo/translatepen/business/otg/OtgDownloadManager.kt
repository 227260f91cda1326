/*
 * Pulls recorded sessions off a USB drive for the whole process. Queued downloads go to one
 * long-running OtgTaskManagerThread, which drains the shared session queue in order and reports to
 * the shared listener list. Directory listing and single-session lookups run one at a time on a
 * single-thread executor and answer through callbacks. The task thread starts as soon as the
 * singleton is first built, so INSTANCE must be touched before any queued session is processed.
 */
package com.evrovan.teemo.translatepen.business.otg

import com.github.mjdev.libaums.fs.UsbFile
import com.evrovan.teemo.log.util.logDebug
import com.evrovan.teemo.translatepen.hardware.otg.OtgListener
import com.evrovan.teemo.translatepen.hardware.otg.OtgSession
import com.evrovan.teemo.translatepen.hardware.otg.VirtualOtgDownloadManager
import com.evrovan.teemo.translatepen.room.RecordType
import java.util.concurrent.BlockingQueue
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.LinkedBlockingQueue

class OtgDownloadManager : VirtualOtgDownloadManager(){

    companion object {
        /**
         * Built lazily under a lock, so concurrent first accesses still create only one manager
         * and one task thread.
         */
        val INSTANCE: OtgDownloadManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { OtgDownloadManager() }
    }

    /**
     * Copy-on-write, so the task and download threads can iterate listeners while other code adds
     * or removes them.
     */
    private val listeners = CopyOnWriteArrayList<OtgListener>()
    private val sessionQueue: BlockingQueue<OtgSession> = LinkedBlockingQueue()
    private val taskThread = OtgTaskManagerThread(listeners, sessionQueue)
    /**
     * A single worker, so a listing and a fetch from this executor never run at the same time.
     */
    private val executor: ExecutorService = Executors.newSingleThreadExecutor()

    init {
        taskThread.start()
    }

    override fun saveSessions(sessions: List<OtgSession>) {
        logDebug("otg download addSession size = ${sessions.size}")
        taskThread.enqueueSessions(sessions)
    }

    /**
     * Cancels the session through the task thread: it is interrupted if it is the one downloading,
     * otherwise it is dropped from the queue.
     */
    override fun saveSession(session: OtgSession) {
        logDebug("otg download removeSession ${session.sessionId}")
        taskThread.cancelSession(session)
    }

    override fun clearSession(all: Boolean) {
        logDebug("otg download clearSession")
        taskThread.clearSessions(all)
    }

    override fun addListener(listener: OtgListener) {
        if (!listeners.contains(listener)){
            listeners.add(listener)
        }
    }

    override fun removeListener(listener: OtgListener) {
        listeners.remove(listener)
    }

    override fun listSessions(root: UsbFile, deviceId: String, sn: String, callback: (ArrayList<OtgSession>) -> Unit) {
        logDebug("otg getAllFiles")
        // A null result from the lister becomes an empty list, so callers never receive null.
        executor.execute(OtgSessionLister(root, deviceId, sn) { callback(it ?: ArrayList()) })
    }

    override fun getSession(root: UsbFile, deviceId: String, sn: String, sessionTime: Int, recordType: RecordType, callback: (OtgSession?) -> Unit) {
        logDebug("otg getFile $sessionTime")
        executor.execute(OtgSessionFetcher(root, deviceId, sn, sessionTime, recordType, callback))
    }

}
