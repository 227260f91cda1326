/*
 * Requests the OTG whitelist and posts the same "show" status on success or failure, so otgStatus
 * only signals that the check finished.
 */
package com.evrovan.teemo.translatepen.business.home.view

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.MutableLiveData

import com.evrovan.teemo.translatepen.analytics.APIManager

class OTGViewModel(application:Application):AndroidViewModel(application) {
    val otgStatus = MutableLiveData<String>()
    fun checkOtgSupport(){
        var succ:()->Unit = {
            otgStatus.postValue("show")
        }
        var failed:(String,String)->Unit = {msg,code ->
            otgStatus.postValue("show")
        }
        APIManager.getInstance().getOtgWhitelist(getApplication(),succ,failed)

    }
}
