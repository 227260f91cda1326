/*
 * Sorts RecordContentSentence items in ascending order of PayErrorMessages.parseSecondsToMillis
 * applied to end. An element of any other type fails the cast.
 */
package com.evrovan.teemo.translatepen.manager

import com.evrovan.teemo.translatepen.bean.RecordContentSentence
import com.evrovan.teemo.translatepen.business.pay.PayErrorMessages

class SentenceEndComparator<T> : kotlin.Comparator<T> {
    override fun compare(o: T, o1: T): Int = run {
        compareValues(PayErrorMessages.parseSecondsToMillis(((o as RecordContentSentence).end)), PayErrorMessages.parseSecondsToMillis(((o1 as RecordContentSentence).end)))
    }
}
