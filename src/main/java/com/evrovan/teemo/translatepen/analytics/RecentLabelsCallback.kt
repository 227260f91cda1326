/*
 * Adapts GetRecentRecordLabelsResponse to a List<String> callback. invoke forwards only the labels
 * field, and the callback type expects a non-null list.
 */
package com.evrovan.teemo.translatepen.analytics

import com.evrovan.teemo.translatepen.bean.GetRecentRecordLabelsResponse

internal class RecentLabelsCallback(
    private val callback: (List<String>) -> Unit
) : (GetRecentRecordLabelsResponse) -> Unit {
    override fun invoke(response: GetRecentRecordLabelsResponse) {
        deliverLabels(response)
    }

    private fun deliverLabels(response: GetRecentRecordLabelsResponse) {
        callback(response.labels)
    }
}
