/*
 * Sorts sessions by updatedAt, largest first, by passing o2 before o1 to compareValues.
 */
package com.evrovan.teemo.translatepen.business.home.view.fragment

import com.evrovan.teemo.translatepen.room.Session

internal class UpdatedAtDescComparator : Comparator<Session> {
    override fun compare(o1: Session, o2: Session) = compareValues(o2.updatedAt, o1.updatedAt)
}
