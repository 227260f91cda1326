/*
 * Pairs a numeric status and its text with a BindPhoneData payload.
 */
package com.evrovan.teemo.translatepen.bean

import android.support.annotation.Keep

@Keep
data class BindPhoneResult(val status: Int, val statusText: String, val data: BindPhoneData)
