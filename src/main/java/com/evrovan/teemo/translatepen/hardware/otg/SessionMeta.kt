/*
 * Lightweight session descriptor whose identity is the session id alone. index gives the session's
 * position among sessions.
 */
package com.evrovan.teemo.translatepen.hardware.otg

import com.evrovan.teemo.translatepen.room.RecordType
import java.util.ArrayList

class SessionMeta(
        val sessionId: Int,
        val duration: Int,
        val recordType: RecordType,
        val index: Int = 0,//第几个session
        private var fileList: ArrayList<OtgFile> = ArrayList()
) : Cloneable {
    public override fun clone(): Any = copy()

    /**
     * Makes a shallow copy: the new instance shares the same fileList object, so changes to its
     * contents show up in both.
     */
    fun copy(): SessionMeta {
        return SessionMeta(
                sessionId,
                duration,
                recordType,
                index,
                fileList
        )
    }

    /**
     * Objects are equal when they have the same class and sessionId, ignoring duration, type,
     * index and files. hashCode returns sessionId to stay consistent with this.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as SessionMeta
        return sessionId == other.sessionId
    }

    override fun hashCode(): Int {
        return sessionId
    }

    override fun toString(): String {
        return "{${sessionId}, ${duration}, ${index}, ${recordType}}"
    }
}
