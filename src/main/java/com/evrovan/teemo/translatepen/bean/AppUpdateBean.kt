/*
 * Holds an app update record; only downloadId is mutable and defaults to 0 until assigned.
 */
package com.evrovan.teemo.translatepen.bean

import android.support.annotation.Keep

@Keep
data class AppUpdateBean(val version : String, val feature : String?, val url : String, val versionCode : Int, val update_required : Int, val fileMD5 : String , val manualUpdateCode : Int, var downloadId : Long = 0L) {

}
