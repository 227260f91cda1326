/*
 * Sorts elements by their EmphasisData startTime, earliest first. An element that is not
 * EmphasisData makes compare throw ClassCastException.
 */
package com.evrovan.teemo.translatepen.business.shorthand.viewmodel

import com.evrovan.teemo.translatepen.business.shorthand.view.EmphasisData

class EmphasisStartTimeComparator<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        return compareValues((o1 as EmphasisData).startTime, (o2 as EmphasisData).startTime)
    }
}
