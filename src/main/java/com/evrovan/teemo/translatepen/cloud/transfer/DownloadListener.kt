package com.evrovan.teemo.translatepen.cloud.transfer

import com.evrovan.teemo.translatepen.cloud.transfer.callback.ProgressListener
import java.io.File

/** Listener of a download; the result is the downloaded file. */
abstract class DownloadListener(tag: Any?) : ProgressListener<File>(tag)
