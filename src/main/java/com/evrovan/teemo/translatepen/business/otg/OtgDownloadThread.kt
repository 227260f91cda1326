/*
 * Copies the unfinished recording files of one OTG session from USB storage to a local session
 * file on a background thread, and reports session-wide progress and estimated seconds left to
 * every listener. run invokes start, then syncFiles, then end; end also runs when syncFiles throws
 * an Exception, because run catches it. For each unfinished file, the session's file tasks are
 * first brought in line in the database, then the file is streamed in 32 KiB chunks until end of
 * stream or interruption. The session is marked Synchronized, and a pingback is sent, only when
 * every file has reached FINISH; otherwise it is stored as Pause or Created, depending on the flag
 * set through setPaused.
 */
package com.evrovan.teemo.translatepen.business.otg

import com.github.mjdev.libaums.fs.UsbFileInputStream
import com.evrovan.teemo.log.util.logDebug
import com.evrovan.teemo.log.util.logError
import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.Op
import com.evrovan.teemo.translatepen.Page
import com.evrovan.teemo.translatepen.Tag
import com.evrovan.teemo.translatepen.analytics.APIManager
import com.evrovan.teemo.translatepen.cloud.io.FileUtils2
import com.evrovan.teemo.translatepen.hardware.otg.FileStatus
import com.evrovan.teemo.translatepen.hardware.otg.OtgListener
import com.evrovan.teemo.translatepen.hardware.otg.OtgSession
import com.evrovan.teemo.translatepen.manager.SyncSettings
import com.evrovan.teemo.translatepen.manager.TranslatePenFiles
import com.evrovan.teemo.translatepen.room.FileTaskDao
import com.evrovan.teemo.translatepen.room.MyDatabase
import com.evrovan.teemo.translatepen.room.SessionDao
import com.evrovan.teemo.translatepen.room.SyncStatus
import java.io.BufferedOutputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.HashMap
import java.util.concurrent.CopyOnWriteArrayList

