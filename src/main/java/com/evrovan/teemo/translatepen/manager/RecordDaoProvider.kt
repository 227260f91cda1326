/*
 * Supplies the RecordDao from MyDatabase using the application context. Usable as a Function0
 * factory, and it throws if App has no application.
 */
package com.evrovan.teemo.translatepen.manager

import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.room.MyDatabase
import com.evrovan.teemo.translatepen.room.RecordDao

object RecordDaoProvider: Function0<RecordDao> {
    override fun invoke(): RecordDao {
        return provide()
    }

    fun provide(): RecordDao {
        return MyDatabase.getDatabase(App.getApplication()!!.applicationContext).getRecordDao()
    }
}
