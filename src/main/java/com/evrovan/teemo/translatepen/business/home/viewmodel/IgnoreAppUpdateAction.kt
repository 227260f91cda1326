/*
 * Accepts an AppUpdateBean and does nothing with it, an empty callback.
 */
package com.evrovan.teemo.translatepen.business.home.viewmodel

import com.evrovan.teemo.translatepen.bean.AppUpdateBean

internal object IgnoreAppUpdateAction:(AppUpdateBean)->Unit{
    override fun invoke(it: AppUpdateBean) {

    }
}
