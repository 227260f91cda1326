/*
 * Sorts elements in ascending order as Ints; a non-Int element fails the cast.
 */
package com.evrovan.teemo.translatepen.manager

class IntAscendingComparator<T> : kotlin.Comparator<T> {
    override fun compare(o: T, o1: T): Int = run {
        compareValues((o as Int), (o1 as Int))
    }
}
