package com.evrovan.teemo.translatepen.manager

import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.room.FileTaskDao
import com.evrovan.teemo.translatepen.room.MyDatabase

/**
 * Fetches fileTaskDao on every call and throws if the application is null.
 */
object SessionDaoProvider:()->FileTaskDao {
    override fun invoke():FileTaskDao {
        return getSessionDao()
    }

    fun getSessionDao():FileTaskDao{
        return MyDatabase.getDatabase(App.getApplication()!!.applicationContext).fileTaskDao
    }
}
