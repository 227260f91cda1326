/*
 * Adapts GetRecordWaveformUrlResponse to a three-argument callback. It passes status, record_id
 * and waveform_url in that order, each possibly null, and the last two share a type, so swapping
 * them would compile unnoticed.
 */
package com.evrovan.teemo.translatepen.analytics

import com.evrovan.teemo.translatepen.bean.GetRecordWaveformUrlResponse

internal class WaveformUrlCallback(
    private val callback: (Int?, String?, String?) -> Unit
) : (GetRecordWaveformUrlResponse) -> Unit {
    override fun invoke(response: GetRecordWaveformUrlResponse) {
        deliverWaveformUrl(response)
    }

    private fun deliverWaveformUrl(response: GetRecordWaveformUrlResponse) {
        callback(response.status, response.record_id, response.waveform_url)
    }
}
