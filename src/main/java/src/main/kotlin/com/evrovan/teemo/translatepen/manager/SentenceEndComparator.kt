package com.evrovan.teemo.translatepen.manager

import com.evrovan.teemo.translatepen.bean.RecordContentSentence
import com.evrovan.teemo.translatepen.business.pay.PayUtils

/**
 * Orders sentences by end time in millis; elements must be RecordContentSentence.
 */
class SentenceEndComparator<T> : kotlin.Comparator<T> {
    override fun compare(o: T, o1: T): Int = run {
        compareValues(PayUtils.parseSecondsToMillis(((o as RecordContentSentence).end)), PayUtils.parseSecondsToMillis(((o1 as RecordContentSentence).end)))
    }
}
