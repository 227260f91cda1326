/*
 * Reply of add_ai_marks; status is null when the JSON lacks it.
 */
package com.evrovan.teemo.translatepen.bean

import android.support.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class AddAIMarksResponse(@SerializedName("status") val status: Status?)