internal class OtgDownloadThread(private val otgSession: OtgSession,
                       private val listeners: CopyOnWriteArrayList<OtgListener>,
                       private val start: () -> Unit,
                       private val end: () -> Unit) : Thread() {

    /**
     * Written from another thread through setPaused and read only after the copy loop, to choose
     * between Pause and Created; the read loop checks only interruption, not this flag.
     */
    @Volatile private var paused = false

    fun setPaused(paused: Boolean) {
        this.paused = paused
    }

    override fun run() {
        // invoke() is needed here, start() would call Thread.start()
        start.invoke()
        try {
            syncFiles()
        } catch (e: InterruptedException) {
            logDebug(this@OtgDownloadThread, "Interrupted Download Thread")
        } catch (e: Exception) {
            logError(this, "download exception", throwable = e)
        }
        // Runs after a normal return and after any caught exception, so every start call is
        // matched by an end call.
        end.invoke()
    }

    private fun syncFiles() {
        var stoppedEarly = false

        // 计算总字节数
        var total = 0
        // Only unfinished files are counted, so percentages and time left refer to the bytes this
        // run still has to copy.
        otgSession.files.filter { it.status != FileStatus.FINISH }
                      .forEach {
                          total += it.avcFile.length.toInt()
                      }
        logDebug(this, "otg session total size $total")


        // Accumulates across all files of the session, so progress is session-wide and not per
        // file.
        var readCount = 0

        val startTime = System.currentTimeMillis()

        logDebug(this, "otg Session start ${otgSession.sessionId}")
        otgSession.files.forEach {
            // 已中断时不再处理后续文件
            if (stoppedEarly) {
                return@forEach
            }

            logDebug(this, "otg File ${otgSession.sessionId}_${it.fileId} ${it.status}")

            if (it.status == FileStatus.FINISH) {
                return@forEach
            }

            // check fileTask
            logDebug(this, "check fileTask")
            val userId = App.getInstance()?.userId
            val tasks = fileTaskDao.findFileTasksByDeviceIdAndRemoteId(userId, otgSession.sessionId)
            tasks.forEach {
                task ->
                if (task.fileId == 1) {
                    logDebug(this, "update duration fileId 1")
                    fileTaskDao.updateTaskStatus(App.getInstance()?.userId, otgSession.sessionId, 1, otgSession.duration)
                } else {
                    logDebug(this, "delete fileId ${task.fileId}")
                    fileTaskDao.deleteFileTask(task)
                    val file = TranslatePenFiles.getSessionFile(task.userId, task.sessionId, task.fileId, task.sn)
                    if (file.exists()) {
                        file.delete()
                    }
                }
            }


            logDebug(this, "otg File ${it.fileId} start")
            val avcFile = it.avcFile
            // The path depends only on user, session and sn, and opening a FileOutputStream on it
            // replaces any earlier contents.
            val target = TranslatePenFiles.getSessionFile(App.getInstance()!!.userId, otgSession.sessionId, otgSession.sn)
            var bos: BufferedOutputStream? = null
            var inputStream: UsbFileInputStream? = null

            try {
                bos = BufferedOutputStream(FileOutputStream(target))
                inputStream = UsbFileInputStream(avcFile)
                val bytes = ByteArray(32 * 1024)

                logDebug(this, "otg File length: ${otgSession.sessionId}-${it.fileId} ${avcFile.length}")

                var n = 0
                // Ends on end of stream or on interruption; n keeps the last read result, so the
                // check after the loop can tell the two apart.
                while (!isInterrupted) {
                    n = inputStream.read(bytes)
                    if (n == -1) {
                        break
                    }
                    bos.write(bytes, 0, n)
                    readCount += n

                    var speed = 0
                    var interval = System.currentTimeMillis() - startTime
                    if (interval > 0) {
                        // 字节/秒
                        speed = (readCount * 1000L / interval).toInt()
                        SyncSettings.obtainInstance().otgSpeed = speed
                    } else {
                        speed = SyncSettings.obtainInstance().otgSpeed
                    }


                    // Integer seconds left: with total 10,240,000, readCount 2,048,000 and speed
                    // 512,000, the result is 16; it is 0 while no speed is known.
                    var left = if (speed > 0) (total - readCount) / speed else 0

                    listeners.forEach {
                        // Percentage of the pending bytes, truncated: 2,048,000 × 100 / 10,240,000
                        // gives 20.
                        it.onProgressUpdate(((readCount * 100f / total).toInt()), left, otgSession.sessionId)
                    }
                }

                // 读到文件末尾才算完成，否则是被中断
                stoppedEarly = n != -1
                if (!stoppedEarly) {
                    // FINISH makes later runs leave this file out of both the total and the copy
                    // loop.
                    it.status = FileStatus.FINISH
                    fileTaskDao.updateSyncStatus(App.getInstance()?.userId, otgSession.sessionId, it.fileId, SyncStatus.Synchronized)
                    logDebug(this, "otg File ${otgSession.sessionId}_${it.fileId} end")
                }
            } catch (e: IOException) {
                // stoppedEarly stays false here, so the loop goes on with the next file while this
                // file keeps its old status.
                logError(this, "otg File error copying!", throwable = e)
            } finally {
                FileUtils2.closeQuietly(bos)
                FileUtils2.closeQuietly(inputStream)
            }
        }
        var result = true
        // Files finished in earlier runs also count, so a session is complete only when all of its
        // files carry FINISH.
        otgSession.files.forEach {
            if (it.status != FileStatus.FINISH) {
                result = false
            }
        }
        logDebug(this, "otg session $result")
        if (result) {
            otgSession.status = FileStatus.FINISH
            sessionDao.updateSyncStatus(App.getInstance()?.userId, otgSession.sessionId,  SyncStatus.Synchronized)
            val map = HashMap<String, String>()
            // The duration is divided by 1000 and truncated, so 65,400 is sent as "65".
            map["duration"]=(otgSession.duration/1000).toString()
            map["create_time"]=otgSession.sessionId.toString()
            map["BLE"]="0"
            var mAddress=OtgManager.INSTANCE.deviceAddress
            // The device address is attached to the pingback only when OtgManager holds a
            // non-empty one.
            if (mAddress.isNullOrEmpty()){
                APIManager.getInstance()
                        .sendPingback(Page.tr_record_shorthand.name,
                                Tag.complete_sync_offline_record.name,
                                Op.auto.name,
                                map)
            }else{
                APIManager.getInstance()
                        .sendPingback(Page.tr_record_shorthand.name,
                                Tag.complete_sync_offline_record.name,
                                Op.auto.name,
                                map,
                                mAddress)
            }

        } else {
            sessionDao.updateSyncStatus(App.getInstance()?.userId, otgSession.sessionId, if (paused) SyncStatus.Pause else SyncStatus.Created)
        }

        val endTime = System.currentTimeMillis()


        val costTime = endTime - startTime
        // Average kB/s over the whole run: 1,048,576 bytes in 2,000 ms gives 512.00; it is 0 when
        // no time has passed.
        val speed = if (costTime > 0) readCount * 1000f / costTime / 1024 else 0f
        logDebug(this, "otg Session end ${otgSession.sessionId} success: $result size: $readCount time: ${costTime}ms speed: ${String.format("%.2f", speed)}kB/s")
    }

    /**
     * Lazy, so the database is opened on first use inside syncFiles, on this thread.
     */
    private val sessionDao: SessionDao by lazy { MyDatabase.getDatabase(App.application!!).sessionDao() }
    private val fileTaskDao: FileTaskDao by lazy { MyDatabase.getDatabase(App.application!!).fileTaskDao() }
}
