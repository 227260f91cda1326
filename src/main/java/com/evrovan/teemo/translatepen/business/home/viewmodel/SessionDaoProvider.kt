/*
 * Lazy supplier of SessionDao: the Application is kept, and the database and its sessionDao are
 * fetched on each call.
 */
package com.evrovan.teemo.translatepen.business.home.viewmodel

import android.app.Application
import com.evrovan.teemo.translatepen.room.MyDatabase
import com.evrovan.teemo.translatepen.room.SessionDao

/**
 * FileName: SessionDaoProvider
 *
 */
internal class SessionDaoProvider(private val application: Application) : () -> SessionDao {
	override fun invoke(): SessionDao {
		return MyDatabase.getInstance(application).sessionDao()
	}
}
