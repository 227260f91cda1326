/*
 * A popup that fills the screen by default but, on API 24 and higher, limits its height so it
 * shows as a drop-down within the space below the anchor. That space is the content height from
 * ScreenHelper minus the anchor's bottom edge on screen. Everything else is left to PopupWindow.
 */
package com.evrovan.teemo.translatepen.common.view

import android.animation.AnimatorSet
import android.app.Activity
import android.content.Context
import android.os.Build
import android.view.View
import android.view.WindowManager
import android.widget.PopupWindow
import com.evrovan.teemo.log.util.logDebug

open class DropDownPopupWindow(private val context: Context) : PopupWindow() {

    private var animatorSet: AnimatorSet? = null
    private var inputAsText = false

    init {
        initStyle()
    }

    fun getContext(): Context {
        return this.context
    }

    fun setAnimation(inputAsText: Boolean, set: AnimatorSet) {
        this.inputAsText = inputAsText
        animatorSet = set
    }

    private fun initStyle() {
        animationStyle = android.R.style.Animation
        height = WindowManager.LayoutParams.MATCH_PARENT
        width = WindowManager.LayoutParams.MATCH_PARENT
    }

    override fun showAsDropDown(parent: View?, xoff: Int, yoff: Int) {
        if (parent != null && Build.VERSION.SDK_INT >= 24) {
            // The content view must already be set; if its context is not an Activity, the height
            // stays unchanged.
            val contentContext = contentView.context
            if (contentContext is Activity) {
                val height = ScreenHelper.getContentHeight(contentContext)
                val location = IntArray(2)
                parent.getLocationOnScreen(location)
                // For example, with a content height of 2000, an anchor top of 300 and an anchor
                // height of 100, showy is 400 and spaceBelow is 1600.
                val showy = location[1] + parent.height
                val spaceBelow = height - showy
                val anchorH = parent.height
                logDebug(this,"showAsDropDown $height - ${location[1]} - $anchorH")
                // The default MATCH_PARENT height is -1, so it is replaced. An explicit height is
                // kept only if it is positive and smaller than the space below.
                if (getHeight() <= 0 || getHeight() >= spaceBelow)
                    setHeight(spaceBelow)
            }
        }
        super.showAsDropDown(parent, xoff, yoff)
    }
}
