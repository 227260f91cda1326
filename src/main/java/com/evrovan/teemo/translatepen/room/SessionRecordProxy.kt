package com.evrovan.teemo.translatepen.room

import android.arch.lifecycle.LiveData

/** The home screen's counters of a user's sessions: all, pending, failed. */
interface SessionRecordProxy {
    fun observeRecordCount(userId: String?): LiveData<Int>
    fun observePendingCount(userId: String?): LiveData<Int>
    fun observeFailedCount(userId: String?): LiveData<Int>
}
