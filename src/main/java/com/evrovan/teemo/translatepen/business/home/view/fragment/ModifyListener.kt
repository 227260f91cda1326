/*
 * Declares callbacks for checking Session items, counting and deleting checked ones, and updating
 * or closing the bottom view.
 */
package com.evrovan.teemo.translatepen.business.home.view.fragment

import com.evrovan.teemo.translatepen.room.Session

interface ModifyListener {
    fun changeBottom(sessionList: ArrayList<Session>)
    fun closeDelBottom()
    fun getCheckItems():Int
    fun delCheckItems()
    fun setCheckItem(session: Session,choose:Boolean)
}
