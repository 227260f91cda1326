/*
 * Builds a QR code bitmap with a logo centered over it. createImage scales the logo through
 * getScaleLogo and encodes the text with ZXing at the requested size with no margin. It then fills
 * a pixel array: the logo area shows logo pixels, and every other pixel is a black or white
 * module.
 */
package com.evrovan.teemo.translatepen.util

import android.graphics.Bitmap
import android.graphics.Matrix

import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.WriterException
import com.google.zxing.qrcode.QRCodeWriter

import java.util.Hashtable

import kotlin.math.min

/**
 * 生成二维码，带logo
 */
object QrCodeUtil {

    /**
     * 生成二维码图片
     *
     * @param text      二维码内容
     * @param w         宽
     * @param h         高
     * @param logo      中间的图标
     * @return 生成失败时为 null
     */
    fun createImage(text: String, w: Int, h: Int, logo: Bitmap): Bitmap? {
        try {
            // Example: for w = h = 500 and a 200x100 logo, the logo becomes 100x50 and is placed
            // at offset (200, 225).
            val scaleLogo = getScaleLogo(logo, w, h)
            val offsetX = (w - scaleLogo!!.width) / 2
            val offsetY = (h - scaleLogo.height) / 2
            val hints = Hashtable<EncodeHintType, Any>()
            hints[EncodeHintType.CHARACTER_SET] = "utf-8"
            hints[EncodeHintType.MARGIN] = 0
            val writer = QRCodeWriter()
            val bitMatrix = writer.encode(text, BarcodeFormat.QR_CODE, w, h, hints)
            val pixels = IntArray(w * h)
            (0 until h).forEach { y ->
                (0 until w).forEach { x ->
                    if (x >= offsetX && x < offsetX + scaleLogo.width
                            && y >= offsetY && y < offsetY + scaleLogo.height) {
                        var pixel = scaleLogo.getPixel(x - offsetX, y - offsetY)
                        // Only pixels whose ARGB value is exactly 0 let the QR module show
                        // through; any other pixel, even a partly transparent one, is copied as it
                        // is.
                        if (pixel == 0) {
                            if (bitMatrix.get(x, y)) {
                                pixel = 0xff000000.toInt()
                            } else {
                                pixel = 0xffffffff.toInt()
                            }
                        }
                        pixels[y * w + x] = pixel
                    } else {
                        if (bitMatrix.get(x, y)) {
                            pixels[y * w + x] = 0xff000000.toInt()
                        } else {
                            pixels[y * w + x] = 0xffffffff.toInt()
                        }
                    }
                }
            }
            val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
            bitmap.setPixels(pixels, 0, w, 0, 0, w, h)
            return bitmap
        } catch (e: WriterException) {
            e.printStackTrace()
        }

        return null
    }

    private fun getScaleLogo(logo: Bitmap?, w: Int, h: Int): Bitmap? {
        if (logo == null) return null

        val matrix = Matrix()
        // Using the smaller of the two ratios keeps the logo within one fifth of both the width
        // and the height while keeping its aspect ratio.
        val scaleFactor = min(w * 1.0f / 5 / logo.width, h * 1.0f / 5 / logo.height)
        matrix.postScale(scaleFactor, scaleFactor)

        return Bitmap.createBitmap(logo, 0, 0, logo.width, logo.height, matrix, true)
    }
}
