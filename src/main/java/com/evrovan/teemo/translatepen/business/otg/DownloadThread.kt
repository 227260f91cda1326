/*
 * Copies every unfinished file of one USB session to a local AVC file on a background thread, and
 * after each chunk reports the percent done and the seconds left to every listener. Progress is
 * measured against the summed size of the files not yet FINISH when the run starts. Each file that
 * completes is marked FINISH in memory and its sync status is written to the file table. After the
 * loop, the session is stored as Synchronized only if all its files are FINISH, otherwise as
 * Created. The start callback runs first, and the end callback runs after a normal return or a
 * caught InterruptedException.
 */
package com.evrovan.teemo.translatepen.business.otg

import com.github.mjdev.libaums.fs.UsbFileInputStream
import com.evrovan.teemo.k.util.d
import com.evrovan.teemo.k.util.e
import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.business.otg.FileStatus.FINISH
import com.evrovan.teemo.translatepen.manager.FileCenter
import com.evrovan.teemo.translatepen.room.FileTaskDao
import com.evrovan.teemo.translatepen.room.MyDatabase
import com.evrovan.teemo.translatepen.room.SessionDao
import com.evrovan.teemo.translatepen.room.SyncStatus
import java.io.BufferedOutputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.CopyOnWriteArrayList

class DownloadThread(
        private val otgSession: OtgSession,
        val listeners: CopyOnWriteArrayList<OtgDownloadListener>,
        val start: () -> Unit,
        val end: () -> Unit
) : Thread() {
    /**
     * Both DAOs are opened on first use inside the download, and App.application must already be
     * set by then.
     */
    private val sessionDao : SessionDao by lazy {
        MyDatabase.getInstance(App.application!!).sessionDao()
    }
    private val fileTaskDao : FileTaskDao by lazy {
        MyDatabase.getInstance(App.application!!).fileTaskDao()
    }

    override fun run() {
        start.invoke()
        try {
            downloadSession()
        } catch (e: InterruptedException) {
            d("Interrupted Download Thread")
        }
        end.invoke()
    }

    private fun downloadSession() {
        // Files finished in earlier runs are left out, so the percentages cover only what is left;
        // e.g. files of 100 KB (FINISH) and 300 KB give a total of 300 KB.
        var totalSize = otgSession.files.filter {
            it.status != FileStatus.FINISH
        }.sumBy {
            it.avcFile.length.toInt()
        }
        d("otg session total size $totalSize")
        var downloadSize = 0
        val startTime = System.currentTimeMillis()
        d("otg Session start ${otgSession.sessionId}")
        for (file in otgSession.files) {
            d("otg File ${otgSession.sessionId}_${file.fileId} ${file.status}")
            if (file.status != FileStatus.FINISH) {
                d("otg File ${file.fileId} start")
                val usbFile = file.avcFile
                val totalLen = usbFile.length
                val localFile = FileCenter.getCompleteAvc(App.app!!.userId, otgSession.sessionId)

                var writer: BufferedOutputStream? = null
                var input: UsbFileInputStream? = null
                try {
                    writer = BufferedOutputStream(FileOutputStream(localFile))
                    input = UsbFileInputStream(usbFile)
                    val buffer = ByteArray(32 * 1024)
                    var count = 0
                    d("otg File length: ${otgSession.sessionId}-${file.fileId} $totalLen")
                    // The interrupt flag is checked between 32 KB reads, so an interrupt stops the
                    // copy after the current chunk.
                    while (!isInterrupted) {
                        count = input.read(buffer)
                        if (count == -1) {
                            break
                        }
                        writer.write(buffer, 0, count)
                        downloadSize += count
                        d("otg File download: $downloadSize/$totalSize")
                        // Estimated remaining time in seconds
                        val left = (System.currentTimeMillis() - startTime) * (totalSize - downloadSize) / downloadSize / 1000
                        // The time left extrapolates the average rate so far: after 2,000 ms with
                        // 100 KB of 400 KB copied, left = 2000 × 300 / 100 / 1000 = 6 s, and the
                        // percent is 100 × 100 / 400 = 25.
                        listeners.forEach {
                            it.onProgress((downloadSize.toFloat() * 100 / totalSize).toInt(), left.toInt(), otgSession.sessionId)
                        }
                    }

                    // If the loop ended on an interrupt, the file stays unfinished and the
                    // remaining files are skipped, so the check below stores Created.
                    if (!isInterrupted) {
                        file.status = FINISH
                        // 更新文件信息
                        fileTaskDao.updateSyncStatus(App.app?.userId, otgSession.sessionId, file.fileId, SyncStatus.Synchronized)

                        d("otg File ${otgSession.sessionId}_${file.fileId} end")
                    } else {
                        break
                    }

                } catch (ioe: IOException) {
                    // An IO failure leaves this file unfinished, and the loop moves on to the next
                    // file.
                    e("otg File error copying!")
                } finally {
                    // Both streams are closed whether the copy finished, failed or stopped on an
                    // interrupt.
                    writer?.close()
                    input?.close()
                }
            }
        }

        // 再次检查是否全部都下载完了
        var flag = true
        // This check counts files finished in earlier runs as well, so a session becomes
        // Synchronized once all its files are done across runs.
        for (file in otgSession.files) if (file.status != FINISH) flag = false
        d("otg session $flag")
        if (flag) {
            otgSession.status = FINISH
            sessionDao.updateSyncState(App.app?.userId, otgSession.sessionId, SyncStatus.Synchronized)

        } else {
            sessionDao.updateSyncState(App.app?.userId, otgSession.sessionId, SyncStatus.Created)
        }
        val endTime = System.currentTimeMillis()


        val timeGap = endTime - startTime
        // This gives the average rate in KB/s; e.g. 2,048,000 bytes in 4,000 ms gives 2,048,000 ×
        // 1000 / 4000 / 1024 = 500.
        val speed = if (timeGap > 0) {
            downloadSize * 1000.0f / timeGap / 1024
        } else {
            0.0f
        }

        d("otg Session end ${otgSession.sessionId} success: $flag size: $downloadSize time: ${timeGap}ms speed: ${String.format("%.2f", speed)}kB/s")
    }

}
