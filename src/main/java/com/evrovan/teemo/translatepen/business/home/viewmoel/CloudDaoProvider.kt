/*
 * Supplies a CloudDao on each call, taking it from the MyDatabase instance for the given
 * application.
 */
package com.evrovan.teemo.translatepen.business.home.viewmoel

import android.app.Application
import com.evrovan.teemo.translatepen.room.CloudDao
import com.evrovan.teemo.translatepen.room.MyDatabase

class CloudDaoProvider(private val application: Application): Function0<CloudDao> {
    override fun invoke() : CloudDao {
        return MyDatabase.getInstance(application).cloudDao()
    }
}
