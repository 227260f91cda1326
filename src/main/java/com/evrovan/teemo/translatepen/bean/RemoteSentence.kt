/*
 * Holds a remote sentence: a required id plus nullable content fields that default to empty or
 * zero.
 */
package com.evrovan.teemo.translatepen.bean

import android.support.annotation.Keep

@Keep
data class RemoteSentence (
        var id: Long,
        var contentId: String? = "",
        var contentVersion: Long? = 0,
        var contentUrl: String? = ""
)
