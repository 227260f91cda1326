/*
 * Adapts GetUserConfigResponse to a two-argument callback. It passes the Int? status first and the
 * mutable String-to-String configs map second, and both may be null.
 */
package com.evrovan.teemo.translatepen.analytics

import com.evrovan.teemo.translatepen.bean.GetUserConfigResponse

internal class UserConfigCallback(
    private val callback: (Int?, MutableMap<String, String>?) -> Unit
) : (GetUserConfigResponse) -> Unit {
    override fun invoke(response: GetUserConfigResponse) {
        deliverUserConfig(response)
    }

    private fun deliverUserConfig(response: GetUserConfigResponse) {
        callback(response.status, response.configs)
    }
}
