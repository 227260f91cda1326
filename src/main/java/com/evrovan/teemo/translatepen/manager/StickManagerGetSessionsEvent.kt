/*
 * Gathers session ids from pen acknowledgements until a zero id ends the list, then delivers them
 * off the calling thread and ends the task.
 */
package com.evrovan.teemo.translatepen.manager

import com.evrovan.teemo.bluetooth.StickEvent
import kotlin.concurrent.thread

class StickManagerGetSessionsEvent(private val manager: StickManager,
                                   private val t: (ids: LinkedHashMap<Int, Int>) -> Unit) : StickEvent {

    var isEnd = false //防止多返回一帧
    val sessionIds = LinkedHashMap<Int, Int>()

    override fun ackSession(sessionId: Int, duration: Int) {
        if (sessionId != 0) { //防止SessionId为0的也存进去
            // A repeated id keeps its first duration.
            if (!sessionIds.containsKey(sessionId)) {
                sessionIds[sessionId] = duration
            }
        } else { // 数据结束
            if (!isEnd) {
                isEnd = true
                thread { // 在新线程中回调
                    t(sessionIds)
                }
                // endTask may run before the callback thread does.
                manager.endTask(this)
            }
        }
    }
}
