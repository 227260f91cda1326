/*
 * Lists the session kinds, each mapped by Gson to a numeric string.
 */
package com.evrovan.teemo.translatepen.room

import android.support.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
enum class SessionType {

    @SerializedName("0")
    Unknown,

    @SerializedName("1")
    Shorthand,

    @SerializedName("2")
    Chat,

    @SerializedName("3")
    Simultaneous,

    /**
     * The serialized values do not follow declaration order: Memo is "6", Import is "5", and no
     * constant uses "4".
     */
    @SerializedName("6")
    Memo,

    @SerializedName("5")
    Import
}
