/*
 * Holds a session's descriptive fields. The trailing parameters have defaults so callers may omit
 * them, and type, the speaker fields and address are var so they can change after construction.
 */
package com.evrovan.teemo.translatepen.bean

import android.support.annotation.Keep
import com.evrovan.teemo.translatepen.room.SessionType

@Keep
data class MetaData constructor (
       val title: String,
       val summary: String,
       var type: SessionType,
       val duration: Int?,
       val modifystamp: Long,
       val from: String?,
       val pcmId: String?,
       val smoothFlag: Boolean? = false,
       val recordType: Int = 0,
       var speakerFlag: Boolean? = false,
       var currentSpeakCount: Int = 0,
       var speakCountResult: String = "",
       var speakerNames: String = "",
       var address:String = ""
)
