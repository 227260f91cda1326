/*
 * Adapts GetTokenResponse to a three-argument callback. It passes status, token and endTime in
 * that order, each possibly null, and token and endTime share a type, so swapping them would still
 * compile.
 */
package com.evrovan.teemo.translatepen.analytics

import com.evrovan.teemo.translatepen.bean.GetTokenResponse

internal class TokenCallback(
    private val callback: (Int?, String?, String?) -> Unit
) : (GetTokenResponse) -> Unit {
    override fun invoke(response: GetTokenResponse) {
        deliverToken(response)
    }

    private fun deliverToken(response: GetTokenResponse) {
        callback(response.status, response.token, response.endTime)
    }
}
