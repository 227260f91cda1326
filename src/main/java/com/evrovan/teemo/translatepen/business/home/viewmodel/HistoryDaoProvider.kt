package com.evrovan.teemo.translatepen.business.home.viewmodel

import android.app.Application
import com.evrovan.teemo.translatepen.room.MyDatabase
import com.evrovan.teemo.translatepen.room.UserHisDao

/**
 * FileName: HistoryDaoProvider
 *
 */
internal class HistoryDaoProvider(private val application: Application) : () -> UserHisDao {
	/**
	 * Each invocation returns outlineDao from MyDatabase for this application.
	 */
	override fun invoke(): UserHisDao {
		return MyDatabase.getInstance(application).userHisDao()
	}
}
