/*
 * Supplies a RecordDao on demand; only the Application is held, and the DAO is fetched from
 * MyDatabase when invoked.
 */
package com.evrovan.teemo.translatepen.business.home.viewmodel

import android.app.Application
import com.evrovan.teemo.translatepen.room.MyDatabase
import com.evrovan.teemo.translatepen.room.RecordDao

/**
 * FileName: MemoDaoProvider
 *
 */
internal class MemoDaoProvider(private val application: Application) : () -> RecordDao {
	/**
	 * Each call asks MyDatabase.getInstance for its recordDao.
	 */
	override fun invoke(): RecordDao {
		return MyDatabase.getInstance(application).recordDao()
	}
}
