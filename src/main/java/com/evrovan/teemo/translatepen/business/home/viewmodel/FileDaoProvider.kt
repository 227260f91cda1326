package com.evrovan.teemo.translatepen.business.home.viewmodel

import android.app.Application
import com.evrovan.teemo.translatepen.room.MyDatabase
import com.evrovan.teemo.translatepen.room.UserDao

/**
 * FileName: FileDaoProvider
 *
 */
internal class FileDaoProvider(private val application: Application) : () -> UserDao {
	/**
	 * Each invocation returns searchDao from MyDatabase for this application.
	 */
	override fun invoke(): UserDao {
		return MyDatabase.getInstance(application).userDao()
	}
}
