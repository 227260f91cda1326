/*
 * Supplies the SentenceDao from MyDatabase using the application context. Usable as a Function0
 * factory; the !! throws if App has no application yet.
 */
package com.evrovan.teemo.translatepen.manager

import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.room.MyDatabase
import com.evrovan.teemo.translatepen.room.SentenceDao

object SentenceDaoProvider: Function0<SentenceDao> {
    override fun invoke(): SentenceDao {
        return provide()
    }

    fun provide(): SentenceDao {
        return MyDatabase.getDatabase(App.getApplication()!!.applicationContext).getSentenceDao()
    }
}
