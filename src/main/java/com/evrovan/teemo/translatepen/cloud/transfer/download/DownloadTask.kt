package com.evrovan.teemo.translatepen.cloud.transfer.download

import com.evrovan.teemo.translatepen.cloud.transfer.DownloadListener
import java.io.File

abstract class DownloadTask(private val tag: Any) : DownloadListener<File> {
    /**
     * Defaults to 0; subclasses may override it.
     */
    open val state: Int? = 0
}
