/*
 * Hands only the versionInfo string of a save-edit response to a version listener.
 */
package com.evrovan.teemo.translatepen.analytics

import com.evrovan.teemo.translatepen.bean.SaveEditResultResponse

internal class SaveEditVersionCallback(
        private val callback: (version: String) -> Unit
) : (SaveEditResultResponse) -> Unit {
    override fun invoke(response: SaveEditResultResponse) {
        callback(response.versionInfo)
    }
}
