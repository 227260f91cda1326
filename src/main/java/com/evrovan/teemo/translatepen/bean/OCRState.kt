/*
 * Lists the OCR states named by these constants, including an undefined value. Gson serializes
 * each constant under its own name.
 */
package com.evrovan.teemo.translatepen.bean

import android.support.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
enum class OCRState {
    @SerializedName("OCR_S_UNDEFINED")
    OCR_S_UNDEFINED,
    @SerializedName("OCR_S_NOT_START")
    OCR_S_NOT_START,
    @SerializedName("OCR_S_OCRING")
    OCR_S_OCRING,
    @SerializedName("OCR_S_FINISHED")
    OCR_S_FINISHED,
    @SerializedName("OCR_S_FAILED")
    OCR_S_FAILED
}
