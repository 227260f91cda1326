/*
 * Holds one session's download progress; @Keep protects it from code shrinking.
 */
package com.evrovan.teemo.translatepen.business.home.viewmodel

import android.support.annotation.Keep

@Keep
data class DownloadPercent(val percent: Int, val retainTime: Int, val sessionId: Int,val field: Int)
