/*
 * TextSwitcher that endlessly alternates two status lines: a speed-up factor and a formatted time
 * saving. A main-looper Handler drives the rotation. Each message advances the index, shows that
 * text with the switcher's in and out animations, and schedules the next message after the stay
 * time. setTexts starts the loop only on the first fill. Attaching to a window restarts the loop
 * when a stay time is known, and detaching removes pending messages.
 */
package com.evrovan.teemo.translatepen.business.shorthand.view

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.TextSwitcher
import android.widget.ViewSwitcher
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.business.pay.PayErrorMessages

class TextScrollView : TextSwitcher, ViewSwitcher.ViewFactory {

    /**
     * setTexts always leaves exactly two entries, so an index carried over from an earlier call
     * stays in range.
     */
    private var texts = arrayListOf<String>()
    /**
     * Starts at -1 so the first rotation step shows texts[0].
     */
    private var index: Int = -1
    private val handler = ScrollHandler(Looper.getMainLooper())
    /**
     * Stays null until setStayTime runs, so attaching before then schedules nothing.
     */
    private var stayTime: Long? = null
    private lateinit var mContext: Context


    constructor(context: Context) : super(context) {
        // mContext must be assigned before setupAnimations, because setFactory makes the switcher
        // call makeView, which reads this lateinit field.
        this.mContext = context
        setupAnimations()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        this.mContext = context
        setupAnimations()
    }

    private fun setupAnimations() {
        setFactory(this)
        inAnimation = AnimationUtils.loadAnimation(mContext, R.anim.text_in_animation)
        outAnimation = AnimationUtils.loadAnimation(mContext, R.anim.text_out_animation)
    }

    override fun makeView(): View {
        return LayoutInflater.from(mContext).inflate(R.layout.textview_scroll_view, null, false)
    }

    fun setTexts(speedUpTime: Float, timeSave: String) {
        val beFirst = texts.isEmpty()
        texts.clear()
        // Uses two decimals in the default locale; for example, 1.5 becomes "1.50".
        texts.add(context.getString(R.string.speedup_times, ("%.2f").format(speedUpTime)))
        val timeTip = PayErrorMessages.formatDuration(PayErrorMessages.parseSeconds(timeSave))
        texts.add(context.getString(R.string.speedup_timesave, timeTip))
        // Start scrolling
        if(beFirst) {
            setStayTime(1000L)
        }
    }

    fun setStayTime(time: Long) {
        stayTime = time
        // Clears any pending step before posting an immediate one, so only one rotation chain
        // exists.
        handler.removeMessages(HANDLE_MSG_CHANGE_TEXT)
        handler.sendMessage(handler.obtainMessage().apply {
            obj = time
            what = HANDLE_MSG_CHANGE_TEXT
        })
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        stayTime?.let { setStayTime(it) }
    }

    override fun onDetachedFromWindow() {
        handler.removeMessages(HANDLE_MSG_CHANGE_TEXT)
        super.onDetachedFromWindow()
    }

    private fun showCurrentText() {
        setText(texts[index])
    }

    /**
     * Wraps past the end; with two texts, index 1 gives 2, which is above 1, so 2 - 2 = 0.
     */
    private fun nextIndex(): Int {
        val nextIndex = index + 1
        return if (nextIndex > texts.size - 1) {
            nextIndex - texts.size
        } else {
            nextIndex
        }
    }

    companion object {
        private const val HANDLE_MSG_CHANGE_TEXT = 1
    }

    inner class ScrollHandler(looper: Looper) : Handler(looper) {
        override fun handleMessage(msg: Message) {
            if (msg.what == HANDLE_MSG_CHANGE_TEXT) {
                // Drops any duplicate step queued by setStayTime, keeping a single delayed message
                // in flight.
                removeMessages(HANDLE_MSG_CHANGE_TEXT)
                val time = msg.obj as Long
                index = nextIndex()
                showCurrentText()
                // Stay time
                sendMessageDelayed(obtainMessage().also {
                    it.obj = time
                    it.what = HANDLE_MSG_CHANGE_TEXT
                }, time)
            }
            super.handleMessage(msg)
        }
    }

}
