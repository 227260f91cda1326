/*
 * Holds one recording's files on a USB volume: a required avc file, optional wav and txt files,
 * and a mutable status that starts at DOWNLOAD.
 */
package com.evrovan.teemo.translatepen.business.otg

import com.github.mjdev.libaums.fs.UsbFile

data class OtgFile(val fileId: Int,
                   val duration: Int,
                   val avcFile: UsbFile,
                   val wavFile: UsbFile?,
                   val txtFile: UsbFile?,
                   var status: FileStatus = FileStatus.DOWNLOAD) {
    override fun toString(): String {
        return "fileId: $fileId duration: $duration fileName: ${avcFile.name}"
    }
}
