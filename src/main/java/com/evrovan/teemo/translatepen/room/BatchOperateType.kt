/*
 * Lists the batch operations on records: transcribe, save to cloud, download, delete, and entering
 * batch mode for untranscribed or transcribed items.
 */
package com.evrovan.teemo.translatepen.room

import com.google.gson.annotations.SerializedName

enum class BatchOperateType {
    /**
     * Gson reads and writes each constant as its numeric string, "0" to "6", not by its name.
     */
    @SerializedName("0")
    UNDEFINED,
    @SerializedName("1")
    BATCH_TRANSWRITE, // 批量转写
    @SerializedName("2")
    BATCH_SAVECLOUD, // 批量保存云端
    @SerializedName("3")
    BATCH_DOWNLOAD, // 批量下载
    @SerializedName("4")
    BATCH_DELETE, // 批量删除
    @SerializedName("5")
    BATCH_IN_UNTRANSWRITE, // 进入批量操作-未转写
    @SerializedName("6")
    BATCH_IN_TRANSWRITED // 进入批量操作-已转写
}
