/*
 * Comparator that puts sessions with the largest updatedAt first by comparing o2's value against
 * o1's.
 */
package com.evrovan.teemo.translatepen.business.home.view.fragment

import com.evrovan.teemo.translatepen.room.Session

class SessionUpdatedAtSorter : Comparator<Session> {
    override fun compare(o1: Session, o2: Session): Int {
        return compareValues(o2.updatedAt, o1.updatedAt)
    }

}
