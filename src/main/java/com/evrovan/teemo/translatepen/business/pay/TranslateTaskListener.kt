/*
 * Callbacks for adding, removing, completing and selecting translate tasks by receiver or id.
 */
package com.evrovan.teemo.translatepen.business.pay

import java.util.ArrayList

interface TranslateTaskListener {
    fun onTaskAdded(resultReceiver: TranslateCallback)
    fun onTaskRemoved(resultReceiver: TranslateCallback)
    fun onTaskCompleted(taskId: Long)
    fun onTasksSelected(taskIds: ArrayList<Long>)
}
