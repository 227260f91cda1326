/*
 * Collects the callbacks a recording row uses to act on its session, so the row code stays apart
 * from whatever carries out the work.
 */
package com.evrovan.teemo.translatepen.business.home.view.adapter

import android.app.Activity
import android.content.Context

import com.evrovan.teemo.translatepen.business.home.view.fragment.SessionPosition
import com.evrovan.teemo.translatepen.manager.SpeedUpItem
import com.evrovan.teemo.translatepen.room.Session

interface RecordItemActions {
    fun transcribeSession(session: Session)

    fun refreshList()

    /**
     * onEdited takes a string, an int and a string. RecordListAdapterEditTitleReference matches
     * this shape, and SessionPosition supplies the session and its index.
     */
    fun showTitleEditor(activity: Activity, sessionPosition: SessionPosition, onEdited: (String, Int, String) -> Unit)

    fun shareSession(session: Session)

    fun startSpeedUp(activity: Activity, session: Session, position: Int, speedUpItem: SpeedUpItem)

    fun setSelected(session: Session, selected: Boolean)

    /**
     * Both session and sessions default to null, so a caller can pass either a single session or a
     * list of sessions.
     */
    fun deleteItem(context: Context, session: Session? = null, sessions: ArrayList<Session>? = null, onPositionChecked: (Int, Boolean) -> Unit, onConfirm: () -> Unit, onCancel: () -> Unit)
}
