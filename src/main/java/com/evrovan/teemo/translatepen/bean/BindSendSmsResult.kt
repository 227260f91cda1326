/*
 * Carries only a numeric status and its status text.
 */
package com.evrovan.teemo.translatepen.bean

import android.support.annotation.Keep

@Keep
data class BindSendSmsResult(val status: Int, val statusText: String)
