/*
 * Receives the active Translate when it starts, and a possibly null one when it ends.
 */
package com.evrovan.teemo.translatepen.manager

import com.evrovan.teemo.translatepen.room.Translate

interface ABWatcher {
    fun onStart(active:Translate)

    fun onEnd(active:Translate?)
}
