/*
 * Rebuilds each map entry as a new SessionMeta, using the key as the first argument and keeping
 * duration, recordType and index. It then sorts the result by descending sessionId and passes it
 * to the callback.
 */
package com.evrovan.teemo.translatepen.manager

import com.evrovan.teemo.translatepen.hardware.otg.SessionMeta
import com.evrovan.teemo.translatepen.room.RecordType

class SessionMapBuilder(private val callback: (ArrayList<SessionMeta>) -> Unit) : (LinkedHashMap<Int, SessionMeta>) -> Unit {
    override fun invoke(p1: LinkedHashMap<Int, SessionMeta>) {
        val list = arrayListOf<SessionMeta>()
        p1.keys.forEach {
            // A null map value falls back to duration 0, RecordType.Common and index 0. fileList
            // is not passed, so it takes its default.
            list.add(SessionMeta(it, p1[it]?.duration ?: 0,
                    p1[it]?.recordType ?: RecordType.Common, p1[it]?.index
                    ?: 0))
        }
        if (list.size > 1) list.sortWith(DescendingOrderComparator())
        callback(list)
    }
}
