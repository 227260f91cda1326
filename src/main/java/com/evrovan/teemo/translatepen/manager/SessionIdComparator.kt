/*
 * Sorts records by sessionId descending because the arguments are swapped: sessionId 5 comes
 * before 3.
 */
package com.evrovan.teemo.translatepen.manager

import com.evrovan.teemo.translatepen.bean.RecordInfoLocal

class SessionIdComparator: Comparator<RecordInfoLocal> {
    override fun compare(o1: RecordInfoLocal, o2: RecordInfoLocal) = compareValues(o2.sessionId, o1.sessionId)
}
