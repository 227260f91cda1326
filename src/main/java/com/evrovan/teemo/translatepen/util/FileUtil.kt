/*
 * Keeps the helper names that callers use and passes each call to FileUtils2, except deletes,
 * which go to ByteUtil.deleteRecursively. Only null handling is added: a null userId is replaced
 * by an empty string before the call.
 */
package com.evrovan.teemo.translatepen.util

import android.content.Context
import java.io.File

/** The file helpers under the names older callers use; the work is done by FileUtils2 (and ByteUtil for deletes). */
object FileUtil {
    fun getAppPath() = FileUtils2.getFileRoot()
    fun getModePath() = FileUtils2.getModeDir()
    fun getCloudPath(userId: String?) = FileUtils2.getUserDir(userId ?: "")
    fun createDirs(dirPath: String) = FileUtils2.makeDirs(dirPath)
    fun deleteFile(file: File) = ByteUtil.deleteRecursively(file)
    fun calcFileSize(size: Long) = FileUtils2.formatSize(size)
    fun calcTimeSecond(timeMs: Long) = FileUtils2.formatSeconds(timeMs)
    fun transformToMB(size: Long) = FileUtils2.formatMegabytes(size)
    fun readJson(file: File) = FileUtils2.readJson(file)
    /**
     * Another name for readJson; both go to FileUtils2.readJson.
     */
    fun getJSONObjectFromFile(file: File) = FileUtils2.readJson(file)
    fun getUriForFile(context: Context?, file: File?) = FileUtils2.getUriForFile(context, file)
    fun copyAssetFiles(context: Context, assetsPath: String, savePath: String) = FileUtils2.copyAssetFiles(context, assetsPath, savePath)
    /**
     * A null context throws NullPointerException here through !!, while getUriForFile passes a
     * nullable context on as it is.
     */
    fun copyFilesFassets(context: Context?, oldPath: String, newPath: String) = FileUtils2.copyAssetTree(context!!, oldPath, newPath)
    fun findBestFile(userId: String?, index: Int) = FileUtils2.findBestFile(userId ?: "", index)
    fun findNrFile(userId: String?, index: Int) = FileUtils2.findNrFile(userId ?: "", index)
}
