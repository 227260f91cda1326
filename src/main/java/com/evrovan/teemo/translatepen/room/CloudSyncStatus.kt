/*
 * Sync states matching CloudStatus, without Delete and New.
 */
package com.evrovan.teemo.translatepen.room

import android.support.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
enum class CloudSyncStatus {
    /**
     * Codes equal CloudStatus's, so "6" means Created in both.
     */
    @SerializedName("6")
    Created,  //已创建还未开始上传
    @SerializedName("2")
    Uploading,
    @SerializedName("3")
    Uploaded,
    @SerializedName("4")
    Downloading,
    @SerializedName("5")
    Downloaded
}
