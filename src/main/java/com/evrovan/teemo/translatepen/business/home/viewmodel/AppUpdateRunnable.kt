/*
 * When run, stores the AppUpdateBean as the app's update info and hands its downloadId to
 * AppUpgradeManager.
 */
package com.evrovan.teemo.translatepen.business.home.viewmodel

import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.bean.AppUpdateBean
import com.evrovan.teemo.translatepen.business.upgrade.AppUpgradeManager

/**
 * FileName: AppUpdateRunnable
 *
 */
class AppUpdateRunnable : Runnable {

	private val bean: AppUpdateBean

	constructor(bean: AppUpdateBean){
		this.bean = bean
	}

	override fun run() {
		// If App.getInstance() returns null this step is skipped, but the download id is still
		// set.
		App.getInstance()?.setUpdateInfo(bean)
		AppUpgradeManager.getInstance().setDownloadId(bean.downloadId)
	}
}
