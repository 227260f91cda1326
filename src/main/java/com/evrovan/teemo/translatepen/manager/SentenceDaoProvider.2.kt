package com.evrovan.teemo.translatepen.manager

import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.room.MyDatabase
import com.evrovan.teemo.translatepen.room.SentenceDao

object SentenceDaoProvider : () -> SentenceDao {
    /**
     * Returns getFileTaskDao() as SentenceDao; throws if App.getApplication() is null.
     */
    override fun invoke(): SentenceDao = MyDatabase.getDatabase(App.getApplication()!!.applicationContext).getFileTaskDao()
}
