/*
 * Supplies a SessionDao on each call, taking it from the MyDatabase instance for the given
 * application.
 */
package com.evrovan.teemo.translatepen.business.home.viewmoel

import android.app.Application
import com.evrovan.teemo.translatepen.room.MyDatabase
import com.evrovan.teemo.translatepen.room.SessionDao

class SessionDaoProvider(private val application: Application) : Function0<SessionDao> {
    override fun invoke() : SessionDao {
        return MyDatabase.getInstance(application).sessionDao()
    }
}
