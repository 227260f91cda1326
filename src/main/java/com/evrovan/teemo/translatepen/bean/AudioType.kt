/*
 * Names recording types for Gson by their own names and converts them to and from SessionType. The
 * two converters are not exact inverses, so a value taken through fromSessionType and then
 * toSessionType can come back as a different SessionType.
 */
package com.evrovan.teemo.translatepen.bean

import android.support.annotation.Keep
import com.google.gson.annotations.SerializedName
import com.evrovan.teemo.translatepen.room.SessionType

@Keep
enum class AudioType {
    @SerializedName(value = "RT_UNKNOWN") RT_UNKNOWN,
    @SerializedName(value = "RT_SHORTHAND") RT_SHORTHAND,
    @SerializedName(value = "RT_TRANSLATE") RT_TRANSLATE,
    @SerializedName(value = "RT_SIMULINTERPRET") RT_SIMULINTERPRET,
    @SerializedName(value = "RT_IMPORT") RT_IMPORT;

    companion object {
        /**
         * Any SessionType besides the four listed falls through to RT_UNKNOWN.
         */
        fun fromSessionType(value: SessionType): AudioType {
            return when(value){
                SessionType.Shorthand -> RT_SHORTHAND
                SessionType.Chat -> RT_TRANSLATE
                SessionType.Simultaneous -> RT_SIMULINTERPRET
                SessionType.Import -> RT_IMPORT
                else -> RT_UNKNOWN
            }
        }

        /**
         * RT_IMPORT, RT_UNKNOWN and null all give Shorthand, so fromSessionType(Import) followed
         * by toSessionType returns Shorthand rather than Import.
         */
        fun toSessionType(type: AudioType?): SessionType {
            return when(type){
                RT_SHORTHAND -> SessionType.Shorthand
                RT_TRANSLATE -> SessionType.Chat
                RT_SIMULINTERPRET -> SessionType.Simultaneous
                RT_IMPORT -> SessionType.Shorthand
                else -> SessionType.Shorthand
            }
        }
    }
}
