/*
 * Serializable outline summary and labels, keyed by the user, device, remote and outline ids.
 */
package com.evrovan.teemo.translatepen.room

import android.support.annotation.Keep
import com.evrovan.teemo.translatepen.App
import java.io.Serializable

/**
 * The id default joins the ids once at construction, so u, d, 3, 7 give u-d-3-7, and a null userId
 * appears as null.
 */
@Keep
data class Outline (val userId: String? = App.getInstance()?.getUserId(),
                    var deviceId: String,
                    var remoteId: Int,
                    var outlineId: Int,
                    var summary: String,
                    var labels: String,
                    var id: String = "$userId-$deviceId-$remoteId-$outlineId") : Serializable {
}
