/*
 * Reads and deletes search data for the current user through DAOs of the app's Room database. The
 * DAOs are created lazily from the application context on first use, and every query passes
 * App.getInstance()?.getUserId().
 */
package com.evrovan.teemo.translatepen.business.search.repository

import android.content.Context
import android.support.annotation.WorkerThread
import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.room.MyDatabase
import com.evrovan.teemo.translatepen.room.Sentence
import com.evrovan.teemo.translatepen.room.SearchDao
import com.evrovan.teemo.translatepen.room.Session
import com.evrovan.teemo.translatepen.room.SentenceDao
import com.evrovan.teemo.translatepen.room.SessionDao

class SearchRepository {

    private val searchDao: SearchDao by lazy {
        MyDatabase.getDatabase(appContext).getSearchDao()
    }

    private val sessionDao: SessionDao by lazy {
        MyDatabase.getDatabase(appContext).getSessionDao()
    }

    private val sentenceDao: SentenceDao by lazy {
        MyDatabase.getDatabase(appContext).getSentenceDao()
    }


    private val appContext : Context
        get() {
            // Throws if App.getApplication() returns null, which shows up on the first DAO access.
            return App.getApplication()!!.applicationContext
        }

    /**
     * Removes search records of the given type for the current user; this is blocking database
     * work.
     */
    @WorkerThread
    fun deleteSession(type: Int){
        searchDao.deleteSearchRecord(App.getInstance()?.getUserId(), type)
    }

    /**
     * Joins sentence contents with no separator and falls back to the summary if they add up to
     * nothing; a null list yields an empty string.
     */
    fun buildSessionText(session: Session): String {
        val list = sentenceDao.getSentencesBySession(App.getInstance()?.getUserId(), session.remoteId)
        return list?.let {
            val builder = StringBuilder()
            for(s : Sentence in it){
                builder.append(s.content)
            }
            if(builder.isEmpty()){
                builder.append(session.summary)
            }
            return@let builder.toString()
        }?:""
    }

}
