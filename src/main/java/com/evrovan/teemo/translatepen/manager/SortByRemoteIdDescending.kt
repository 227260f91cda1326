/*
 * Orders Cloud rows by remoteId from highest to lowest by swapping the operands of compareValues,
 * so 7 sorts before 3.
 */
package com.evrovan.teemo.translatepen.manager

import com.evrovan.teemo.translatepen.room.Cloud

/***********************************************************
 * 降序排列
 *
 ***********************************************************/
class SortByRemoteIdDescending<T:Cloud> : Comparator<T> {
    override fun compare(o: T, o1: T): Int = compareValues(o1.remoteId, o.remoteId)
}
