/*
 * MediaPlayer timed-text listener that only writes each received TimedText, possibly null, to the
 * debug log.
 */
package com.evrovan.teemo.translatepen.business.shorthand.viewmodel

import android.media.MediaPlayer
import android.media.TimedText
import com.evrovan.teemo.log.util.logDebug

class TimedTextLogger internal constructor() : MediaPlayer.OnTimedTextListener {
    override fun onTimedText(mp: MediaPlayer?, text: TimedText?) = logDebug(
            "TimedText $text")
}
