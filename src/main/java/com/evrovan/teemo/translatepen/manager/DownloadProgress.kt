package com.evrovan.teemo.translatepen.manager

/**
 * A SaveTimeInfo with rate and count, plus a type string.
 */
class DownloadProgress(rate: Float, count: Int, val type: String): SaveTimeInfo(rate, count) {
    /** The session being downloaded (RecordManager passes it as count) and the fraction done. */
    val sessionId get() = count
    val progress get() = rate
}
