/*
 * Bundles a Session with its paragraphs and two int status values as one Serializable object;
 * isShareOthers defaults to false when omitted.
 */
package com.evrovan.teemo.translatepen.bean

import android.support.annotation.Keep
import com.evrovan.teemo.translatepen.room.Session
import java.io.Serializable

@Keep
data class ShareData (
    var session: Session,
    var paragraphs: ArrayList<Paragraph>,
    var localStatus : Int,
    var cloudStatus : Int,
    var isTransfered: Boolean,
    var isShareOthers: Boolean = false
) : Serializable
