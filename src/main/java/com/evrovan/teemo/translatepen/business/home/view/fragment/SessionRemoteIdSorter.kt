/*
 * Comparator ordering sessions by descending remoteId; o2 is compared with o1 to reverse the
 * order.
 */
package com.evrovan.teemo.translatepen.business.home.view.fragment

import com.evrovan.teemo.translatepen.room.Session

class SessionRemoteIdSorter : Comparator<Session> {
    override fun compare(o1: Session, o2: Session): Int {
        return compareValues(o2.remoteId, o1.remoteId)
    }

}
