package com.evrovan.teemo.translatepen.util

import java.io.File
import java.security.MessageDigest

/** MD5 as lower-case hex: of a string's UTF-8 bytes (null or empty gives ""), or of a file's bytes. */
object Md5Util {
    private fun hex(bytes: ByteArray) = bytes.joinToString("") { "%02x".format(it) }
    @JvmStatic fun getStringMd5(str: String?): String = if (str.isNullOrEmpty()) "" else
        hex(MessageDigest.getInstance("MD5").digest(str.toByteArray()))
    @JvmStatic fun getFileMd5(file: File): String {
        val md = MessageDigest.getInstance("MD5")
        file.inputStream().use { input ->
            val buf = ByteArray(8192)
            while (true) { val n = input.read(buf); if (n < 0) break; md.update(buf, 0, n) }
        }
        return hex(md.digest())
    }
}
