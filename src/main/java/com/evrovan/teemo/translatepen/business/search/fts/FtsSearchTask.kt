/*
 * Runs one keyword search over the current user's sessions as an AsyncTask. doInBackground first
 * brings the FTS index in line with the session database through buildIndex, then asks FtsUtil for
 * candidate entities. It keeps those that pass isEntityAvailable, pairs each with its Session from
 * the DAO, and sorts them by the user's chosen order. onPostExecute hands the list to the
 * SearchCallback. Cancellation is checked between indexing steps, and a cancelled build makes
 * doInBackground return an empty list.
 */
package com.evrovan.teemo.translatepen.business.search.fts

import android.content.Context
import android.os.AsyncTask
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.evrovan.teemo.log.util.logDebug
import com.evrovan.teemo.log.util.logError
import com.evrovan.teemo.log.util.logInfo
import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.bean.Label
import com.evrovan.teemo.translatepen.bean.PoiJson
import com.evrovan.teemo.translatepen.business.search.repository.Punctuation
import com.evrovan.teemo.translatepen.business.search.repository.SearchRepository
import com.evrovan.teemo.translatepen.manager.UserManager
import com.evrovan.teemo.translatepen.room.MyDatabase
import com.evrovan.teemo.translatepen.room.Session
import com.evrovan.teemo.translatepen.room.SessionDao
import com.evrovan.teemo.translatepen.room.SyncStatus
import java.util.Collections

/**
 * Each execute call must pass exactly one keyword; each result pairs a Session with the index row
 * that matched it.
 */
class FtsSearchTask(mFtsTokenizeCallback : SearchCallback): AsyncTask<String, Void?, ArrayList<Pair<Session, FtsEntity>>>() {
    /** private fields  */
    private var callback : SearchCallback = mFtsTokenizeCallback
    private var indexer = SearchRepository()
    /**
     * Lazy, so the database is opened on first use, which in the normal flow is inside
     * doInBackground.
     */
    private val sessionDao: SessionDao by lazy { MyDatabase.getInstance(getContext()).sessionDao() }

    /**
     * @param strings 仅含一个参数，为搜索关键词
     * @return 匹配到的会话及其索引数据
     */
    override fun doInBackground(vararg strings: String): ArrayList<Pair<Session, FtsEntity>> {
        val sessions = ArrayList<Pair<Session, FtsEntity>>()
        // Zero or several arguments raise an exception, which fails the task on its worker thread.
        if (1 != strings.size) {
            throw RuntimeException("search keyword not specified")
        }
        // The index is refreshed before every search, so edits and deletions made since the last
        // search are visible to the query.
        buildIndex()
        if (isCancelled) {
            return sessions
        }
        val key = strings[0];
        logInfo("search begin","search")
        
        // Candidates come from the FTS query on the raw key; the segmentation below only filters
        // them.
        val initial = FtsUtil.searchFtsEntitiesByKeyword(key)
        if (null == initial || initial.isEmpty()) {
            logInfo("search end, result: no result","search")
        } else {
            logInfo("search end, result:" + initial.size,"search")
        }
        // The key is lower-cased before segmenting to match the lower-cased entity fields compared
        // in isEntityAvailable.
        val segResult = FtsUtil.getSegmentationResult(key.toLowerCase())
        if (null == segResult || segResult.isEmpty()) {
            logInfo("check seg available finished, no seg result","search")
        } else {
            logInfo("check seg available finished, keyword: " + key + ", count:" + segResult.size,"search")
            for (item in segResult) {
                logInfo("segItem: \t" + item)
            }
        }
        
        if (null != initial) {
            for (item in initial) {
                if (isEntityAvailable(key, segResult, item)) {
                    logInfo("checkAvailable success","search")
                    // item.id was written from session.remoteId in buildIndex, so toInt throws for
                    // a non-numeric id; a null from getSession drops the item silently.
                    sessionDao.getSession(App.getInstance()?.userId, item.id.toInt())?.let { sessions.add(Pair(it, item)) }
                }
            }
        }
        // Type 1 sorts oldest recording first, type 2 sorts most recently updated first, and any
        // other value keeps the FTS result order.
        if (UserManager.getInstance().getSortType() == 1)//sort by recording time
        {
            Collections.sort(sessions, TimestampComparator)
        } else if (UserManager.getInstance().getSortType() == 2) {
            Collections.sort(sessions, UpdatedAtComparator)
        }
        return sessions;
    }


    override fun onPostExecute(searchEntities: ArrayList<Pair<Session, FtsEntity>>
    ) {
        super.onPostExecute(searchEntities)
        // AsyncTask calls this on the main thread, and not at all for a cancelled task.
        callback.onSearchResult(searchEntities)
    }

