/*
 * Provides one shared FtsManager that prepares the full-text search engine away from the caller's
 * thread. initDictionary finds the app's external "dict" directory and copies the dictionary
 * assets there when any of three required files is missing. It then passes that directory to
 * FtsUtil.initFts3 and reports the integer result to the callback. Set the callback before calling
 * initDictionary, because the background block reads it only when initialization finishes.
 */
package com.evrovan.teemo.translatepen.business.search.fts

import android.content.Context
import com.evrovan.teemo.log.util.logInfo
import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.business.search.repository.SearchRepository
import com.evrovan.teemo.translatepen.util.FileUtils2
import com.evrovan.teemo.translatepen.util.ThreadUtil
import java.io.File

class FtsManager private constructor(){
    companion object FtsManagerFactory {
        @Volatile
        private var instance: FtsManager? = null
            private set

        @Synchronized
        fun getInstance(): FtsManager {
            // ensureInstance assigns the field before returning it, so the !! here never fails.
            return ensureInstance()!!
        }

        private fun ensureInstance(): FtsManager? {
            if (instance == null) {
                instance = FtsManager()
            }
            return instance
        }
    }
    /**
     * Read from inside the background block; while it is null, the init result is dropped.
     */
    private var callback : InitCallback? = null
    private var indexer = SearchRepository()
    fun setCallback(callback : InitCallback){
        this.callback = callback
    }
    fun initDictionary(){
        ThreadUtil.runInBackground({
            val dic = getContext().getExternalFilesDir("dict")
            // getExternalFilesDir returns null when shared storage is unavailable; initialization
            // is then abandoned and the callback is never invoked.
            val dir  = dic?.absolutePath ?: return@runInBackground

            if (dir != null) {
                var bindDb = File("$dir/sgim_bh.bin")
                var convDb = File("$dir/sgim_gd_trad_conv.bin")
                var sysDb = File("$dir/sgim_sys.bin")
                // Assets are copied whenever any one of the three files is missing; files that
                // already exist are not checked for content.
                if(!bindDb.exists() || !convDb.exists() || !sysDb.exists()){
                    logInfo("copy dict","search")
                    FileUtils2.copyAssetFiles(getContext(),"dict",dir)
                }
            }
            logInfo("init begin","search")
            val init = FtsUtil.initFts3(dir)
            logInfo("init finished","search")
            callback?.onInitFinished(init)
        })
    }

    private fun getContext(): Context {
        // The !! throws if no application instance is available yet.
        return App.getApplication()!!.applicationContext
    }
    //interface for initial user dictionary
    interface InitCallback{
        fun onInitFinished(init: Int)
    }
}
