/*
 * Holds extra metadata for a SessionType-typed item. Fields with defaults may be omitted at
 * construction. memoId, summary, sn and type must always be given.
 */
package com.evrovan.teemo.translatepen.bean

import android.support.annotation.Keep
import com.evrovan.teemo.translatepen.room.SessionType

@Keep
data class ExtraInfo(
        val memoId   : String,
        var address  : String  = "",
        var summary  : String,
        val smoothFlag : Boolean? = false,      //是否平滑
        var currentSpeakCount : Int = 0,
        var speakerFlag: Boolean? = false,
        val sn       : String,
        var type     : SessionType,
        val recordType: Int = 0
)
