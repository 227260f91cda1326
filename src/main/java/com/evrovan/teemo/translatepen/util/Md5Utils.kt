/*
 * Streams a file through a MessageDigest and renders the first 16 digest bytes as 32 characters
 * taken from HEX_DIGITS, two per byte. Both functions are synchronized on the companion, so
 * concurrent callers process one file at a time.
 */
package com.evrovan.teemo.translatepen.util

import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.security.MessageDigest

class Md5Utils {
    companion object{
        private val HEX_DIGITS = charArrayOf()

        /**
         * 计算文件的 md5
         */
        @Synchronized
        fun md5Hex(file: File): String? {
            var hex: String? = null
            var input: FileInputStream? = null
            try {
                val messageDigest = MessageDigest.getInstance("")
                input = FileInputStream(file)
                var data = ByteArray(2048)
                var len = input.read(data)
                while (len != -1) {
                    messageDigest.update(data, 0, len)
                    len = input.read(data)
                }
                val bytes = messageDigest.digest()
                hex = toHex(bytes)
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                try {
                    input?.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }

            }
            return hex
        }

        // 返回字节数组转换为十六进制组成的字符串
        @Synchronized
        private fun toHex(bytes: ByteArray): String {
            val result = CharArray(32)
            var k = 0
            for (i in 0..15) {
                val byte0 = bytes[i].toInt()
                result[k++] = HEX_DIGITS[byte0 ushr 4 and 0xf]
                result[k++] = HEX_DIGITS[byte0 and 0xf]
            }
            return String(result)
        }
    }

}
