/*
 * Supplier of the SessionRecordProxy; each invoke looks it up again through MyDatabase.getInstance
 * with the stored Application, caching nothing here.
 */
package com.evrovan.teemo.translatepen.business.home.viewmodel

import android.app.Application
import com.evrovan.teemo.translatepen.room.MyDatabase
import com.evrovan.teemo.translatepen.room.SessionRecordProxy

/**
 * FileName: ReadingDaoProvider
 *
 */
internal class ReadingDaoProvider(private val application: Application) : () -> SessionRecordProxy {

	override fun invoke(): SessionRecordProxy {
		return MyDatabase.getInstance(application).sessionRecordProxy()
	}
}
