/*
 * Loads POI search results on a background thread through APIManager and publishes them as
 * LiveData. Results for an empty key go to poiLiveData and keyword results go to searchLiveData.
 * Each success stores the returned pageCount in page, and failures are only logged.
 */
package com.evrovan.teemo.translatepen.business.shorthand.viewmodel

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.MutableLiveData
import android.content.Context
import com.evrovan.teemo.log.util.logDebug
import com.evrovan.teemo.translatepen.analytics.APIManager
import com.evrovan.teemo.translatepen.bean.PoisearchData
import kotlin.concurrent.thread

class PoiSearchViewModel(application: Application) : AndroidViewModel(application) {
    val poiLiveData = MutableLiveData<PoisearchData>()
    val searchLiveData = MutableLiveData<PoisearchData>()

    /** 当前的页码 */
    private var page: Int = 1

    fun setPage(p: Int) { page = p }

    fun loadPoiData(context: Context, p: Int = 0, key: String = "") {
        logDebug(this, "getPoiData page = $p ,key = $key")
        // Results are published with postValue, which works from a non-main thread, unlike
        // setValue.
        thread {
            APIManager.getInstance().searchPoi(context, key, p, {
                // page takes the response's pageCount rather than the requested p.
                setPage(it.pageCount)
                if (key.isEmpty()) {
                    poiLiveData.postValue(it)
                } else {
                    // 关键词
                    searchLiveData.postValue(it)
                }
            }, { msg: String, code: String -> // onFail
                logDebug(this@PoiSearchViewModel, "getPoiData fail, $msg, $code")
            })
        }
    }
}
