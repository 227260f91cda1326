/*
 * Holds a session's id, duration and list of OtgFile entries, with a copy method.
 */
package com.evrovan.teemo.translatepen.manager

import com.evrovan.teemo.translatepen.business.otg.OtgFile

import java.util.ArrayList

open class SessionMeta(val sessionId: Int,
                  val duration: Int,
                  var fileList: ArrayList<OtgFile> = arrayListOf()) : Cloneable {


    /**
     * The copy shares the same fileList object as the original.
     */
    public override fun clone(): SessionMeta {
        return SessionMeta(sessionId, duration, fileList)
    }
}
