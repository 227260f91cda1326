/*
 * OTA start request holding the uid, the from and to versions, the file size and the CRC.
 */
package com.evrovan.teemo.wifi

import android.support.annotation.Keep

@Keep
data class WifiStartOTARequest(val uid: Long, val from_version: Int, val to_version: Int, val file_size: Int, val CRC: Int)
