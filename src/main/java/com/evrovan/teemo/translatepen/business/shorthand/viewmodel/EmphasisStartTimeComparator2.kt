/*
 * Sorts by EmphasisData startTime, earliest first, using explicit comparisons. For example, start
 * times 3 and 7 return -1, and equal times return 0.
 */
package com.evrovan.teemo.translatepen.business.shorthand.viewmodel

import com.evrovan.teemo.translatepen.business.shorthand.view.EmphasisData

class EmphasisStartTimeComparator2<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int = when {
        (a as EmphasisData).startTime < (b as EmphasisData).startTime -> -1
        // Here a is already smart-cast by the check above, so it needs no second cast.
        a.startTime > b.startTime -> 1
        else -> 0
    }
}
