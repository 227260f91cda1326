/*
 * Maps each phone recording file format option to its list position, its localized label and the
 * matching PhoneRecordService.OutputFormat. The labels are resolved from string resources once,
 * when the enum class is first loaded.
 */
package com.evrovan.teemo.translatepen.business.home.view

import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.manager.phonerecord.PhoneRecordService
import com.evrovan.teemo.translatepen.util.TimeUtils

enum class PhoneRecFormat(val index: Int,val format:String,val outputType:PhoneRecordService.OutputFormat){
    PHONE_REC_FORMAT_MP3(0,TimeUtils.instance.getString(R.string.rec_format_mp3), PhoneRecordService.OutputFormat.Mp3),
    PHONE_REC_FORMAT_WAV(1,TimeUtils.instance.getString(R.string.rec_format_wav),PhoneRecordService.OutputFormat.Wav);

    companion object PhoneRecFormatCompanion {
        /**
         * Finds an entry by exact label text and returns null when nothing matches, so the label
         * must come from these same entries.
         */
        fun findByFormat(format: String): PhoneRecFormat? {
            values().forEach {
                if (it.format == format) {
                    return it
                }
            }
            return null
        }
    }
}
