/*
 * Supplies the CloudDao from MyDatabase, opened with the application context. As a Function0 it
 * can be passed wherever a factory function is expected.
 */
package com.evrovan.teemo.translatepen.manager

import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.room.CloudDao
import com.evrovan.teemo.translatepen.room.MyDatabase

object CloudDaoProvider: Function0<CloudDao> {
    override fun invoke(): CloudDao {
        return provide()
    }

    fun provide(): CloudDao {
        // The !! throws NullPointerException if App has no application yet.
        return MyDatabase.getDatabase(App.getApplication()!!.applicationContext).getCloudDao()
    }
}
