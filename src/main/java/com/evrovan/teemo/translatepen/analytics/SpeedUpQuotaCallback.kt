/*
 * Adapts GetTrySpeedUpTimesTransferDaysRemainingResponse to an Int? callback. invoke forwards only
 * what the response's getRemainTimes getter returns, so no other field of the response is passed
 * on.
 */
package com.evrovan.teemo.translatepen.analytics

import com.evrovan.teemo.translatepen.bean.GetTrySpeedUpTimesTransferDaysRemainingResponse

internal class SpeedUpQuotaCallback(
    private val callback: (Int?) -> Unit
) : (GetTrySpeedUpTimesTransferDaysRemainingResponse) -> Unit {
    override fun invoke(response: GetTrySpeedUpTimesTransferDaysRemainingResponse) {
        deliverSpeedUpQuota(response)
    }

    private fun deliverSpeedUpQuota(response: GetTrySpeedUpTimesTransferDaysRemainingResponse) {
        callback(response.getRemainTimes())
    }
}
