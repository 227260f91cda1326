/*
 * Builds a chooser Intent that shares one file through ACTION_SEND, picking the URI form by API
 * level and the MIME type from the file extension or the media metadata.
 */
package com.evrovan.teemo.translatepen.util

import android.content.Intent
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Build
import android.support.v4.content.FileProvider
import com.evrovan.teemo.translatepen.App
import java.io.File

class ShareUtils {
    companion object {
        fun createShareIntent(file: File, shareTitleText:String): Intent {
            val shareIntent = Intent(Intent.ACTION_SEND)
            //判断版本
            val data:Uri
            if (Build.VERSION.SDK_INT >= 24) { //包名.fileprovider
                data = FileProvider.getUriForFile(App.getApplication()!!,"com.evrovan.teemo.tr2.send.fileprovider", file)
            } else {
                data = Uri.fromFile(file)
            }
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            shareIntent.putExtra(Intent.EXTRA_STREAM, data)
            shareIntent.type = getMimeType(file.absolutePath)
            //弹出分享窗口
            return Intent.createChooser(shareIntent, shareTitleText)
        }


        private fun getMimeType(url: String?): String {
            var type = "*/*"
            if (url == null) {
                return type
            }
            if (url.endsWith(".doc", ignoreCase = true)) {
                return "application/msword"
            }
            if (url.endsWith(".txt", ignoreCase = true)) {
                return "text/plain"
            }
            val retr = MediaMetadataRetriever()
            try {
                retr.setDataSource(url)
                type = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE)!!
            } catch (e: IllegalStateException) {
                return "*/*"
            } catch (e: IllegalArgumentException) {
                return "*/*"
            } catch (e: RuntimeException) {
                return "*/*"
            } finally {
                retr.release()
            }

            return type
        }
    }
}
