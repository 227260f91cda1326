/*
 * Supplies the user DAO on demand. Each call goes through MyDatabase.getDatabase with the
 * application context, and throws NullPointerException if App.getApplication() returns null.
 */
package com.evrovan.teemo.translatepen.analytics

import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.room.MyDatabase
import com.evrovan.teemo.translatepen.room.UserDao

internal object DaoProvider : () -> UserDao {
       override fun invoke(): UserDao = MyDatabase.getDatabase(App.getApplication()!!.applicationContext).userDao()
}
