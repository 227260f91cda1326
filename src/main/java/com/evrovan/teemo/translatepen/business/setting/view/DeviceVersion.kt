/*
 * Immutable record of a device update's version, content, url, md5, size and version range,
 * passable between Android components via @Parcelize.
 */
package com.evrovan.teemo.translatepen.business.setting.view

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class DeviceVersion(val version:String, val updateContent: String, val url : String, val md5 : String, val fileSize : Long, val fromVersion : String, val toVersion : String):Parcelable
