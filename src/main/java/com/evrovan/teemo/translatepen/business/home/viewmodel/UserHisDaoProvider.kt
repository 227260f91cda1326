/*
 * Supplies a UserHisDao on each call, taking it from the MyDatabase instance for the given
 * application.
 */
package com.evrovan.teemo.translatepen.business.home.viewmodel

import android.app.Application
import com.evrovan.teemo.translatepen.room.MyDatabase
import com.evrovan.teemo.translatepen.room.UserHisDao

class UserHisDaoProvider(private val application: Application): Function0<UserHisDao> {
    override fun invoke() : UserHisDao {
        return MyDatabase.getInstance(application).userHisDao()
    }

}
