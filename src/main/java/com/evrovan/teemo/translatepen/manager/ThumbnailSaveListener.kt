/*
 * Makes a JPEG thumbnail from a downloaded image once the download succeeds and ignores all other
 * download events. The progress tag is split on '#', and parts 0, 1 (as Int) and 3 map through
 * TranslatePenFiles to the image and thumbnail paths.
 */
package com.evrovan.teemo.translatepen.manager

import android.graphics.Bitmap
import com.bumptech.glide.Glide
import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.cloud.model.Progress
import com.evrovan.teemo.translatepen.cloud.transfer.download.DownloadTask
import com.evrovan.teemo.translatepen.util.FileUtils2
import java.io.File
import java.io.FileOutputStream

class ThumbnailSaveListener(tag: Any) : DownloadTask(tag) {
    override fun onStart(progress: Progress) {

    }

    override fun onError(progress: Progress) {

    }

    override fun onSuccess(t: File, progress: Progress) {
        val split = progress.tag!!.split("#")
        try {
            val context = App.getApplication()
            val filePath = TranslatePenFiles.getImageFile(split[0], split[1].toInt(), split[3])

            // Glide's get() blocks until decoding finishes, so this callback must not run on the
            // main thread.
            var bitmap = Glide.with(context)
                    .load(FileUtils2.getUriForFile(context, filePath))
                    .asBitmap()
                    .into(600, 800)
                    .get()
            // Portrait bounds of 600x800 are tried first. A landscape result is decoded again
            // within 800x600.
            if (bitmap.height < bitmap.width) {
                bitmap = Glide.with(context)
                        .load(FileUtils2.getUriForFile(context, filePath))
                        .asBitmap()
                        .into(800, 600)
                        .get()
            }
            val saveFilePath = TranslatePenFiles.getThumbFile(split[0], split[1].toInt(), split[3])
            val fileOutputStream = FileOutputStream(saveFilePath)
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream)
            fileOutputStream.flush()
            fileOutputStream.close()
        } catch (e: Exception) {
            // A short tag or non-numeric second part fails here and is only printed.
            e.printStackTrace()
        }
    }

    override fun onProgress(progress: Progress) {

    }

    override fun onCancel(progress: Progress) {

    }

}
