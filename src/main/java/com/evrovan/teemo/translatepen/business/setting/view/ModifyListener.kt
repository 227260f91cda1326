/*
 * Callback reporting that a SessionMeta item was checked or unchecked.
 */
package com.evrovan.teemo.translatepen.business.setting.view

import com.evrovan.teemo.translatepen.manager.SessionMeta

interface ModifyListener {
    fun setCheckItem(session: SessionMeta, choose: Boolean)
}
