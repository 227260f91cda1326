/*
 * Sends the stored forbidden city version to the server as a single forbidden_city_version_config
 * entry through MiddleAPIManager.setUserConfig.
 */
package com.evrovan.teemo.translatepen.business.home.viewmodel

import com.evrovan.teemo.translatepen.analytics.MiddleAPIManager
import com.evrovan.teemo.translatepen.bean.Config

/**
 * FileName: SendForbiddenCityConfigAction
 *
 */
internal class SendForbiddenCityConfigAction(private val forbiddenCityVersion: String) : ()->Unit{

	override fun invoke() {
		val list = ArrayList<Config>()
		list.add(Config("forbidden_city_version_config", forbiddenCityVersion))
		// Both result callbacks are empty, so the outcome of the call is ignored.
		MiddleAPIManager.getInstance().setUserConfig(list, IgnoreStatusAction, IgnoreStringAction2)
	}
}
