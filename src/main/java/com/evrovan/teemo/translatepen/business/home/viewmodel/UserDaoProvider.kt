/*
 * Supplies the user DAO as a Function0, so callers needing a no-argument supplier can get it from
 * the database.
 */
package com.evrovan.teemo.translatepen.business.home.viewmodel

import android.app.Application
import com.evrovan.teemo.translatepen.room.MyDatabase
import com.evrovan.teemo.translatepen.room.UserDao

class UserDaoProvider(private val application: Application): Function0<UserDao> {
    override fun invoke() : UserDao {
        return MyDatabase.getInstance(application).userDao()
    }
}
