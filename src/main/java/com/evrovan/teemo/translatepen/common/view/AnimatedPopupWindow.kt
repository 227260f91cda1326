/*
 * A full-width, focusable popup that fades the host Activity's window while it is open and
 * restores it on close. Each show overload first lets PopupWindow show, then runs an animator that
 * moves the window alpha from 1.0 down to dimAlpha. Dismiss runs the reverse animator, but only if
 * the popup was showing. Outside touch and the background are kept together: a background is
 * installed only while outside touch is on. The constructor's context must be an Activity, because
 * setWindowAlpha casts it to one.
 */
package com.evrovan.teemo.translatepen.common.view

import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.widget.PopupWindow

class AnimatedPopupWindow(private val context: Context) : PopupWindow() {
    /**
     * Target alpha for the host window while the popup is open; both animators use it as one
     * endpoint.
     */
    private val dimAlpha = 0.6f
    /**
     * Remembers the last background given, so that switching outside touch off and on again
     * restores it rather than losing it.
     */
    private var backgroundDrawable: Drawable? = null
    init {
        initPopup()
    }
    /**
     * True installs the remembered background, or a transparent one if none was given; false
     * removes the background entirely.
     */
    override fun setOutsideTouchable(touchable: Boolean) {
        super.setOutsideTouchable(touchable)
        if (touchable) {
            if (backgroundDrawable == null)
                backgroundDrawable = ColorDrawable(Color.TRANSPARENT)
            super.setBackgroundDrawable(backgroundDrawable)
        } else {
            super.setBackgroundDrawable(null)
        }
    }
    /**
     * Only stores the drawable and re-runs setOutsideTouchable. The drawable reaches the window
     * only while outside touch is on; otherwise it waits until touch is enabled.
     */
    override fun setBackgroundDrawable(background: Drawable) {
        backgroundDrawable = background
        setOutsideTouchable(isOutsideTouchable)
    }
    private fun initPopup() {
        animationStyle = android.R.style.Animation_Dialog
        height = WindowManager.LayoutParams.WRAP_CONTENT
        width = WindowManager.LayoutParams.MATCH_PARENT
        // Focusable so the popup window receives key events; the back-key listener set on the
        // content view depends on this.
        isFocusable = true
    }
    override fun setContentView(contentView: View?) {
        if (contentView != null) {
            // Measuring with an unspecified spec makes the content's natural measured size
            // available before the popup is shown. A null content view is ignored and not passed
            // to super.
            contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
            super.setContentView(contentView)
            setupKeyListener(contentView)
        }
    }
    override fun showAtLocation(parent: View, gravity: Int, x: Int, y: Int) {
        super.showAtLocation(parent, gravity, x, y)
        // Starts dimming only after super has shown the window, so the fade begins with the popup
        // already visible.
        createShowAnimator().start()
    }
    override fun showAsDropDown(anchor: View) {
        super.showAsDropDown(anchor)
        createShowAnimator().start()
    }
    override fun showAsDropDown(anchor: View, xoff: Int, yoff: Int) {
        super.showAsDropDown(anchor, xoff, yoff)
        createShowAnimator().start()
    }
    override fun showAsDropDown(anchor: View, xoff: Int, yoff: Int, gravity: Int) {
        super.showAsDropDown(anchor, xoff, yoff, gravity)
        createShowAnimator().start()
    }
    override fun dismiss() {
        // Read before super.dismiss, because super clears the showing flag. Without this capture
        // the restore animation would never run.
        val wasShowing = isShowing
        super.dismiss()
        // A second dismiss on an already closed popup starts no second animation.
        if (!wasShowing) return
        createDismissAnimator().start()
    }
    private fun createShowAnimator(): ValueAnimator {
        // For example, over 360 ms each frame writes a value between 1.0 and 0.6 into the window
        // alpha. Roughly halfway through, the window sits near 0.8.
        val anim = ValueAnimator.ofFloat(1.0f, dimAlpha)
        anim.addUpdateListener { valueAnimator ->
            val alpha = valueAnimator.animatedValue as Float
            setWindowAlpha(alpha)
        }
        anim.duration = 360
        return anim
    }
    private fun createDismissAnimator(): ValueAnimator {
        val anim = ValueAnimator.ofFloat(dimAlpha, 1.0f)
        anim.addUpdateListener { valueAnimator ->
            val alpha = valueAnimator.animatedValue as Float
            setWindowAlpha(alpha)
        }
        anim.duration = 320
        return anim
    }
    private fun setupKeyListener(contentView: View) {
        contentView.isFocusable = true
        contentView.isFocusableInTouchMode = true
        // Focus in touch mode lets the view receive key events. The listener fires for both key
        // down and key up of BACK, so dismiss runs twice, but the second call finds the popup
        // closed and skips the animation. Returning true consumes BACK; other keys return false
        // and pass on.
        contentView.setOnKeyListener { _, keyCode, _ ->
            if (keyCode != KeyEvent.KEYCODE_BACK) {
                return@setOnKeyListener false
            }
            dismiss()
            return@setOnKeyListener true
        }
    }
    private fun setWindowAlpha(alpha: Float) {
        // The alpha applies to the whole Activity window behind the popup. A context that is not
        // an Activity throws ClassCastException here.
        val window = (context as Activity).window
        val params = window.attributes
        params.alpha = alpha
        window.attributes = params
    }
}
