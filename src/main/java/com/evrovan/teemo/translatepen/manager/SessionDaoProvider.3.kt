package com.evrovan.teemo.translatepen.manager

import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.room.MyDatabase
import com.evrovan.teemo.translatepen.room.SessionDao

/**
 * A util function to get [SessionDao]
 */
object SessionDaoProvider : () -> SessionDao {
    /**
     * Looks up the database on every call; throws if App.getApplication() is null.
     */
    override fun invoke(): SessionDao = MyDatabase.getDatabase(App.getApplication()!!.applicationContext).getSessionDao()
}
