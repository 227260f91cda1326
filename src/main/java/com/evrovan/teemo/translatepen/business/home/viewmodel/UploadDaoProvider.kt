package com.evrovan.teemo.translatepen.business.home.viewmodel

import android.app.Application
import com.evrovan.teemo.translatepen.room.MyDatabase
import com.evrovan.teemo.translatepen.room.SentenceDao

/**
 * FileName: UploadDaoProvider
 *
 */
internal class UploadDaoProvider(private val application: Application) : () -> SentenceDao {
	/**
	 * Each invocation fetches sentenceDao from MyDatabase for this application.
	 */
	override fun invoke(): SentenceDao {
		return MyDatabase.getInstance(application).sentenceDao()
	}
}
