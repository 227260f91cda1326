/*
 * Holds one upgrade log entry: id, Long stamp, title, content and version.
 */
package com.evrovan.teemo.translatepen.bean

import android.support.annotation.Keep

@Keep
data class Upgrade_log(val id:Long,
                       val stamp: Long,
                       val title:String,
                       val content:String,
                       val version:String)
