/*
 * Supplies a FileTaskDao on each call by fetching the database for the given Application through
 * MyDatabase.getDatabase.
 */
package com.evrovan.teemo.translatepen.business.home.viewmodel

import android.app.Application
import com.evrovan.teemo.translatepen.room.FileTaskDao
import com.evrovan.teemo.translatepen.room.MyDatabase

internal class RecordDaoProvider(private val application: Application): Function0<FileTaskDao> {

    override fun invoke(): FileTaskDao {
        return MyDatabase.getDatabase(application).fileTaskDao()
    }

}
