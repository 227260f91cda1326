/*
 * Scans a USB file system on a background thread for recordings stored under one directory per
 * record type, and passes the sessions found to callback. The callback is skipped when the scan is
 * interrupted or throws. listAllSessions asks listSessions for each RecordType's directory, keeps
 * the first session seen for each sessionId, and sorts the result newest first. listSessions
 * expects eight-digit directories holding HH_mm_ss files ending in AVC, with optional WAV and DAT
 * siblings, and builds a session with a single file for each AVC file.
 */
package com.evrovan.teemo.translatepen.business.otg

import com.github.mjdev.libaums.fs.UsbFile
import com.evrovan.teemo.bluetooth.PenModelHelper
import com.evrovan.teemo.log.util.logDebug
import com.evrovan.teemo.log.util.logError
import com.evrovan.teemo.translatepen.hardware.otg.OtgFile
import com.evrovan.teemo.translatepen.hardware.otg.OtgSession
import com.evrovan.teemo.translatepen.room.RecordType
import java.text.SimpleDateFormat
import java.util.Locale

internal class OtgSessionLister(private val root: UsbFile, private val deviceId: String, private val sn: String, private val callback: (ArrayList<OtgSession>?) -> Unit) : Thread() {


    override fun run() {
        try {
            val sessions = listAllSessions()
            // Receives null when no record-type directory had any entries.
            callback(sessions)
        } catch (e: InterruptedException) {
            logDebug(this@OtgSessionLister, "interrupt check file")
        } catch (e: Exception) {
            logError(this@OtgSessionLister, "error:", throwable = e)
            e.printStackTrace()
        }
    }

    private fun listSessions(root: UsbFile, recordType: RecordType): ArrayList<OtgSession>? {
        val dirs = root.listFiles().toList()

        logDebug(this, "list File ${dirs.size}")
        if (dirs.isEmpty()) {
            // null only for a directory with no entries; entries with names that do not match
            // still produce an empty list, which listAllSessions treats as a result.
            return null
        }

        val sessions = arrayListOf<OtgSession>()

        // Parses the eight-digit directory name joined with the time stem, so both must together
        // fit this pattern.
        val format = SimpleDateFormat("yyyyMMddHH_mm_ss", Locale.getDefault())

        dirs.forEach { t ->
            val date = t.name
            val isDate = "[0-9]{8}".toRegex().matches(date)
            if (isDate) {
                val files = t.listFiles().toList()

                files.forEach {
                    val time = it.name
                    if ("[0-9]{2}_[0-9]{2}_[0-9]{2}(.AVC)".toRegex().matches(time)) {
                        val timeStamp = it.name.removeSuffix(".AVC")

                        val avcFile = it
                        // Audio and thumbnail are matched by the same time stem and are null when
                        // absent.
                        val audioFile = files.firstOrNull { it.name == "$timeStamp.WAV" }
                        val thumbFile = files.firstOrNull { it.name == "$timeStamp.DAT" }

                        // Seconds since the epoch, parsed in the default time zone of
                        // SimpleDateFormat.
                        val sessionId = (format.parse(date + timeStamp).time) / 1000


                        val otgFiles = arrayListOf<OtgFile>()

                        // The value converted from the AVC file size is used both for the file
                        // length and for the session.
                        val length = PenModelHelper.toChannelSamples(avcFile.length, "506")
                        val fileId = 1

                        val file = (OtgFile(fileId, length, avcFile, audioFile, thumbFile))
                        logDebug(this, "sessionId: $sessionId date: ${t.name} time: $timeStamp recordType: $recordType len: $length")

                        otgFiles.add(file)

                        // The Long seconds value is narrowed to Int, the type used for
                        // de-duplication and sorting.
                        sessions.add(OtgSession(deviceId, sn, sessionId.toInt(), length, recordType, otgFiles))
                    }


                }
            }
        }
        return sessions
    }

    private fun listAllSessions(): ArrayList<OtgSession>? {
        var result: ArrayList<OtgSession>? = null

        val ids = arrayListOf<Int>() // 本地是秒

        // The order of RecordType.values() decides which type keeps a sessionId that appears under
        // more than one tag.
        for (recordType in RecordType.values()) {
            val dirByName = root.search(RecordType.getTag(recordType))
            if (dirByName != null && dirByName.isDirectory) {
                val sessions = listSessions(dirByName, recordType)
                if (sessions != null) {
                    if (result == null) {
                        result = ArrayList()
                    }
                    // 合并，去重
                    sessions.forEach {
                        if (!ids.contains(it.sessionId)) {
                            ids.add(it.sessionId)
                            result.add(it)
                        }
                    }
                }
            } else {
                logDebug(this, "not found ${RecordType.getTag(recordType)} ${dirByName?.isDirectory}")
            }
        }

        if (result != null && result.size > 1) {
            // The negated key sorts in descending order, so the largest sessionId, the latest
            // recording, comes first.
            result.sortWith(compareBy<OtgSession> { -it.sessionId })
        }

        return result
    }

}
