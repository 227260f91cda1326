package com.evrovan.teemo.translatepen.cloud.transfer

import com.evrovan.teemo.translatepen.cloud.transfer.callback.ProgressListener
import java.io.File

/** Listener of a download; the result is the downloaded file. */
abstract class DownloadListener(tag: Any?) : ProgressListener<File>(tag) {
    /** The cloud versions being fetched, stored on the session's Cloud row when the download ends. */
    var contentVersion: Long? = 0
    var voiceVersion: Long? = 0
    /** 1 when the session's queued retransmissions were dropped for the new content. */
    var clearRetransmission = 0
}
