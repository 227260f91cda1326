/*
 * Supplies the OutlineSentenceDao from MyDatabase, built from the application context.
 */
package com.evrovan.teemo.translatepen.manager

import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.room.MyDatabase
import com.evrovan.teemo.translatepen.room.OutlineSentenceDao

/**
 * Holds no field, so each invoke calls MyDatabase.getDatabase again instead of reusing a stored
 * DAO.
 */
object OutlineSentenceDaoProvider : () -> OutlineSentenceDao {
    /**
     * Returns the OutlineSentenceDao; throws when App.getApplication() is null.
     */
    override fun invoke(): OutlineSentenceDao = MyDatabase.getDatabase(App.getApplication()!!.applicationContext).getOutlineSentenceDao()
}
