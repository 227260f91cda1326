/*
 * Applies a server-returned list of config key/value pairs to UserManager, only when the status
 * code is "SUCCESS". Each entry is matched by key and unknown keys are skipped; a repeated key
 * leaves the later entry's value in the plain setters.
 */
package com.evrovan.teemo.translatepen.business.home.viewmodel

import com.evrovan.teemo.translatepen.bean.Config
import com.evrovan.teemo.translatepen.bean.Status
import com.evrovan.teemo.translatepen.manager.UserManager

/**
 * FileName: ApplyConfigsAction
 *
 */
internal object ApplyConfigsAction : (Status, ArrayList<Config>) -> Unit {
	override fun invoke(status: Status, configs: ArrayList<Config>) {
		if ("SUCCESS" == status.code) {
			configs.forEach { it->
				if ("transfer_auto_save" == it.key) {
					try {
						// A non-numeric value is caught and printed here, so the loop goes on with
						// the next entry.
						var autoSave = Integer.parseInt(it.value)
						UserManager.getInstance().setAutoSave(autoSave)
					} catch (e: Exception) {
						e.printStackTrace()
					}
				} else if ("user_c1_guide" == it.key) {
					// Guide flags are only ever switched on: "1" sets them, and any other value
					// leaves them unchanged.
					if (it.value == "1" && !UserManager.getInstance().isC1Guide()) {
						UserManager.getInstance().setC1Guide(true)
					}
				} else if ("user_c1pro_guide" == it.key) {
					if (it.value == "1" && !UserManager.getInstance().isC1ProGuide()) {
						UserManager.getInstance().setC1ProGuide(true)
					}
				} else if ("user_tr1_guide" == it.key) {
					if (it.value == "1" && !UserManager.getInstance().isTr2Guide()) {
						UserManager.getInstance().setTr2Guide(true)
					}
				} else if ("user_c1max_guide" == it.key) {
					if (it.value == "1" && !UserManager.getInstance().isC1MaxGuide()) {
						UserManager.getInstance().setC1MaxGuide(true)
					}
				} else if ("set_home_memo" == it.key) {//设置首页
					// These toInt calls are not wrapped, so a non-numeric value throws
					// NumberFormatException out of invoke and the remaining entries are not
					// applied.
					UserManager.getInstance().setHomeMemo(it.value.toInt())
				} else if ("forbidden_city_version_config" == it.key) {//故宫
					if (it.value != UserManager.getInstance().forbiddenCityVersion) {
						UserManager.getInstance().setForbiddenCityVersion(it.value)
					}
				} else if ("phone_rec_format" == it.key) { //手机录音格式
					UserManager.getInstance().setPhoneRecFormat(it.value.toInt())
				} else if ("phone_rec_channel" == it.key) { //手机录音声道
					UserManager.getInstance().setPhoneRecChannel(it.value.toInt())
				} else if ("laugh_applause_recognize" == it.key) { //笑声掌声识别
					// Only the integer 1 gives true; "0" or "2" both give false.
					UserManager.getInstance().setLaughApplauseRecognize(it.value.toInt() == 1)
				} else if ("d1_stick_user" == it.key) {
					UserManager.getInstance().setD1StickUser(it.value.toInt() == 1)
				}
			}
		}
	}
}
