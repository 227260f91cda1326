/*
 * Sorts Number elements by their truncated Int value, so 2.9 and 2 compare as equal.
 */
package com.evrovan.teemo.translatepen.business.shorthand.viewmodel

class IntegerComparator<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        return compareValues((o1 as Number).toInt(), (o2 as Number).toInt())
    }
}
