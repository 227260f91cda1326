/*
 * Supplies the OutlineDao from MyDatabase using the application context, calling getDatabase anew
 * on each invoke; throws if App.getApplication() is null.
 */
package com.evrovan.teemo.translatepen.manager

import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.room.MyDatabase
import com.evrovan.teemo.translatepen.room.OutlineDao

object OutlineDaoProvider : () -> OutlineDao {
    override fun invoke(): OutlineDao = MyDatabase.getDatabase(App.getApplication()!!.applicationContext).getOutlineDao()
}
