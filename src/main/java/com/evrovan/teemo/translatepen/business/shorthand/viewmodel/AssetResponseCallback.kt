/*
 * Turns an asset lookup response into an interests status for the wrapped callback. A SUCCESS
 * status code resolves the returned assets against the server's current time, and any other code
 * reports SERVER_ERROR instead.
 */
package com.evrovan.teemo.translatepen.business.shorthand.viewmodel

import com.evrovan.teemo.translatepen.business.pay.GetAssetResponse
import com.evrovan.teemo.translatepen.business.pay.PayApi

class AssetResponseCallback(private val callback: (Any?) -> Unit) : (GetAssetResponse) -> Unit
{
    override fun invoke(getAssetResponse: GetAssetResponse) = if ("SUCCESS" == getAssetResponse.status.code)
    {
        // The response's currentTime is used here, not the device clock, to resolve the assets.
        callback(PayApi.resolveInterestsStatus(getAssetResponse.assets, getAssetResponse.status.currentTime,
                "GT_COMPRESS_EMPTY"))
    }
    else
    {
        callback(ShorthandDetailViewModel.SmartPlayInterestsState.SERVER_ERROR.status)
    }
}
