/*
 * Holds meeting-sharing helpers for a screen: drawing a view into a white-backed bitmap, shrinking
 * a bitmap into PNG bytes under a size cap, and fetching a conference short id. fetchConferShortid
 * posts the short id it receives to conferIdLiveData for observers and also stores it in the
 * shared MeetingHolder, so code without the view model can read it.
 */
package com.evrovan.teemo.translatepen.business.simultaneous

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.MutableLiveData
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.View
import com.google.gson.Gson
import com.evrovan.teemo.log.util.logDebug
import com.evrovan.teemo.translatepen.analytics.APIManager
import com.evrovan.teemo.translatepen.bean.ConferShortid
import com.evrovan.teemo.translatepen.util.BitmapUtils

class SimultaneousMeetingViewModel(application: Application) : AndroidViewModel(application) {
    private val conferIdLiveData = MutableLiveData<String>()

    fun getConferIdLiveData(): MutableLiveData<String> {
        return conferIdLiveData
    }

    /**
     * Draws the view at its current size onto a white ARGB_8888 canvas, so the view must already
     * be laid out; a zero width or height makes createBitmap throw.
     */
    fun captureView(v: View): Bitmap {
        val bitmap = Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.WHITE)
        v.layout(0, 0, v.width, v.height)
        v.draw(canvas)
        return bitmap
    }

    /**
     * 压缩图片
     */
    fun toCompressedBytes(bmp: Bitmap): ByteArray {
        var bitmap = bmp
        val maxBitmapS = 32 * 1000
        val maxWidth = 120
        var bs: ByteArray
        // The first pass keeps the original size, and the bitmap is rescaled only when the
        // resulting PNG exceeds 32,000 bytes.
        bitmap = BitmapUtils.scaleBitmap(bitmap, bmp.width, bmp.height)!!
        bs = BitmapUtils.toPngBytes(bitmap, true)
        // 如果太大，按宽度120等比缩小后重新压缩
        if (bs.size > maxBitmapS) {
            val newWidth = maxWidth
            // The height keeps the aspect ratio of the original bmp. For example, a 600x400 bitmap
            // gives 400 * (120 / 600) = 80, so the retry is encoded at 120x80.
            val newHeight = (bmp.height * (newWidth.toFloat() / bmp.width)).toInt()
            bitmap = BitmapUtils.scaleBitmap(bmp, newWidth, newHeight)!!
            bs = BitmapUtils.toPngBytes(bitmap, true)
        }
        return bs
    }

    fun fetchConferShortid(conferId: String) {
        APIManager.getInstance().getConferShortId(conferId,
                success = { data ->
                    logDebug(this, "getConferShortid success it = " + data)
                    val json = Gson().fromJson(data, ConferShortid::class.java)
                    // 接口返回成功了
                    if (json?.getCode() == 0) {
                        json.getResult()?.let {
                            conferIdLiveData.postValue(it.getShortid())
                            MeetingHolder.getInstance().conferenceId = it.getShortid()
                        }
                    }
                },
                fail = { t ->
                    logDebug(this, "getConferShortid failure it = " + t)
                })
    }
}
