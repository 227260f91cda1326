package com.evrovan.teemo.translatepen.manager

import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.room.MyDatabase
import com.evrovan.teemo.translatepen.room.RecordDao

/**
 * A util function to get [RecordDao]
 */
object RecordDaoProvider : () -> RecordDao {
    /**
     * Resolves the database on every call; throws if App.getApplication() is null.
     */
    override fun invoke(): RecordDao = MyDatabase.getDatabase(App.getApplication()!!.applicationContext).getRecordDao()
}
