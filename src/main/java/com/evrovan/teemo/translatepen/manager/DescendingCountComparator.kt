/*
 * Compares SessionMeta items so that larger sessionId values sort before smaller ones; any other
 * type fails its cast.
 */
package com.evrovan.teemo.translatepen.manager

import com.evrovan.teemo.translatepen.hardware.otg.SessionMeta

internal class DescendingCountComparator<T> : Comparator<T> {
    override fun compare(o: T, o1: T): Int {
        return compareValues(-(o as SessionMeta).sessionId, -(o1 as SessionMeta).sessionId)
    }
}
