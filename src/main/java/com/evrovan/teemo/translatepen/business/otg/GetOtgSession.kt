/*
 * Finds one recording on the USB drive by session id on a background thread and passes it, or
 * null, to a callback. The id is taken as seconds since the epoch. It is formatted in the default
 * time zone back into a yyyyMMdd folder name and an HH_mm_ss file stem, which reverses the parsing
 * done when sessions are listed. The first matching folder and AVC file become a single-file
 * session, with WAV and DAT files of the same stem attached when present.
 */
package com.evrovan.teemo.translatepen.business.otg

import com.github.mjdev.libaums.fs.UsbFile
import com.evrovan.teemo.bluetooth.PenTransform
import com.evrovan.teemo.k.util.d
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale

class GetOtgSession(
        private val root: UsbFile,
        private val deviceId: String,
        private val sn: String,
        private val sessionId: Int,
        private val callback: (file: OtgSession?) -> Unit
): Thread()  {

    override fun run() {
        try {
            val files = getFile(sessionId)
            callback.invoke(files)
        } catch (e: InterruptedException) {
            d("interrupt check file")
        }
    }

    private fun getFile(sessionId: Int): OtgSession? {
        val record = root.search("RECORD")
        if (record != null) {
            val dates = record.listFiles()
            d("list File ${dates.size}")

            if (dates.isEmpty()) {
                return null
            }

            // The seconds are widened to Long before multiplying, because an id times 1000 would
            // overflow an Int.
            val date = Date(sessionId.toLong() * 1000)
            val datePrefix = SimpleDateFormat("yyyyMMdd", Locale.getDefault())
            val timePrefix = SimpleDateFormat("HH_mm_ss", Locale.getDefault())
            val dateName = datePrefix.format(date)
            val timeName = timePrefix.format(date)

            for (dateFile in dates) {
                if (dateFile.name == dateName) {
                    val times = dateFile.listFiles()
                    for (time in times) {
                        // The names must match exactly, so a recording saved in a different time
                        // zone from this device's is not found.
                        if (time.name == timeName + ".AVC") {
                            val wavFile = times.firstOrNull { it.name == timeName + ".WAV" }
                            val datFile = times.firstOrNull { it.name == timeName + ".DAT" }
                            val files = ArrayList<OtgFile>()
                            val len = PenTransform.transformDuration(time.length, "506")
                            val file = OtgFile(1, len, time, wavFile, datFile)
                            d("sessionId: $sessionId date: $dateName time: $timeName len: $len")
                            files.add(file)

                            return OtgSession(deviceId, sn, sessionId.toInt(), len, files)
                        }
                    }
                }
            }

            // The result is null when no date folder or AVC file matches, just as when RECORD is
            // missing or empty.
            return null
        } else {
            d("not found RECORD")
            return null
        }
    }

}
