package com.evrovan.teemo.translatepen.business.home.viewmodel

import android.app.Application
import com.evrovan.teemo.translatepen.room.MyDatabase
import com.evrovan.teemo.translatepen.room.RetransmissionDao

/**
 * FileName: ConfigDaoProvider
 *
 */
internal class ConfigDaoProvider(private val application: Application) : () -> RetransmissionDao {
	/**
	 * Each invocation fetches retransmissionDao from MyDatabase for this application.
	 */
	override fun invoke(): RetransmissionDao {
		return MyDatabase.getInstance(application).retransmissionDao()
	}
}
