/*
 * Supplies the SessionDao from MyDatabase using the application context. Usable as a Function0
 * factory; the !! throws if App has no application yet.
 */
package com.evrovan.teemo.translatepen.manager

import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.room.MyDatabase
import com.evrovan.teemo.translatepen.room.SessionDao

object SessionDaoProvider: Function0<SessionDao> {
    override fun invoke(): SessionDao {
        return provide()
    }

    fun provide(): SessionDao {
        return MyDatabase.getDatabase(App.getApplication()!!.applicationContext).getSessionDao()
    }
}
