/*
 * Looks up one recorded session on a USB drive by its start time and builds an OtgSession for it.
 * The session id is read as Unix seconds and turned into a day folder name and a time-based file
 * stem. The lookup searches the folder for the record type, then the matching day folder, then a
 * .AVC file with that stem, and attaches .WAV and .DAT siblings when present. The result goes to
 * the callback, or null when anything is missing; on an exception the error is logged and the
 * callback is not called.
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
import java.util.Date
import java.util.Locale

internal class OtgSessionFetcher(private val root: UsbFile, private val deviceId: String, private val sn: String, private val sessionTime: Int, private val recordType: RecordType, private val callback: (OtgSession?) -> Unit) : Thread() {

    /**
     * The manager hands this to its executor as a plain Runnable, so it runs on that executor
     * thread rather than as a started Thread.
     */
    override fun run() {
        try {
            callback(findSession(sessionTime))
        } catch (e: InterruptedException) {
            logDebug("interrupt check file")
        } catch (e: Exception) {
            logError("error:", throwable = e)
            e.printStackTrace()
        }
    }

    private fun findSession(sessionId: Int): OtgSession? {
        val recordTypeName = RecordType.getTag(recordType)
        // A missing record-type folder ends the lookup with null.
        val recordPath = root.search(recordTypeName) ?: run {
            logDebug("not found $recordTypeName")
            return null
        }
        val dayDirs = recordPath.listFiles()
        if (dayDirs.isEmpty()) return null
        // Converts seconds to milliseconds; the Long literal keeps the multiplication from
        // overflowing Int.
        val date = Date(sessionId * 1000L)
        // Both formats use the device's default time zone, so the expected folder and file names
        // depend on the zone the device is currently set to.
        val dFormat = SimpleDateFormat("yyyyMMdd", Locale.getDefault())
        val tFormat = SimpleDateFormat("HH_mm_ss", Locale.getDefault())
        val day = dFormat.format(date)
        val time = tFormat.format(date)
        for (dayDir in dayDirs) {
            if (dayDir.name == day) {
                val timeFiles = dayDir.listFiles()
                for (timeDir in timeFiles) {
                    // For example, a stem of 09_05_30 matches 09_05_30.AVC here and then looks for
                    // 09_05_30.WAV and 09_05_30.DAT beside it; either of those may be null.
                    if (timeDir.name == "$time.AVC") {
                        val wavFile = timeFiles.firstOrNull { it.name == "$time.WAV" }
                        val datFile = timeFiles.firstOrNull { it.name == "$time.DAT" }
                        val files = arrayListOf<OtgFile>()
                        val len = PenModelHelper.toChannelSamples((timeDir.length), "506")
                        // The sample count from toChannelSamples serves both as this file's length
                        // and as the session duration.
                        val otgFile = OtgFile(1, len, timeDir, wavFile, datFile)
                        logDebug("sessionId: $sessionId date: $day time: $time recordType: $recordType len: $len")
                        files.add(otgFile)
                        return OtgSession(deviceId, sn, sessionId, len, recordType, files)
                    }
                }
            }
        }
        return null
    }
}
