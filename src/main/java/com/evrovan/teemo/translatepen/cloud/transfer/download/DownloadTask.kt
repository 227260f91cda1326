/*
 * Download listener base that adds an overridable state, 0 by default.
 */
package com.evrovan.teemo.translatepen.cloud.transfer.download

import com.evrovan.teemo.translatepen.cloud.transfer.DownloadListener

abstract class DownloadTask(tag: Any) : DownloadListener(tag) {
    open val state: Int? = 0
}
