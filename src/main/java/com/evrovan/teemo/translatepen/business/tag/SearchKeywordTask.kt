/*
 * A one-shot AsyncTask finds tag names that contain a keyword. In the background it reads the JSON
 * label lists of the current user's sessions and outlines, decodes each into Label objects, and
 * merges their names with the given recent list in a HashSet, so duplicates collapse. It then
 * keeps the names that contain the keyword and hands them to the callback from onPostExecute on
 * the main thread. Exactly one keyword must be passed to execute.
 */
package com.evrovan.teemo.translatepen.business.tag

import android.os.AsyncTask
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.evrovan.teemo.log.util.logDebug
import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.bean.Label
import com.evrovan.teemo.translatepen.room.MyDatabase
import java.lang.reflect.Type

class SearchKeywordTask(private val mTagResultCallback: SearchKeywordTask.TagResultCallback, private val recentList: ArrayList<String>) : AsyncTask<String, Void, ArrayList<String>>() {

    /**
     * Lazy, so the database and DAOs are first opened inside searchByKeyword on the background
     * thread, not when the task is built; a null application throws there.
     */
    private val sessionDaoLazy = lazy {
        MyDatabase.getDatabase(App.getApplication()!!).getSessionDao()
    }
    private val outlineDaoLazy = lazy {
        MyDatabase.getDatabase(App.getApplication()!!).getOutlineDao()
    }
    /**
     * TypeToken keeps the generic element type, so Gson builds Label objects rather than untyped
     * maps.
     */
    private val labelListType: Type = object : TypeToken<ArrayList<Label>>() {

    }.type


    override fun doInBackground(vararg params: String): ArrayList<String> {
        return searchInBackground(*params)
    }

    override fun onPostExecute(result: ArrayList<String>) {
        deliverResult(result)
    }

    /**
     * Zero or several arguments throw here, because the search needs exactly one keyword.
     */
    protected fun searchInBackground(vararg strings: String): ArrayList<String> {
        val lists = when (strings.size) {
            1 -> searchByKeyword(strings[0])
            else -> throw RuntimeException("search keyword not specified")
        }
        if (isCancelled) {
            return lists
        }
        return lists
    }

    /**
     * Reached only through onPostExecute, which AsyncTask skips for a cancelled task, so a
     * cancelled search never calls the callback.
     */
    private fun deliverResult(searchEntities: ArrayList<String>) {
        super.onPostExecute(searchEntities)
        mTagResultCallback.onResult(searchEntities)
    }

    private fun searchByKeyword(keyword: String): ArrayList<String> {
        val searchEntities = ArrayList<String>()
        val recordList = ArrayList<String>()
        val allTagsSet = HashSet<String>()
        val userId = App.getInstance()?.userId
        val allSessionLabels = sessionDaoLazy.value.getAllSession(userId).map { it.labels }
        val allOutlineLabels = outlineDaoLazy.value.findLabels(userId)

        allSessionLabels.forEach {
            // A null result from Gson skips that entry, and the other entries still count.
            val labels = Gson().fromJson<ArrayList<Label>>(it, labelListType) ?: return@forEach
            allTagsSet.addAll(labels.map { it.name })
        }
        allOutlineLabels.forEach {
            val labels = Gson().fromJson<ArrayList<Label>>(it, labelListType) ?: return@forEach
            allTagsSet.addAll(labels.map { it.name })
        }
        allTagsSet.addAll(recentList)
        // Iteration order comes from the HashSet, so results are in no guaranteed order.
        recordList.addAll(allTagsSet)

        recordList.forEach {
            // The substring test is case-sensitive: for example, "ab" matches "tab" but not "AB".
            if (it.contains(keyword)) {
                searchEntities.add(it)
            }
        }
        logDebug("searchResultByKeyword $searchEntities")
        return searchEntities
    }

    interface TagResultCallback {
        fun onResult(searchEntities: ArrayList<String>)
    }
}
