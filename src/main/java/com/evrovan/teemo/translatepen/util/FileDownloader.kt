/*
 * Downloads a file over HTTP with the client from HttpUtils and keeps it only if its MD5 matches
 * the expected value. download enqueues a GET request, and DownloadCallback then copies the body
 * into the save directory in 2 KB chunks, reports percent progress and checks the checksum.
 * Results reach the caller through DownloadListener, whose methods run on OkHttp's background
 * thread.
 */
package com.evrovan.teemo.translatepen.util

import com.evrovan.teemo.log.util.logDebug
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl
import okhttp3.Request
import okhttp3.Response
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.Locale

object FileDownloader {

    /**
     * A url that HttpUrl cannot parse leaves httpbuilder null, so the !! below throws on the
     * caller's thread instead of reaching onFailed.
     */
    fun download(fileName: String, md5: String, url: String, saveDir: String, mListener: DownloadListener) {
        val httpbuilder = HttpUrl.parse(url)?.newBuilder()?.apply {
            logDebug(this@FileDownloader, "http request get -> ${build()}")
        }
        val requestLogin = Request.Builder().url(httpbuilder!!.build()).get().build()
        val mInstance = HttpUtils.client;
        val responseCall = mInstance.newCall(requestLogin)
        responseCall.enqueue(DownloadCallback(mListener, saveDir,fileName,md5))
    }

    class DownloadCallback(private val listener: DownloadListener,
                           private val saveDir: String,
                           private val fileName: String,
                           private val md5: String): Callback {
        override fun onFailure(call: Call, e: IOException) {
            listener.onFailed()
        }

        override fun onResponse(call: Call, response: Response) {
            if(response.isSuccessful){
                val buff = ByteArray(1024*2)
                var current = 0L
                var fileOutputStream: FileOutputStream? = null
                var inputStream: InputStream? = null
                val dir = FileUtils2.getAbsoluteDir(saveDir)
                try {
                    inputStream = response.body()!!.byteStream()
                    val total = response.body()!!.contentLength()
                    val file = File(dir, fileName)
                    fileOutputStream = FileOutputStream(file)
                    var len = -1
                    loop@ while (true) {
                        len = inputStream.read(buff)
                        if (len == -1) {
                            break@loop
                        }
                        fileOutputStream.write(buff,0,len)
                        current += len
                        // total is -1 when the length is unknown, and then no progress is sent;
                        // otherwise 2048 of 4096 bytes reports (2048 / 4096 * 100) = 50.
                        if (total > 0) {
                            val progress = (current * 1.0f / total * 100).toInt()
                            listener.onProgress(progress)
                        }
                    }
                    fileOutputStream.flush()
                    // Only the computed digest is upper-cased, so the expected md5 must already be
                    // upper-case to match; a file that does not match is deleted before onFailed.
                    val downloadfileMd5 = Md5Util.getFileMd5(file).toUpperCase(Locale.ENGLISH)
                    logDebug(this,"downloadFile md5 ${downloadfileMd5} - $md5 - ${downloadfileMd5 == md5}")
                    if(downloadfileMd5 == md5){
                        listener.onSuccess(file)
                    } else {
                        file.delete()
                        listener.onFailed()

                    }

                } catch (e: Exception) {
                    // Any exception while opening, copying or hashing, including a missing body,
                    // ends in onFailed.
                    listener.onFailed()
                } finally {
                    // Each stream is closed in its own try, so a failing close on one does not
                    // skip the other.
                    try {
                        if (inputStream != null)
                            inputStream.close()
                    } catch (e: IOException) {
                    }
                    try {
                        if (fileOutputStream != null)
                            fileOutputStream.close()
                    } catch (e: IOException) {
                    }
                }
            } else {
                // The body is never read on this path, so the response is closed here to release
                // its connection.
                response.close()
                listener.onFailed()
            }
        }

    }


    interface DownloadListener{
        fun onProgress(progress:Int)
        fun onSuccess(file:File)
        fun onFailed()
    }
}
