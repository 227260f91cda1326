/*
 * Tracks a cloud record's state, from deleted, new and created through uploading and downloading;
 * Gson maps each state to a numeric string.
 */
package com.evrovan.teemo.translatepen.room

import android.support.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
enum class CloudStatus {
    @SerializedName("0")
    Delete,
    @SerializedName("1")
    New,
    @SerializedName("2")
    Uploading,
    @SerializedName("3")
    Uploaded,
    @SerializedName("4")
    Downloading,
    @SerializedName("5")
    Downloaded,
    @SerializedName("6")
    Created  //已创建还未开始上传
}
