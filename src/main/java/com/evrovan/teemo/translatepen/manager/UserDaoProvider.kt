/*
 * Supplies the UserDao from MyDatabase using the application context. Usable as a Function0
 * factory; the !! throws if App has no application yet.
 */
package com.evrovan.teemo.translatepen.manager

import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.room.MyDatabase
import com.evrovan.teemo.translatepen.room.UserDao

object UserDaoProvider: Function0<UserDao> {
    override fun invoke(): UserDao {
        return provide()
    }

    fun provide(): UserDao {
        return MyDatabase.getDatabase(App.getApplication()!!.applicationContext).getUserDao()
    }
}
