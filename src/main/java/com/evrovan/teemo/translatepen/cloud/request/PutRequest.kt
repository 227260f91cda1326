/*
 * Builds a PUT whose body is the file given to upFile, or an empty body when there is none.
 */
package com.evrovan.teemo.translatepen.cloud.request

import okhttp3.MediaType
import okhttp3.RequestBody
import java.io.File

/** A PUT; upFile sends the file as the body (application/octet-stream). */
class PutRequest<T>(url: String) : Request<T, PutRequest<T>>(url) {
    private var file: File? = null

    fun upFile(file: File): PutRequest<T> {
        this.file = file
        return this
    }

    /**
     * 0 when no file was set.
     */
    fun fileLength(): Long = file?.length() ?: 0L

    /**
     * Without a file the body is zero bytes with no media type, so generateBody never returns
     * null.
     */
    override fun generateBody(): RequestBody? =
        file?.let { RequestBody.create(MediaType.parse("application/octet-stream"), it) } ?: RequestBody.create(null, ByteArray(0))

    override fun method(builder: okhttp3.Request.Builder, body: RequestBody?): okhttp3.Request.Builder = builder.put(body!!)
}
