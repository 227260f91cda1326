package com.evrovan.teemo.translatepen.cloud.manager

import com.evrovan.teemo.translatepen.cloud.request.Request
import com.evrovan.teemo.translatepen.cloud.transfer.UploadManager
import com.evrovan.teemo.translatepen.cloud.transfer.upload.UploadTask

/** The uploads of UploadManager, reached by tag. */
class OkUpload private constructor() {
    /** The upload whose tag contains key, if any. */
    @Suppress("UNCHECKED_CAST")
    fun <T> filter(key: String): UploadTask<T>? = UploadManager.instance.findTask(key) as UploadTask<T>?

    /** Cancels and forgets every upload. */
    fun removeAll() {
        ArrayList(UploadManager.instance.getTasks().values).forEach { it.cancel() }
    }

    companion object {
        @get:JvmName("instance")
        private val instance by lazy { OkUpload() }

        @JvmStatic
        fun getInstance(): OkUpload = instance

        @JvmStatic
        fun <T> request(tag: String, request: Request<T, *>): UploadTask<T> = UploadManager.createUpload(tag, request)
    }
}
