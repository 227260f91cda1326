/*
 * Sorts SessionMeta by descending sessionId: ids 3 and 7 compare as -3 and -7, so 7 comes first.
 */
package com.evrovan.teemo.translatepen.manager

import com.evrovan.teemo.translatepen.hardware.otg.SessionMeta

internal class DescendingRankComparator<T> : Comparator<T> {
    override fun compare(o: T, o1: T): Int {
        return compareValues(-(o as SessionMeta).sessionId, -(o1 as SessionMeta).sessionId)
    }
}
