/*
 * Callback handing over a SessionMeta list and the position of an item to delete.
 */
package com.evrovan.teemo.translatepen.business.setting.view

import com.evrovan.teemo.translatepen.manager.SessionMeta

import java.util.ArrayList

interface OnDeleteListener {
    fun deleteItem(mDataSet: ArrayList<SessionMeta>, position: Int)
}
