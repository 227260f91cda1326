/*
 * Provides stream reading, folder creation and recursive deletion helpers built on java.io. The
 * String-path overloads return false for empty paths, checked with TextUtils, before delegating to
 * the File versions.
 */
package com.evrovan.teemo.translatepen.cloud.io

import android.text.TextUtils
import java.io.ByteArrayOutputStream
import java.io.Closeable
import java.io.File
import java.io.InputStream
import java.io.OutputStream

object FileUtils2 {

  fun readString(input: InputStream): String {
    val bs = readBytes(input)
    // Kotlin's String(ByteArray) decodes the bytes as UTF-8.
    return String(bs)
  }

  fun readBytes(input: InputStream): ByteArray {
    val output = ByteArrayOutputStream()
    copyStream(input, output)
    output.close()
    return output.toByteArray()
  }

  /**
   * Copies in chunks of 4096 bytes until read returns -1. Neither stream is closed or flushed
   * here, so the caller owns both.
   */
  fun copyStream(inputStream: InputStream, outputStream: OutputStream) {
    val buffer = ByteArray(4096)
    var length = inputStream.read(buffer)
    while (length != -1) {
      outputStream.write(buffer, 0, length)
      length = inputStream.read(buffer)
    }
  }

  fun createFolder(folderPath: String): Boolean {
    if (!TextUtils.isEmpty(folderPath)) {
      return createFolder(File(folderPath))
    }
    return false
  }

  fun createFolder(targetFolder: File): Boolean {
    // A plain file at the target path is deleted so that mkdirs can create a directory in its
    // place.
    if (targetFolder.exists()) {
      if (targetFolder.isDirectory) {
        return true
      } else
        targetFolder.delete()
    }
    return targetFolder.mkdirs()
  }

  fun deleteRecursively(path: String): Boolean {
    if (TextUtils.isEmpty(path))
      return false
    return deleteRecursively(File(path))
  }

  fun deleteRecursively(file: File?): Boolean {
    // A null or missing file counts as already deleted.
    if (file == null || !file.exists())
      return true

    if (file.isFile)
      file.delete()
    else if (file.isDirectory) {
      // Children are removed first because File.delete only removes empty directories.
      file.listFiles()?.forEach { deleteRecursively(it) }
      file.delete()
    }
    // The results of the individual deletes are not checked, so true comes back whenever the
    // method gets this far.
    return true
  }

  fun closeQuietly(closeable: Closeable?) {
    if (closeable == null) return
    try {
      closeable.close()
    } catch (ignore: Exception) {
      //ignore it
    }
  }

}
