/*
 * Reports to an implementer that a SessionMeta entry was checked or unchecked.
 */
package com.evrovan.teemo.translatepen.business.setting.view

import com.evrovan.teemo.translatepen.hardware.otg.SessionMeta

interface OtgDeviceCallback {

    fun onDeviceChecked(meta: SessionMeta, checked: Boolean)
}
