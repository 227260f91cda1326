/*
 * Scan callbacks; unlike the other listeners, both methods must be implemented.
 */
package com.evrovan.teemo.bluetooth

import com.evrovan.teemo.translatepen.business.home.view.StickItem
import java.util.ArrayList

interface ScanListener {
    fun onNewDevice(items: ArrayList<StickItem>)
    fun onStop()
}
