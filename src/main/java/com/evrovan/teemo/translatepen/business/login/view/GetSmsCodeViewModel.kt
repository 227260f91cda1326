/*
 * Sends a request for an SMS verification code through the passport login manager and reports the
 * outcome to the caller as one callback with a success flag, a result code and a message to
 * display. The token field goes out with the request and is cleared after either outcome, so a
 * later call sends no token unless the field is set again. The loading LiveData is set to false
 * only when the request succeeds.
 */
package com.evrovan.teemo.translatepen.business.login.view

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.MutableLiveData
import com.evrovan.passportsdk.IResponseUIListener
import com.evrovan.passportsdk.PassportLoginManager
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.util.CommonUtil
import org.json.JSONObject

/**
 * 获取短信验证码的ViewModel类
 */
class GetSmsCodeViewModel(application: Application): AndroidViewModel(application) {
    val loading = MutableLiveData<Boolean>()
    private val mPassportLoginManager = PassportLoginManager.getInstance(application, "YOUR_CLIENT_ID", "YOUR_CLIENT_SECRET")
    var mToken: String ? = null

    /**
     * On success the callback gets true, code 0 and an empty message. On failure it gets false, a
     * result code and a localized message picked from the failure code by the when block.
     */
    fun sendSmsCode(phone:String, checkCode: String, callback:(Boolean, resultCode:Int, errorStr:String)->Unit) {
        mPassportLoginManager.sendSmsCode(phone, checkCode, mToken, object : IResponseUIListener {
            override fun onSuccess(jsonObject: JSONObject) {
                loading.postValue(false)
                callback(true,0, "")
                mToken = null
            }

            override fun onFail(resultCode: Int, errorStr: String) {
                mToken = null
                when (resultCode) {
                    // Both of these codes reach the caller as 20257 with an empty message.
                    // PhoneActivity treats 20257 like a success and still opens the code-entry
                    // screen.
                    20257, 20221 -> callback(false, 20257, "")
                    20203 -> callback(false, resultCode, CommonUtil.getString(R.string.sms_error_code2))
                    20209, 20202 -> callback(false, resultCode, CommonUtil.getString(R.string.sms_error_code1))
                    20204, 20215 -> callback(false, resultCode, CommonUtil.getString(R.string.sms_error_code3))
                    20213 -> callback(false, resultCode, CommonUtil.getString(R.string.sms_error_code4))
                    10002 -> callback(false, resultCode, CommonUtil.getString(R.string.sms_error_code5))
                    -2, -15 -> callback(false, resultCode, CommonUtil.getString(R.string.network_error))
                    else -> callback(false, resultCode, CommonUtil.getString(R.string.sms_error))
                }
            }
        })
    }
}
