package com.evrovan.teemo.translatepen.business.home.view

import android.view.View

/**
 * Opening animation of the home record menu: the close button turns from "+" into "x" (a 45°
 * turn) while the menu content fades in.
 */
class HomeRecordMenuAnimator {
    fun animate(closeButton: View, content: View) {
        closeButton.rotation = 0f
        closeButton.animate().rotation(45f).setDuration(300).start()
        content.alpha = 0f
        content.animate().alpha(1f).setDuration(300).start()
    }
}
