/*
 * Supplies the FileTaskDao from MyDatabase using the application context. It throws
 * NullPointerException if App has no application yet.
 */
package com.evrovan.teemo.translatepen.manager

import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.room.FileTaskDao
import com.evrovan.teemo.translatepen.room.MyDatabase

object FileTaskDaoProvider : Function0<FileTaskDao> {
    override fun invoke(): FileTaskDao {
        return provide()
    }

    fun provide(): FileTaskDao {
        return MyDatabase.getDatabase(App.getApplication()!!.applicationContext).getFileTaskDao()
    }
}
