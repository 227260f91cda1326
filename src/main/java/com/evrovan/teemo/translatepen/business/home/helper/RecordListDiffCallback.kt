/*
 * Tells DiffUtil how the session list changed. Rows count as the same item when their ids match,
 * and a matched row needs rebinding when any of the listed display fields differs. Both lists are
 * read by index exactly as given, so they must not change while the diff runs.
 */
package com.evrovan.teemo.translatepen.business.home.helper

import android.support.v7.util.DiffUtil
import com.evrovan.teemo.translatepen.room.Session

/**
 * Compares the list shown before with the new one, both given when the callback is made.
 */
class RecordListDiffCallback(private val oldList: ArrayList<Session>,
                             private val newList: ArrayList<Session>) : DiffUtil.Callback() {
    /**
     * This is an identity test only. A session that keeps its id but gets a new title counts as
     * the same row with changed contents.
     */
    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return oldList[oldItemPosition].id == newList[newItemPosition].id
    }

    override fun getOldListSize(): Int {
        return oldList.size
    }

    override fun getNewListSize(): Int {
        return newList.size
    }

    /**
     * Called only for pairs that areItemsTheSame has already matched. A field left out of this
     * chain triggers no rebind when it is the only field that changes.
     */
    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val oldChatMessage = oldList[oldItemPosition]
        val newChatMessage = newList[newItemPosition]
        return oldChatMessage.title == newChatMessage.title &&
                oldChatMessage.summary == newChatMessage.summary &&
                oldChatMessage.syncStatus == newChatMessage.syncStatus &&
                oldChatMessage.frontStatus == newChatMessage.frontStatus &&
                oldChatMessage.duration == newChatMessage.duration &&
                oldChatMessage.language == newChatMessage.language &&
                oldChatMessage.isNew == newChatMessage.isNew &&
                oldChatMessage.isFrom == newChatMessage.isFrom &&
                oldChatMessage.address == newChatMessage.address &&
                oldChatMessage.updatedAt == newChatMessage.updatedAt &&
                oldChatMessage.recordType == newChatMessage.recordType &&
                oldChatMessage.expiredTime == newChatMessage.expiredTime &&
                oldChatMessage.storageStatus == newChatMessage.storageStatus &&
                oldChatMessage.transferStatus == newChatMessage.transferStatus &&
                oldChatMessage.cloudSyncStatus == newChatMessage.cloudSyncStatus &&
                oldChatMessage.localStatus == newChatMessage.localStatus &&
                oldChatMessage.labels == newChatMessage.labels &&
                oldChatMessage.thumbnail == newChatMessage.thumbnail

    }
}
