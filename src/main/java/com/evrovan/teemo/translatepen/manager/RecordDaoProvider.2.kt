package com.evrovan.teemo.translatepen.manager

import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.room.EmphasisDao
import com.evrovan.teemo.translatepen.room.MyDatabase

/**
 * Fetches the DAO on every call and throws if the application is null.
 */
object RecordDaoProvider:()->EmphasisDao {
    override fun invoke():EmphasisDao {
        return getRecordDao()
    }

    fun getRecordDao():EmphasisDao{
        return MyDatabase.getDatabase(App.getApplication()!!.applicationContext).emphasisDao
    }
}
