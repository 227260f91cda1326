/*
 * Bitmap helpers: write a JPEG to the external storage root and announce it to the media scanner,
 * encode to PNG bytes, stretch to a given size, and delete a saved JPEG by name.
 * saveBitmapToSdCard and delFile both build the path as path plus name plus ".jpg". A file saved
 * by the first can therefore be removed by the second when path is the storage root followed by a
 * slash.
 */
package com.evrovan.teemo.translatepen.util

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Matrix
import android.net.Uri
import android.os.Environment

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

class ImageUtil {
    companion object {
        /**
         * Returns true only when the file was written. Any old file with the same name is deleted
         * first; if that delete fails or storage is not mounted, nothing is written and the result
         * is false.
         */
        fun saveBitmapToSdCard(context: Context, mybitmap: Bitmap, name: String): Boolean {
            var res = false
            val mFilePath = Environment.getExternalStorageDirectory().toString() + "/"
            val filepath = File(mFilePath)
            if (!filepath.exists()) {
                filepath.mkdir()
            }
            val imageFile = File(mFilePath + name + ".jpg")
            if (imageFile.exists()) {
                imageFile.delete()
            }
            if (!imageFile.exists()) {
                try {
                    val sdCardExist = Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED
                    if (sdCardExist) {
                        val stream = FileOutputStream(imageFile)
                        try {
                            mybitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)
                            stream.flush()
                        } finally {
                            stream.close()
                        }
                        res = true
                        val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
                        intent.data = Uri.fromFile(imageFile)
                        context.sendBroadcast(intent)
                    }
                } catch (e: FileNotFoundException) {
                    e.printStackTrace()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
            return res
        }

        /**
         * When needRecycle is true, the bitmap is recycled after compression, and the caller must
         * not use it again.
         */
        fun bmpToByteArray(bmp: Bitmap, needRecycle: Boolean): ByteArray {
            val output = ByteArrayOutputStream()
            bmp.compress(Bitmap.CompressFormat.PNG, 100, output)
            if (needRecycle) {
                bmp.recycle()
            }
            val result = output.toByteArray()
            try {
                output.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return result
        }

        /**
         * Scales each axis on its own to exactly width by height, so the aspect ratio is not kept;
         * a null bitmap gives null.
         */
        fun CutPicture(bitmap: Bitmap?, width: Int, height: Int): Bitmap? {
            if (bitmap != null) {
                var scaleX = width.toFloat() / bitmap.width
                var scaleY = height.toFloat() / bitmap.height

                val matrix = Matrix()
                matrix.postScale(scaleX, scaleY)
                return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
            }
            return null
        }

        /**
         * path must end with a separator, because name is appended to it directly.
         */
        fun delFile(path:String,name: String) {
            val filepath = File(path)
            if (!filepath.exists()) {
                filepath.mkdir()
            }
            val imageFile = File(path + name + ".jpg")
            if (imageFile.exists()) {
                imageFile.delete()
            }
        }
    }
}
