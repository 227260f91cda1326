/*
 * Data class grouping four Int values: percent, retainTime, sessionId and field.
 */
package com.evrovan.teemo.translatepen.business.home.viewmoel

data class DownloadPercent(val percent: Int, val retainTime: Int, val sessionId: Int, val field: Int)
