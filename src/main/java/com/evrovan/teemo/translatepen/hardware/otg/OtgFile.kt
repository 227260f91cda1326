/*
 * Describes one recording file on a USB drive: its id, its duration, the required avc file,
 * optional wav and txt files, and a mutable status.
 */
package com.evrovan.teemo.translatepen.hardware.otg

import android.support.annotation.Keep
import com.github.mjdev.libaums.fs.UsbFile

@Keep
data class OtgFile(val fileId: Int,//文件id
                   val duration: Int,//文件时长
                   val avcFile: UsbFile,
                   val wavFile: UsbFile?,
                   val txtFile: UsbFile?,
                   var status: FileStatus = FileStatus.DOWNLOAD) {
    /**
     * Prints only the avc file name, leaving out wav, txt and status.
     */
    override fun toString(): String {
        return "fileId: $fileId duration: $duration fileName: ${avcFile.name}"
    }
}
