/*
 * Turns a possibly null list of OtgSession into SessionMeta entries appended to the caller's list,
 * copying sessionId, duration, recordType and files, then sorts by descending sessionId and hands
 * that same list to the callback.
 */
package com.evrovan.teemo.translatepen.manager

import com.evrovan.teemo.translatepen.hardware.otg.OtgSession
import com.evrovan.teemo.translatepen.hardware.otg.SessionMeta

class OtgSessionConverter(private val target : ArrayList<SessionMeta>, private val callback: (ArrayList<SessionMeta>) -> Unit) : (ArrayList<OtgSession>?) -> Unit {
    override fun invoke(t: ArrayList<OtgSession>?) {
        t?.forEach {
            target.add(SessionMeta(
                    it.sessionId,
                    it.duration,
                    it.recordType,
                    0,
                    fileList = it.files
            ))
        }
        // The sort covers the whole target, including entries it held before. A list of 0 or 1
        // items is already ordered, and a null input still reaches the callback.
        if (target.size > 1) target.sortWith(DescendingSessionComparator())
        callback(target)
    }
}
