/*
 * Callbacks for deleting chosen sessions, optionally also remotely, and for changing their checked
 * state.
 */
package com.evrovan.teemo.translatepen.business.home.view

import com.evrovan.teemo.translatepen.room.Session
import java.util.ArrayList

interface DelListener {
    fun del(sessionList: ArrayList<Session>, isDeleteRemote: Boolean)
    fun checkAll(check: Boolean)
    fun changeCheckStatus()
}
