/*
 * Compares two elements by EmphasisData startTime through compareValues, so earlier starts sort
 * first. Non-EmphasisData elements throw ClassCastException.
 */
package com.evrovan.teemo.translatepen.business.shorthand.viewmodel

import com.evrovan.teemo.translatepen.business.shorthand.view.EmphasisData

class EmphasisStartTimeComparator3<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        return compareValues((o1 as EmphasisData).startTime, (o2 as EmphasisData).startTime)
    }
}
