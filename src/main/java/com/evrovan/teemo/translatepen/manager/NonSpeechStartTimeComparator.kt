/*
 * Sorts NonSpeechSoundInfo items in ascending order of PayErrorMessages.parseSecondsToMillis
 * applied to startTime. An element of any other type fails the cast.
 */
package com.evrovan.teemo.translatepen.manager

import com.evrovan.teemo.translatepen.bean.NonSpeechSoundInfo
import com.evrovan.teemo.translatepen.business.pay.PayErrorMessages

class NonSpeechStartTimeComparator<T> : kotlin.Comparator<T> {
    override fun compare(o: T, o1: T): Int = run {
        compareValues(PayErrorMessages.parseSecondsToMillis(((o as NonSpeechSoundInfo).startTime)), PayErrorMessages.parseSecondsToMillis(((o1 as NonSpeechSoundInfo).startTime)))
    }
}
