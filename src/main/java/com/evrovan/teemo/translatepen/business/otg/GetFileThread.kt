/*
 * Scans the USB drive's RECORD folder on a background thread and builds one single-file session
 * per AVC recording, then hands the list to a callback with the newest first. Date folders must
 * have eight-digit names, and recordings must be named as two-digit hour, minute and second groups
 * ending in AVC. WAV and DAT files with the same stem are attached when they exist. The session id
 * is the recording's local time in seconds, parsed from the folder name and file stem together.
 */
package com.evrovan.teemo.translatepen.business.otg

import com.github.mjdev.libaums.fs.UsbFile
import com.evrovan.teemo.bluetooth.PenTransform
import com.evrovan.teemo.k.util.d
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Locale
import kotlin.text.Regex
import kotlin.text.removeSuffix

class GetFileThread(
        private val root: UsbFile,
        private val deviceId: String,
        private val sn: String,
        private val callback: (files: ArrayList<OtgSession>?) -> Unit
): Thread()  {

    override fun run() {
        try {
            val files = checkFile()
            // If an InterruptedException escapes the scan, the callback is skipped.
            callback.invoke(files)
        } catch (e: InterruptedException) {
            d("interrupt check file")
        }
    }

    private fun checkFile(): ArrayList<OtgSession>? {
        val record = root.search("RECORD")
        if (record != null) {
            val dates = record.listFiles()
            d("list File ${dates.size}")

            // The callback gets null when RECORD is missing or has no entries, but an empty list
            // when no names match.
            if (dates.isEmpty()) {
                return null
            }

            val re = Regex("[0-9]{8}")
            val reTime = Regex("[0-9]{2}_[0-9]{2}_[0-9]{2}(.AVC)")

            val list = ArrayList<OtgSession>()
            val sdf = SimpleDateFormat("yyyyMMddHH_mm_ss", Locale.getDefault())
            for (date in dates) {
                val dateName = date.name
                if (re.matches(dateName)) {
                    val times = date.listFiles()
                    for (time in times) {
                        val timeName = time.name
                        if (reTime.matches(timeName)) {
                            val prefixName = time.name.removeSuffix(".AVC")
                            val wavFile = times.firstOrNull { it.name == prefixName + ".WAV" }
                            val datFile = times.firstOrNull { it.name == prefixName + ".DAT" }
                            // The folder name and the stem are joined to fit the format; e.g.
                            // 20190305 and 14_30_05 become 2019030514_30_05, which is parsed in
                            // the default time zone.
                            val dateStr = dateName + prefixName
                            val sessionId = sdf.parse(dateStr).time / 1000 // 结果为秒
                            val files = ArrayList<OtgFile>()
                            val len = PenTransform.transformDuration(time.length, "506")
                            val file = OtgFile(1, len, time, wavFile, datFile)
                            d("sessionId: $sessionId date: ${date.name} time: $prefixName len: $len")
                            files.add(file)
                            list.add(OtgSession(deviceId, sn, sessionId.toInt(), len, files))
                        }
                    }
                }
            }

            // Sorting on the negated id puts the sessions in order from newest to oldest.
            if (list.size > 1) {
                list.sortBy {
                    -it.sessionId
                }
            }

            return list
        } else {
            d("not found RECORD")
            return null
        }
    }

}
