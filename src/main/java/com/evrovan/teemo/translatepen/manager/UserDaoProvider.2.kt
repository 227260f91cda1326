package com.evrovan.teemo.translatepen.manager

import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.room.MyDatabase
import com.evrovan.teemo.translatepen.room.UserDao

/**
 * Function provider for [com.evrovan.teemo.translatepen.room.UserDao] which provide db access.
 */
object UserDaoProvider : () -> UserDao {
   /**
    * Returns getSearchDap() typed as UserDao; throws NullPointerException when
    * App.getApplication() returns null.
    */
   override fun invoke(): UserDao = MyDatabase.getDatabase(App.getApplication()!!.applicationContext).getSearchDap()
}
