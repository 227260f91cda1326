/*
 * Writes bitmaps to shared storage, encodes them to PNG bytes and rescales them through stateless
 * companion functions. The file-based saves write under the external storage directory, then
 * broadcast a media-scan intent so gallery apps index the file. On Android Q and later,
 * saveBitmapToCamera instead writes through a MediaStore content URI via insertImageToMediaStore.
 * Most failures are caught and show up as a false or null result rather than an exception.
 */
package com.evrovan.teemo.translatepen.util

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Matrix
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

class BitmapUtils {

    companion object {


        /**
         * Saves mybitmap as name plus .jpg in the external storage root at JPEG quality 100,
         * replacing any existing file. Returns true only after the bytes are written and the
         * stream is closed; unmounted storage, an old file that could not be deleted, or a caught
         * I/O error all give false.
         */
        fun saveImage(context: Context, mybitmap: Bitmap, name: String): Boolean {

            val storePath = Environment.getExternalStorageDirectory().toString() + "/"
            val appDir = File(storePath)
            if (!appDir.exists()) {
                appDir.mkdir()
            }
            val imageFile = File(storePath + name + ".jpg")
            if (imageFile.exists()) {
                imageFile.delete()
            }
            var iscompleted = false
            // Checked again because delete can fail, in which case nothing is written and the
            // result stays false.
            if (!imageFile.exists()) {
                try {
                    val fos: FileOutputStream
                    val status = Environment.getExternalStorageState()
                    if (status == Environment.MEDIA_MOUNTED) {
                        fos = FileOutputStream(imageFile)
                        mybitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)
                        fos.flush()
                        fos.close()

                        iscompleted = true
                        val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
                        intent.setData(Uri.fromFile(imageFile))
                        context.sendBroadcast(intent)
                    }

                } catch (e: FileNotFoundException) {
                    e.printStackTrace()
                } catch (e: IOException) {
                    e.printStackTrace()
                }

            }
            return iscompleted
        }

        /**
         * Encodes bmp as PNG in memory; PNG is lossless, so the quality value 100 does not change
         * the output. When isRecycle is true the bitmap is recycled only after compress has copied
         * its pixels into baos, so the bytes are complete but the caller must not use bmp
         * afterwards.
         */
        fun toPngBytes(bmp: Bitmap, isRecycle: Boolean): ByteArray {
            val baos = ByteArrayOutputStream()
            bmp.compress(Bitmap.CompressFormat.PNG, 100, baos)
            if (isRecycle) {
                bmp.recycle()
            }

            val byteArray = baos.toByteArray()
            try {
                baos.close()
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
            return byteArray
        }

        /**
         * Returns a new bitmap stretched to newWith by newHeight, or null when bitmap is null.
         * Each axis gets its own factor, so aspect ratio is not kept: a 200x100 source scaled to
         * 100x100 uses 0.5 horizontally and 1.0 vertically, and the filter flag smooths the
         * resampled pixels.
         */
        fun scaleBitmap(bitmap: Bitmap?, newWith: Int, newHeight: Int): Bitmap? {
            if (bitmap != null) {
                // 缩放图片的尺寸
                val scaleWidth = newWith.toFloat() / bitmap.width
                val scaleHeight = newHeight.toFloat() / bitmap.height
                val matrix = Matrix()
                matrix.postScale(scaleWidth, scaleHeight)
                // 产生缩放后的Bitmap对象
                return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
            } else {
                return null
            }
        }

        /** 保存方法  */
        fun saveBitmapToCamera(context: Context, bitmap: Bitmap, bitName: String): Boolean {
            // The target path depends on Build.BRAND: the two brand checks send the file to
            // DCIM/Camera/, and every other brand goes directly to DCIM/. bitName is used exactly
            // as given, with no extension added.
            val fileName: String
            val brand = Build.BRAND
            if (brand == "") {
                fileName = Environment.getExternalStorageDirectory().path + "/DCIM/Camera/" + bitName
            } else if (brand.equals("", ignoreCase = true)) {
                fileName = Environment.getExternalStorageDirectory().path + "/DCIM/Camera/" + bitName
            } else {
                fileName = Environment.getExternalStorageDirectory().path + "/DCIM/" + bitName
            }

            // From Q on, the path above is not used and true is returned whatever
            // insertImageToMediaStore achieves, because that helper swallows its own errors.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                insertImageToMediaStore(context, bitName, bitmap)
                return true
            }
            Log.v("saveBitmap brand", "" + brand)
            val file = File(fileName)
            if (file.exists()) {
                file.delete()
            }
            try {
                val out = FileOutputStream(file)
                // JPEG quality 90. If compress returns false this block is skipped, but the method
                // still reaches the scan broadcast and returns true.
                if (bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                    out.flush()
                    out.close()
                    //通知相册更新
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

                        val values = ContentValues()
                        values.put(MediaStore.Images.Media.DATA, file.absolutePath)
                        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
                        context.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
                    } else {
                        MediaStore.Images.Media.insertImage(context.contentResolver,
                                file.absolutePath, bitName, null)
                    }

                }
            } catch (e: FileNotFoundException) {
                Log.e("FileNotFoundException", "FileNotFoundException:" + e.message)
                e.printStackTrace()
                return false
            } catch (e: IOException) {
                Log.e("IOException", "IOException:" + e.message)
                e.printStackTrace()
                return false
            } catch (e: Exception) {
                Log.e("IOException", "IOException:" + e.message)
                e.printStackTrace()
                return false
            }

            context.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://$fileName")))
            return true
        }

        /**
         * Creates a MediaStore image row named name with type image/jpeg, then writes the bitmap
         * as JPEG quality 90 into the stream opened on the returned URI. A null URI or null stream
         * means nothing is written, and every exception is caught and dropped, so the caller gets
         * no sign of failure.
         */
        private fun insertImageToMediaStore(context: Context,name: String, bitmap:Bitmap){
            try {
                val values = ContentValues()
                values.put(MediaStore.Images.Media.DISPLAY_NAME, name)
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
                val uri: Uri? = context.contentResolver.insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    values
                )

                uri?.let {
                    val outputStream = context.contentResolver.openOutputStream(it)
                    outputStream?.let { stream ->
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream)
                        stream.flush()
                        stream.close()
                    }
                }
            } catch (e: Exception) {
            }
        }
    }
}
