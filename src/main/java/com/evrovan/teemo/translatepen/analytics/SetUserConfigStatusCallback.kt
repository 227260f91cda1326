/*
 * Reports the status of a set-user-config response to a listener, cast unchecked to the caller's
 * type T.
 */
package com.evrovan.teemo.translatepen.analytics

import com.evrovan.teemo.translatepen.bean.SetUserConfigResponse

internal class SetUserConfigStatusCallback<T>(
        private val callback: (status: T?) -> Unit
) : (SetUserConfigResponse) -> Unit {
    override fun invoke(response: SetUserConfigResponse) {
        callback.invoke(response.status as T?)
    }
}
