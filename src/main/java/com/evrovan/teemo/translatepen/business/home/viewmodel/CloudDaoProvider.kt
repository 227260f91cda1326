/*
 * Supplies a CloudDao on each call by fetching the database for the given Application through
 * MyDatabase.getDatabase.
 */
package com.evrovan.teemo.translatepen.business.home.viewmodel

import android.app.Application
import com.evrovan.teemo.translatepen.room.CloudDao
import com.evrovan.teemo.translatepen.room.MyDatabase

internal class CloudDaoProvider(private val application: Application): Function0<CloudDao> {

    override fun invoke(): CloudDao {
        return MyDatabase.getDatabase(application).cloudDao()
    }

}
