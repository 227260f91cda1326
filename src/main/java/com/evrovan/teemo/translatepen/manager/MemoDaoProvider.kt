package com.evrovan.teemo.translatepen.manager

import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.room.MemoDao
import com.evrovan.teemo.translatepen.room.MyDatabase

/**
 * Function provider for [MemoDao] which provide db access.
 */
object MemoDaoProvider : () -> MemoDao {
    /**
     * Returns the MemoDao; throws when App.getApplication() is null.
     */
    override fun invoke(): MemoDao = MyDatabase.getDatabase(App.getApplication()!!.applicationContext).getMemoDao()
}
