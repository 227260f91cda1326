/*
 * Unpacks a check-in response into three arguments for one listener: the status as T, the user
 * info, and the login type as E.
 */
package com.evrovan.teemo.translatepen.analytics

import com.evrovan.teemo.translatepen.bean.CheckinResponse
import com.evrovan.teemo.translatepen.bean.UserInfo

internal class CheckinCallback<T, E>(
        private val callback: (readyStatus: T?, info: UserInfo?, loginType: E?) -> Unit
) : (CheckinResponse) -> Unit {
    override fun invoke(response: CheckinResponse) {
        callback.invoke(response.status as T?, response.user_info, response.loginType as E?)
    }
}
