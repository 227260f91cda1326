/*
 * An immutable record that links a session's remote id and the file's remote and local ids to a
 * FileStatus, a length and a crc string.
 */
package com.evrovan.teemo.translatepen.bean

import android.support.annotation.Keep

@Keep
data class File(
        val sessionRemoteId : Long,
        val remoteId        : Long,
        val localId         : Long,
        val status          : FileStatus,
        val fileLength      : Long,
        val crc             : String
)
