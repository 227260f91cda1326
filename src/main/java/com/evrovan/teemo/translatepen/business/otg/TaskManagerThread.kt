/*
 * Runs queued OTG sessions one at a time on its own thread. run() blocks on the shared queue,
 * wraps each taken session in a DownloadThread, waits for it to finish, notifies listeners with
 * onStart and onEnd, and sends analytics pings. The synchronized add and remove methods share
 * currentSession and thread with the loop's synchronized block. Only quit() ends the loop; other
 * interrupts of this thread do not.
 */
package com.evrovan.teemo.translatepen.business.otg

import com.evrovan.teemo.k.util.d
import com.evrovan.teemo.translatepen.Op
import com.evrovan.teemo.translatepen.Page
import com.evrovan.teemo.translatepen.Tag
import com.evrovan.teemo.translatepen.analytics.APIManager
import java.util.concurrent.BlockingQueue
import java.util.concurrent.CopyOnWriteArrayList

class TaskManagerThread(private val listeners : CopyOnWriteArrayList<OtgDownloadListener>, private val sessionQueue : BlockingQueue<OtgSession>) : Thread() {
    private var thread : DownloadThread? = null

    init {
        this.name = "TaskManagerThread"
    }

    /**
     * Puts the session at the head of the queue so it is taken next. Any queued entry with the
     * same sessionId is dropped first, then the rest go back behind it in their old order, so
     * queue [3, 5] plus session 5 becomes [5, 3].
     */
    @Synchronized
    fun addSession(session : OtgSession) {
        val sessionReplace = sessionQueue.find { it.sessionId == session.sessionId }
        if (sessionReplace != null) {
            sessionQueue.remove(sessionReplace)
        }
        val array = sessionQueue.toList()
        sessionQueue.clear()
        sessionQueue.add(session)
        sessionQueue.addAll(array)
    }

    /**
     * Appends in list order and does not check for duplicate sessionIds.
     */
    @Synchronized
    fun addSession(sessions : List<OtgSession>) {
        sessionQueue.addAll(sessions)
    }

    /**
     * A session that is already downloading is stopped by interrupting its DownloadThread, which
     * lets run() move on; otherwise matching queued entries are dropped.
     */
    @Synchronized
    fun removeSession(sessionId : Int) {
        val currentSession = this.currentSession
        if (currentSession != null && sessionId == currentSession.sessionId) {
            d("remove session interrupt thread $thread")
            thread?.interrupt()
        } else
            sessionQueue.removeAll { it.sessionId == sessionId }
    }

    @Synchronized
    fun removeSession(session : OtgSession) {
        val currentSession = this.currentSession
        if (currentSession != null && session.sessionId == currentSession.sessionId) {
            d("remove session interrupt thread $thread")
            thread?.interrupt()
        } else
            sessionQueue.removeAll { it.sessionId == session.sessionId }
    }


    fun clear() {
        sessionQueue.clear()
        thread?.interrupt()
    }

    private var mQuit : Boolean = false

    private var currentSession : OtgSession? = null

    override fun run() {
        while (true) {
            // quit() ends the loop here, or while a download or the pause is awaited
            val take = try {
                sessionQueue.take()
            } catch (e : InterruptedException) {
                d("catch interrupt quit")
                if (mQuit) {
                    break
                } else {
                    continue
                }
            }
            d("take otg session: ${take.sessionId}")
            listeners.forEach { it.onStart(take.sessionId) }
            // Sets currentSession and thread under the same lock as removeSession, so a removal
            // sees either no session or the one whose thread it can interrupt.
            synchronized(this) {
            currentSession = take
            thread = DownloadThread(take, listeners, {
                d("download thread start")
                currentSession = take
                val params = hashMapOf<String,String>()
                // Integer division: a duration of 65400 is sent as 65.
                params["duration"] = "${take.duration / 1000}"
                params["create_time"] = "${take.sessionId}"
                params["BLE"] = "0"
                APIManager.getInstance().sendPing(Page.tr_record_shorthand.name,Tag.start_sync_offline_record.name,Op.auto.name,params)
            }, {
                d("download thread end")
                // Cleared when the download finishes, so a later removeSession with this id
                // searches the queue instead of interrupting.
                currentSession = null
                val params = hashMapOf<String,String>()
                params["duration"] = "${take.duration / 1000}"
                params["create_time"] = "${take.sessionId}"
                params["BLE"] = "0"
                APIManager.getInstance().sendPing(Page.tr_record_shorthand.name,Tag.complete_sync_offline_record.name,Op.auto.name,params)
            })
            thread!!.start()
            }
            try {
                thread!!.join()
            } catch (e : InterruptedException) {
                d("catch interrupt quit")
                if (mQuit) break
            }
            thread = null
            APIManager.getInstance().sendPing(Page.tr_record_transfer.name,Tag.OTG_data_transfer_successed.name,Op.auto.name)
            listeners.forEach { it.onEnd(take.sessionId) }
            try {
                // Pauses half a second between sessions; an interrupt here without quit() goes on
                // to the next take.
                sleep(500L)
            } catch (e : InterruptedException) {
                d("catch interrupt quit")
                if (mQuit) break
            }
        }
    }

    fun quit() {
        d("quit")
        // Set before interrupting, so whichever catch in run() fires sees it and breaks.
        mQuit = true
        interrupt()
    }
}
