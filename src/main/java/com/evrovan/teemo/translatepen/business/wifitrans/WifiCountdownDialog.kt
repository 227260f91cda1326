/*
 * Confirmation dialog whose title counts down from 30 seconds. show starts a TimerTask that posts
 * the remaining seconds once a second to a main-looper Handler. The Handler rebuilds the title
 * with a model-specific string and highlights part of it. When the count reaches zero the task
 * cancels itself and dismisses the dialog. cancelCountdown stops the Timer early, and show makes a
 * new Timer when the old one can no longer schedule.
 */
package com.evrovan.teemo.translatepen.business.wifitrans

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.ViewGroup
import com.evrovan.teemo.bluetooth.penconfig.PenConfigFactory
import com.evrovan.teemo.log.util.hide
import com.evrovan.teemo.translatepen.R
import kotlinx.android.synthetic.main.dialog_c2_connection_confirm.*
import java.util.Timer
import java.util.TimerTask

class WifiCountdownDialog(context: Context?) : Dialog(context, R.style.CommonDialog) {
    /**
     * Non-daemon Timer, replaced inside show once cancelled.
     */
    private var countdownTimer = Timer(false)
    private var countdownTask: TimerTask? = null
    /**
     * Reset by show and cancelCountdown and decremented on the Timer thread.
     */
    var remainingSeconds: Int = 0
    private val countdownHandler = object : Handler(Looper.getMainLooper()){
        // Runs on the main thread, so the title view is only touched there, never from the Timer
        // thread.
        override fun handleMessage(msg: Message?) {
            if(msg == null) return
            // Pads to two digits: 7 becomes "07" and 12 stays "12".
            val remained = if(msg.what<10) "0${msg.what}" else "${msg.what}"
            val titleRes = when(PenConfigFactory.createConfig().modelName){
                      "c1_max" -> R.string.c1max_connection_confirm
                      "aigo_sr10" -> R.string.sr10_connection_confirm
                      else -> R.string.c2_connection_confirm
                  }
            // 使用构造时传入的 context，可能为空
            val span = SpannableString(context?.getString(titleRes, remained))
            // Characters at indices 2 and 3 get the fixed color and bold; the string resource
            // decides what text falls there.
            span.setSpan(ForegroundColorSpan(Color.parseColor("#FF7B11")), 2, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            span.setSpan(StyleSpan(Typeface.BOLD),2, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            tv_dialog_title.text = span
            super.handleMessage(msg)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_c2_connection_confirm)
        iv_confirm.setImageResource(PenConfigFactory.createConfig().subConfig.connectionIcon)
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        // For c1_max the icon is hidden and the content width wraps its text.
        if(PenConfigFactory.createConfig().modelName == "c1_max"){
            iv_confirm.hide()
            ll_content.layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
        }
    }

    override fun show() {
        // Each show restarts at 30 and cancels any earlier task. The task then posts 30, 29, … 0
        // (31 messages, about 30 seconds) and dismisses on the 0 tick.
        remainingSeconds = 30
        countdownTask?.cancel()
        countdownTask = object : TimerTask() {
            override fun run() {
                var message = Message()
                message.what = remainingSeconds
                countdownHandler.sendMessage(message)
                if(remainingSeconds > 0) {
                    remainingSeconds -= 1
                }else{
                    cancel()
                    dismiss()
                }
            }
        }
        try {
            try {
                // A cancelled Timer throws IllegalStateException on schedule, for example after
                // cancelCountdown, so a fresh Timer is made and the new task is scheduled on it.
                countdownTimer.schedule(countdownTask, 0, 1000)
            } catch (e: IllegalStateException) {
                countdownTimer = Timer(false)
                countdownTimer.schedule(countdownTask, 0, 1000)
            }
            super.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun cancelCountdown(){
        // This cancels the whole Timer, not just the task, which is why the next show needs the
        // retry above.
        countdownTimer.cancel()
        remainingSeconds = 0
        dismiss()
    }
}
