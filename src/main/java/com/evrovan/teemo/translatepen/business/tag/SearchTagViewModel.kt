/*
 * A view model drives tag search and recent tags for a screen through three LiveData. search trims
 * the keyword, reports blank input as an empty result, and otherwise replaces any running
 * SearchKeywordTask with a new one. loadRecentTags fills recentList from RecordManager on a
 * background thread. That list is locked on itself whenever it is copied or extended, because the
 * two paths can overlap.
 */
package com.evrovan.teemo.translatepen.business.tag

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import android.os.AsyncTask
import com.evrovan.teemo.translatepen.manager.RecordManager
import com.evrovan.teemo.translatepen.util.ThreadUtil

class SearchTagViewModel : ViewModel() {
    private var searchTask: SearchKeywordTask? = null
    private var mKeyword: String = ""
    private val searchResultLiveData = MutableLiveData<ArrayList<String>>()
    private val emptyResultLiveData = MutableLiveData<Boolean>()
    private val recentTagsLiveData = MutableLiveData<ArrayList<String>>()
    private val recentList = ArrayList<String>()

    fun getSearchResults(): MutableLiveData<ArrayList<String>> {
        return searchResultLiveData
    }

    fun getEmptyResult(): MutableLiveData<Boolean> {
        return emptyResultLiveData
    }

    fun getRecentTags(): MutableLiveData<ArrayList<String>> {
        return recentTagsLiveData
    }

    fun getRecentList(): ArrayList<String> = recentList

    fun search(keyword: String) {
        // The predicate trims spaces and ASCII control characters at both ends: "  cat\t" becomes
        // "cat", and "   " becomes empty, which only sets the empty flag and leaves earlier
        // results in place.
        val keywordToSearch = keyword.trim { it <= ' ' }
        if (keywordToSearch.isEmpty()) {
            emptyResultLiveData.postValue(true)
            return
        }
        mKeyword = keywordToSearch
        startSearch(mKeyword)
    }

    private fun startSearch(kw: String) {
        // Cancelling first means a slower earlier task cannot post its stale results after the new
        // one.
        cancelSearch()
        searchTask = SearchKeywordTask(object : SearchKeywordTask.TagResultCallback {
            override fun onResult(searchPairEntities: ArrayList<String>) {
                searchResultLiveData.postValue(searchPairEntities)
                emptyResultLiveData.postValue(searchPairEntities.isEmpty())
            }
        }, synchronized(recentList) { ArrayList(recentList) })
        // THREAD_POOL_EXECUTOR lets this task run in parallel instead of queueing behind other
        // AsyncTasks on the serial executor.
        searchTask?.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, kw)
    }

    fun cancelSearch() {
        searchTask?.cancel(false)
    }

    fun loadRecentTags() {
        // The current list is posted at once, which is empty on the first call, and the fetched
        // ids follow when the fetch returns.
        recentTagsLiveData.postValue(recentList)
        ThreadUtil.runInBackground {
            RecordManager.getInstance().fetchRecordIds({
                synchronized(recentList) { recentList.addAll(it) }
                recentTagsLiveData.postValue(it)
            }, {

            })
        }
    }
}
