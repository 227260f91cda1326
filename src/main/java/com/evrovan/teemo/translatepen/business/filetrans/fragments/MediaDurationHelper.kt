/*
 * Reads a media file's duration in milliseconds with MediaMetadataRetriever, from either a content
 * Uri or an open file descriptor, and converts milliseconds to hours.
 */
package com.evrovan.teemo.translatepen.business.filetrans.fragments

import android.content.Context
import android.media.MediaMetadataRetriever
import android.net.Uri
import java.io.FileDescriptor
import java.io.FileNotFoundException

object MediaDurationHelper {

    private val SAMPLE_RATE_LOW = 8000 * 8 / 20
    private val SAMPLE_RATE_HIGH = 16000
    fun getDurationFromUri(context: Context, uri: Uri): Long {
        var duration = 0L
        try {
            val parcelFileDescriptor = context.contentResolver.openFileDescriptor(uri, "r")
            // use closes the descriptor after reading; a null descriptor, a missing file or any
            // runtime failure leaves the result at 0.
            parcelFileDescriptor?.use {
                val fileDescriptor = it.fileDescriptor
                duration = getDuration(fileDescriptor)
            }
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: RuntimeException) {
        }
        return duration
    }
    fun getDuration(fileDescriptor: FileDescriptor): Long {
        val metadataRetriever = MediaMetadataRetriever()
        try {
            metadataRetriever.setDataSource(fileDescriptor)
            return extractDuration(metadataRetriever)
        } finally {
            // Released in finally, so the retriever is freed even when setDataSource or parsing
            // throws; those exceptions still reach the caller.
            metadataRetriever.release()
        }
    }

    private fun extractDuration(metadataRetriever: MediaMetadataRetriever): Long {
        // A missing duration key gives 0.
        return metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLong() ?: 0L
    }

    fun millisToHours(milliSeconds: Long): Float {
        // Divides by 60, 60 and 1000 in turn: 7,200,000 ms gives 120,000, then 2,000, then 2.0
        // hours.
        val seconds = milliSeconds / 60f
        val minutes = seconds / 60f
        return minutes / 1000f
    }
}
