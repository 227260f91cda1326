package com.evrovan.teemo.translatepen.bean

import android.support.annotation.Keep
import com.google.gson.annotations.SerializedName

/** Body of add_ai_marks: the marks of a record, as time strings. */
@Keep
data class AddAIMarksRequest(
        @SerializedName("sgid") val sgid: String,
        @SerializedName("device_id") val deviceId: String,
        @SerializedName("record_id") val recordId: String,
        @SerializedName("ai_marks") val aiMarks: ArrayList<String>)
