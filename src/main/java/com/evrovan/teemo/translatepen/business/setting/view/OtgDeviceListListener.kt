/*
 * Lets an implementer receive an updated SessionMeta list along with a position, and be told when
 * a refresh is requested.
 */
package com.evrovan.teemo.translatepen.business.setting.view

import com.evrovan.teemo.translatepen.hardware.otg.SessionMeta
import java.util.ArrayList

interface OtgDeviceListListener {

    fun onDevicesUpdated(list: ArrayList<SessionMeta>, position: Int)

    fun onRefresh()
}
