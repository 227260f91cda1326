/*
 * Supplier that returns MemoDao from MyDatabase for the held Application on every invoke, without
 * caching it here.
 */
package com.evrovan.teemo.translatepen.business.home.viewmodel

import android.app.Application
import com.evrovan.teemo.translatepen.room.MemoDao
import com.evrovan.teemo.translatepen.room.MyDatabase

/**
 * FileName: ReportDaoProvider
 *
 */
internal class ReportDaoProvider(private val application: Application) : () -> MemoDao {

	override fun invoke(): MemoDao {
		return MyDatabase.getInstance(application).memoDao()
	}
}
