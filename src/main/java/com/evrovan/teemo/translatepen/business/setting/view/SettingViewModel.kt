/*
 * Measures and clears the "tts" folder under the file root on a background thread. The result is
 * published as a formatted string through cacheSizeData. Both paths use postValue, so observers
 * receive the value on the main thread. Clearing also removes a log archive before measuring
 * again.
 */
package com.evrovan.teemo.translatepen.business.setting.view

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.MutableLiveData
import com.evrovan.teemo.translatepen.util.FileUtils2
import com.evrovan.teemo.translatepen.util.ThreadUtil
import java.io.File

class SettingViewModel(application: Application) : AndroidViewModel(application) {

    val cacheSizeData = MutableLiveData<String>()

    fun loadCacheSize() {
        ThreadUtil.runInBackground {
            cacheSizeData.postValue(computeCacheSize())
        }
    }

    /**
     * Any exception while measuring yields an empty string instead of propagating, so the label is
     * cleared rather than crashing.
     */
    private fun computeCacheSize(): String {
        val bangeCacheDir = File(FileUtils2.getFileRoot(), "tts")
        var cacheLog: String
        try {
            var size = FileUtils2.getFolderSize(bangeCacheDir)
            cacheLog = FileUtils2.formatKbOrMb(size)
        } catch (e: Exception) {
            cacheLog = ""
        }

        return cacheLog
    }

    fun clearCache() {
        ThreadUtil.runInBackground {
            val ttsCacheDir = File(FileUtils2.getFileRoot(), "tts")
            FileUtils2.clearFolder(ttsCacheDir)

            // The log archive is deleted only if it exists. It lives outside "tts", so it never
            // counts toward the reported size.
            val logPack = File(FileUtils2.getFileRoot(),"tmlog_pack.tar.gz")
            if (logPack.exists()){
                logPack.delete()
            }
            cacheSizeData.postValue(computeCacheSize())
        }
    }
    /**
     * Returns a fixed label and does not read the installed package's version.
     */
    fun getVersionName():String{
        return "V3.9.1"
    }
}
