/*
 * Supplies the file-task DAO as a Function0, so code expecting a plain no-argument function can
 * fetch it on demand.
 */
package com.evrovan.teemo.translatepen.business.home.viewmodel

import android.app.Application
import com.evrovan.teemo.translatepen.room.FileTaskDao
import com.evrovan.teemo.translatepen.room.MyDatabase

class FileTaskDaoProvider(private val application: Application): Function0<FileTaskDao> {
    override fun invoke() : FileTaskDao {
        return MyDatabase.getInstance(application).fileTaskDao()
    }
}
