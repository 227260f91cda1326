/*
 * Bundles a modules string, a date string and an integer level as non-null values.
 */
package com.evrovan.teemo.translatepen.bean

import android.support.annotation.Keep

@Keep
data class LogBean(val modules:String,val date:String,val level:Int)
