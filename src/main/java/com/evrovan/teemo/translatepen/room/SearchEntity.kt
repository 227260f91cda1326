/*
 * Holds a searchable session entry for a device, keyed by user, device and remote session id.
 */
package com.evrovan.teemo.translatepen.room

import android.support.annotation.Keep
import com.evrovan.teemo.translatepen.App

@Keep
data class SearchEntity(var deviceId:String,
                        val sessionRemoteId: Int,
                        var title: String,
                        val content: String,
                        val address: String,
                        val createdAt: Long?,
                        val lastModifiedTime: Long,
                        var userId: String? = App.instance?.userId,
                        var id: String = "${userId}-$deviceId-$sessionRemoteId"
)
