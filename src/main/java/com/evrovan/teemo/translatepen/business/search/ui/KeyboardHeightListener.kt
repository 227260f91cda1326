/*
 * Detects the soft keyboard opening and closing on an activity's window by watching layout passes
 * of its content view. Building an instance attaches it at once as a global layout listener. On
 * each pass it treats the gap between the display height and the bottom of the window's visible
 * frame as the keyboard height. Only changes between shown and hidden reach the callback, so set
 * the listener right after construction.
 */
package com.evrovan.teemo.translatepen.business.search.ui

import android.app.Activity
import android.app.Dialog
import android.graphics.Point
import android.graphics.Rect
import android.util.Log
import android.view.View
import android.view.ViewTreeObserver
import android.view.Window
import android.view.WindowManager

class KeyboardHeightListener private constructor(
        contextObj: Any?) : ViewTreeObserver.OnGlobalLayoutListener {

    private var window: Window? = null

    /**
     * Reads the display size through the window's WindowManager and returns its height in pixels,
     * the baseline the visible frame bottom is subtracted from; only called once onGlobalLayout
     * has checked that window is set.
     */
    private fun getScreenHeight(): Int {
        val wm: WindowManager =  window!!.windowManager
        val d = wm.defaultDisplay
        val p = Point()
        d.getSize(p)
        return p.y
    }

    interface OnKeyboardChangeListener {
        fun onKeyboardChanged(shown : Boolean, heightPx : Int)
    }
    private var keyboardShown = false
    private var contentView: View? = null
    private var listener: OnKeyboardChangeListener? = null

    fun setKeyboardListener(keyboardListener: OnKeyboardChangeListener) {
        this.listener = keyboardListener
    }

    /**
     * Only an Activity or Dialog yields both a content view and a window; any other object leaves
     * them null, so nothing is registered and no callback ever fires.
     */
    init {
        if (contextObj == null) {
            Log.d(logTag, "contextObj is null")
        } else {
            if (contextObj is Activity) {
                contentView = findContentView(contextObj)
                window = contextObj.window
            } else if (contextObj is Dialog) {
                contentView = findContentView(contextObj)
                window = contextObj.window
            }

            if (contentView != null && window != null) {
                registerLayoutListener()
            }
        }
    }

    private fun findContentView(activity: Activity): View {
        return activity.findViewById<View>(android.R.id.content)
    }

    private fun findContentView(dialog: Dialog): View {
        return dialog.findViewById<View>(android.R.id.content)
    }

    private fun registerLayoutListener() {
        contentView!!.viewTreeObserver.addOnGlobalLayoutListener(this)
    }

    override fun onGlobalLayout() {

        if (contentView == null || window == null) return
        val currHeight = contentView!!.height
        // A zero height means the content view has not been laid out yet, so there is nothing
        // useful to measure on this pass.
        if (currHeight == 0) {
            Log.d(logTag, "currHeight is 0")
            return
        }

        // the part of the screen hidden below the visible frame is taken as the keyboard height
        val screenHeight = getScreenHeight()
        val rect = Rect()
        window!!.getDecorView().getWindowVisibleDisplayFrame(rect)
        val currVisibleDisplayHeight = rect.bottom
        // Example: a 2000 px display with a visible frame bottom of 1200 gives 800, above the 300
        // threshold, so the keyboard counts as shown.
        val keyboardHeight = screenHeight - currVisibleDisplayHeight
        Log.d(logTag, "onGlobalLayout() called " + " screenHeight " + screenHeight + " VisibleDisplayHeight " + currVisibleDisplayHeight)
        if (listener != null){
            val shown = keyboardHeight > thresholdPx
            // keyboardShown is only updated while a listener is set, so passes before
            // setKeyboardListener leave it false and the first real change is still reported.
            if (keyboardShown != shown){
                keyboardShown = shown
                listener!!.onKeyboardChanged(shown,keyboardHeight)
            }
        }
    }

    companion object {
        private var logTag = "KeyboardChangeListener"
        private var thresholdPx = 300

        /**
         * Registration happens inside the constructor, so layout passes start arriving as soon as
         * this returns.
         */
        fun create(activity: Activity): KeyboardHeightListener {
            return KeyboardHeightListener(activity)
        }
    }
}
