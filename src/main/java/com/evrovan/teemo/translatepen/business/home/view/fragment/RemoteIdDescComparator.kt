/*
 * Sorts sessions by remoteId, highest first, by swapping the arguments to compareValues.
 */
package com.evrovan.teemo.translatepen.business.home.view.fragment

import com.evrovan.teemo.translatepen.room.Session

internal class RemoteIdDescComparator : Comparator<Session> {
    override fun compare(o1: Session, o2: Session) = compareValues(o2.remoteId, o1.remoteId)
}