    fun buildIndex() {

        logInfo("build begin","search")
        // Sessions marked for deletion are removed from both the repository and the FTS table
        // before the refresh pass, so they can no longer match.
        val deleteItems = sessionDao.getSessionsBySyncStatus(App.getInstance()?.userId,SyncStatus.Delete)
        for (item in deleteItems) {
            if (isCancelled) {
                return
            }
           
            indexer.deleteSession(item.remoteId)
            logInfo("delete item begin, title:" + item.title,"search")
            FtsUtil.deleteFtsTableById(item.remoteId.toString())
            logInfo("delete item finished","search")
        }
       
        val sessions = sessionDao.getSessionsByUser(App.getInstance()?.userId)
        if (null == sessions || sessions.isEmpty()) {
            logInfo("get item finished, not found","search")
        } else {
            logInfo("item count:" + sessions.size,"search")
        }
       
        // Rows are buffered and written ten at a time; whatever remains is written after the loop.
        val batch = ArrayList<FtsEntity?>()
        for (i in sessions.indices) {
            if (isCancelled) {
                return
            }
            val session = sessions[i]
            logInfo("get item begin, title:" + session.title,"search")
           
            val storedEntries = FtsUtil.getFtsEntityById(session.remoteId.toString())
            if (null == storedEntries || storedEntries.isEmpty()) {
                logInfo("get item finished, not found","search")
            } else {
                logInfo("get item finished, count:" + storedEntries.size,"search")
            }
           
            // A row is rebuilt when none is stored or when the first stored row's updatedAt or
            // local string differs from the session. Example: stored updatedAt "100" against a
            // session updatedAt of 120 leads to delete and reinsert.
            if (null == storedEntries || storedEntries[0].updatedAt != session.updatedAt.toString()
                    || storedEntries[0].local != session.localStatus.toString()) {
                logInfo("need update","search")
                if (null != storedEntries) {
                    logDebug("buildFtsDbSync deleteFtsTableById id:" + storedEntries[0].id)
                    // The old row is removed first so that reinserting does not leave two rows for
                    // the same id.
                    FtsUtil.deleteFtsTableById(storedEntries[0].id)
                    logInfo("delete item finished after check update","search")
                }
               
                val text = indexer.buildSessionText(session)
                var addressLocation: PoiJson? = null
                try {
                    // A malformed address JSON is logged and indexed as an empty address instead
                    // of aborting the build.
                    addressLocation = Gson().fromJson<PoiJson>(session.address, PoiJson::class.java!!)
                } catch (e: Exception) {
                    logError("build error json: " + session.address)
                    e.printStackTrace()
                }
                val address = if (null != addressLocation) addressLocation.name else ""
                val listType = object : TypeToken<ArrayList<Label?>?>() {
                
                }.type
                
                val labelName = StringBuilder()
                // Each label name is followed by a space, so labels A and B give "A B ";
                // isEntityAvailable later splits on spaces to compare whole tokens.
                val labelList = Gson().fromJson<ArrayList<Label>>(session.labels, listType)
                if (null != labelList) {
                    for (label in labelList) {
                        labelName.append(label.name + " ")
                    }
                }
                logDebug("buildFtsDbSync label:" + labelName)
               
                batch.add(FtsEntity(session.remoteId.toString(), session.title, text, address, labelName.toString()
                        , session.updatedAt.toString(), session.localStatus.toString()))
                if (10 <= batch.size) {
                    logInfo("batch insert item begin, count:" + batch.size,"search")
                    FtsUtil.insertList2FtsTable(batch)
                    logInfo("batch insert item finished","search")
                    batch.clear()
                }
            }
        }
       
        logInfo("final insert item begin, count:" + batch.size,"search")
        // Writes the rows left after the last full batch of ten; the list may be empty here.
        FtsUtil.insertList2FtsTable(batch)
        logInfo("final insert item finished","search")
    }

    /**
     * An entity passes when every keyword segment is punctuation or a substring of its title,
     * summary or address. At the first segment found in none of them, the entity passes only if
     * some space-separated label token equals the whole lower-cased key; otherwise it fails. A
     * null or empty segmentation passes every candidate. Example: for segments "red" and "car"
     * with only the title containing "red", the entity fails unless a label token equals the key.
     */
    private fun isEntityAvailable(key: String, segResult: ArrayList<String>?, item: FtsEntity): Boolean {
        var pass = true
        logInfo("check seg available begin","search")
        
        val title = item.title.toLowerCase()
        val content = item.summary.toLowerCase()
        val address = item.address.toLowerCase()
        val label = item.label.toLowerCase()
        if (null != segResult) {
            var i = 0
            while (i < segResult.size) {
                val segItem = segResult[i]
                if (Punctuation.punctuation.contains(segItem) || -1 != title.indexOf(segItem) || -1 != content.indexOf(segItem)
                        || -1 != address.indexOf(segItem)) {
                    i++
                    continue
                }
                
                // Label tokens are checked only once a segment misses every text field, and only
                // against the full key, not the segment.
                val labels = label.split(" ")
                for (singleLabel in labels) {
                    logDebug("checkAvailable label:" + singleLabel, "search")
                    if (singleLabel == key.toLowerCase()) {
                        return true
                    }
                }
                pass = false
                logInfo("check seg available finished, not available","search")
                break
            }
        }
        return pass
    }
    //callback for search results
    interface SearchCallback{
        fun onSearchResult(searchEntities: ArrayList<Pair<Session, FtsEntity>>)
    }

    /**
     * Ascending by recording timestamp; equal timestamps compare as 0, and because
     * Collections.sort is stable they keep their FTS order.
     */
    private object TimestampComparator : Comparator<Pair<Session,FtsEntity>> {
        override fun compare(o1: Pair<Session,FtsEntity>, o2: Pair<Session,FtsEntity>): Int {
            return if (o1.first.timestamp < o2.first.timestamp) {
                -1
            } else if (o1.first.timestamp == o2.first.timestamp) {
                0
            } else {
                1
            }
        }

    }

    private object UpdatedAtComparator : Comparator<Pair<Session,FtsEntity>> {
        override fun compare(o1: Pair<Session,FtsEntity>, o2: Pair<Session,FtsEntity>): Int {
            // The operands are swapped, which sorts by descending updatedAt so the newest update
            // comes first; the !! throws if a session's updatedAt is null.
            return if (o2.first.updatedAt!! < o1.first.updatedAt!!) {
                -1
            } else if (o2.first.updatedAt!! == o1.first.updatedAt!!) {
                0
            } else {
                1
            }
        }

    }

    private fun getContext(): Context {
        return App.getApplication()!!.applicationContext
    }
}
