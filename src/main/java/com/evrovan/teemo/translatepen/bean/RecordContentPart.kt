/*
 * Lists the content part kinds; each SerializedName equals the constant's own name, so Gson uses
 * that exact text.
 */
package com.evrovan.teemo.translatepen.bean

import android.support.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
enum class RecordContentPart {
    @SerializedName("PCP_UNDEFINED") PCP_UNDEFINED,
    @SerializedName("PCP_BASE") PCP_BASE,
    @SerializedName("PCP_MULTI_RESULT_WORD") PCP_MULTI_RESULT_WORD,
    @SerializedName("PCP_OUTLINE") PCP_OUTLINE,
    @SerializedName("PCP_NON_SPEECH_SOUND_INFO") PCP_NON_SPEECH_SOUND_INFO,
    @SerializedName("PCP_LABEL_CLOUD") PCP_LABEL_CLOUD,
}
