/*
 * Extracts every entry of a zip file into a target directory and creates the directory and any
 * parent folders as needed. It then calls success, or calls fail with the exception message when
 * an IOException occurs. Files written before a failure stay on disk.
 */
package com.evrovan.teemo.translatepen.util

import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.zip.ZipInputStream

object ZipUtil {

    fun unzip(zipFile: File, location: String, success: () -> Unit, fail: (fail: String) -> Unit) {
        try {
            val targetDir = File(location)
            if (!targetDir.isDirectory) {
                targetDir.mkdirs()
            }
            ZipInputStream(FileInputStream(zipFile)).use { zin ->
                val buffer = ByteArray(4096)
                while (true) {
                    var ze = zin.nextEntry ?: break
                    val outFile = File(location, ze.name)
                    // 拒绝解压到目标目录之外的条目
                    if (!outFile.canonicalPath.startsWith(targetDir.canonicalPath + File.separator)) {
                        throw IOException("Illegal zip entry: ${ze.name}")
                    }
                    if (ze.isDirectory) {
                        outFile.mkdirs()
                        continue
                    }
                    outFile.parentFile?.mkdirs()
                    // With append set to false, an existing file at that path is overwritten.
                    BufferedOutputStream(FileOutputStream(outFile, false)).use { out ->
                        var count: Int
                        // read returns -1 at the end of the current entry, not at the end of the
                        // archive, so each file receives only its own bytes.
                        while (zin.read(buffer, 0, buffer.size).also { count = it } != -1) {
                            out.write(buffer, 0, count)
                        }
                        zin.closeEntry()
                    }
                }
            }
            success()
        } catch (e: IOException) {
            e.printStackTrace()
            fail(e.localizedMessage)
        }
    }

}
