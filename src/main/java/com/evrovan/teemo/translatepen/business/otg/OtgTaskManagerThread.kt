/*
 * Runs downloads one session at a time. The loop blocks on the shared queue, starts an
 * OtgDownloadThread for each session it takes, waits for it to end, sends a transfer pingback and
 * notifies listeners, then pauses half a second. Callers on other threads enqueue, cancel or clear
 * through synchronized methods. These lock the same monitor as the block that records and starts
 * the current download, so a cancel sees either no download or one already started. Cancelling the
 * running session interrupts its download thread, while queued sessions are simply removed.
 */
package com.evrovan.teemo.translatepen.business.otg

import com.evrovan.teemo.log.util.logDebug
import com.evrovan.teemo.translatepen.Op
import com.evrovan.teemo.translatepen.Page
import com.evrovan.teemo.translatepen.Tag
import com.evrovan.teemo.translatepen.analytics.APIManager
import com.evrovan.teemo.translatepen.hardware.otg.OtgListener
import com.evrovan.teemo.translatepen.hardware.otg.OtgSession
import java.util.HashMap
import java.util.concurrent.BlockingQueue
import java.util.concurrent.CopyOnWriteArrayList

internal class OtgTaskManagerThread(private val listeners: CopyOnWriteArrayList<OtgListener>, private val sessionQueue: BlockingQueue<OtgSession>) : Thread() {

    private var stopped = false
    private var currentSession: OtgSession? = null

    init {
        setName("TaskManagerThread")
    }

    @Synchronized
    fun enqueueSessions(sessions: List<OtgSession>) {
        sessionQueue.addAll(sessions)
    }

    @Synchronized
    fun cancelSession(session: OtgSession) {
        val id = session.sessionId
        // Matches by sessionId, so a different OtgSession object with the same id still cancels
        // the running download.
        if (id == currentSession?.sessionId) {
            logDebug("remove session interrupt thread ${currentDownloadThread}")
            currentDownloadThread?.interrupt()
        } else {
            sessionQueue.removeAll { it.sessionId == session.sessionId }
        }
    }

    @Synchronized
    fun clearSessions(all: Boolean) {
        currentDownloadThread?.setPaused(all)
        sessionQueue.clear()
        logDebug("clear sessions interrupt thread ${currentDownloadThread}")
        // With the queue already emptied, the loop goes straight back to waiting once the
        // interrupted download ends.
        currentDownloadThread?.interrupt()
    }

    private var currentDownloadThread: OtgDownloadThread? = null

    override fun run() {
        while (true) {
            val session = try {
                sessionQueue.take()
            } catch (e: InterruptedException) {
                logDebug("catch interrupt quit")
                if (stopped) {
                    return
                } else {
                    continue
                }
            }
            logDebug("take otg session: ${session.sessionId}")
            // Read once per session, so both pingbacks for it use the same address.
            val deviceId = OtgManager.INSTANCE.deviceAddress
            listeners.forEach { it.onSessionChanged(session.sessionId) }
            // The two lambdas are start and end hooks for the download thread: currentSession is
            // set again in the start hook and cleared in the end hook.
            val thread = OtgDownloadThread(session, listeners, {
                logDebug("download thread start")
                currentSession = session
                val kv = HashMap<String, String>()
                kv["duration"] = ((session.duration / 1000).toString())
                kv["create_time"] = (session.sessionId.toString())
                kv["BLE"] = (0.toString())
                // The pingback carries the device address only when one is known.
                if (deviceId.isNullOrEmpty()){
                    APIManager.getInstance().sendPingback(Page.tr_record_shorthand.name, Tag.start_sync_offline_record.name, Op.auto.name, kv)
                }else{
                    APIManager.getInstance().sendPingback(Page.tr_record_shorthand.name, Tag.start_sync_offline_record.name, Op.auto.name, kv, deviceId)
                }
            },{
                logDebug("download thread end")
                currentSession = null
            })
            // Recording and starting under the lock keeps cancelSession and clearSessions from
            // acting between these steps.
            synchronized(this) {
                currentSession = session
                currentDownloadThread = thread
                thread.start()
            }
            // Blocks this loop until the download thread ends, whether it completed, failed or was
            // interrupted.
            thread.join()
            currentDownloadThread = null
            if (deviceId.isNullOrEmpty()){
                APIManager.getInstance().sendPingback(Page.tr_record_transfer.name, Tag.OTG_data_transfer_successed.name, Op.auto.name)
            }else{
                APIManager.getInstance().sendPingback(Page.tr_record_transfer.name, Tag.OTG_data_transfer_successed.name, Op.auto.name, sn = deviceId)
            }
            listeners.forEach { it.onError(session.sessionId) }
            // A short gap before the next session is taken from the queue.
            Thread.sleep(500L)
        }
    }

}
