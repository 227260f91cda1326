/*
 * Holds a lazily created singleton with a status value, plus companion helpers that track record
 * ids in memory and push a session's title to memo storage. updateMemoTitle finds the memo by the
 * current user and the session's remoteId, sends the new title through RecordManager, then writes
 * it to the memo and session tables. markRecordEdited is handed to that call as a callback and
 * flags the matching record row, creating the row if missing. Every database helper here needs
 * App.instance with a non-null userId, or the `!!` throws.
 */
package com.evrovan.teemo.translatepen.business.shorthand.viewmodel

import com.evrovan.teemo.log.util.bitOr
import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.manager.RecordManager
import com.evrovan.teemo.translatepen.room.MemoDao
import com.evrovan.teemo.translatepen.room.Record
import com.evrovan.teemo.translatepen.room.RecordDao
import com.evrovan.teemo.translatepen.room.Session
import com.evrovan.teemo.translatepen.room.SessionDao
import com.evrovan.teemo.translatepen.util.DeviceUtil
import java.util.TreeMap

class ShorthandViewModel2 {
    var status: Int = 0

    companion object {
        /**
         * The getter builds the instance on first read, so getInstance's `!!` cannot see null.
         */
        private var instance: ShorthandViewModel2? = null
            private set(value) {
                field = value
            }
            get() {
                if (field == null) {
                    field = ShorthandViewModel2()
                }

                return field
            }

        @JvmName("instance")
        fun getInstance(): ShorthandViewModel2 {
            return instance!!
        }

        /**
         * A list, not a set: adding an id twice then removing it once leaves one copy, so
         * containsId stays true.
         */
        private val shorthandIds = ArrayList<Int>()

        fun addId(recordId: Int) {
            shorthandIds.add(recordId)
        }

        fun removeId(recordId: Int) {
            shorthandIds.remove(recordId)
        }

        fun containsId(recordId: Int) = shorthandIds.contains(recordId)

        /**
         * 更新笔记标题
         */
        fun updateMemoTitle(memoDao: MemoDao, sessionDao: SessionDao, recordDao: RecordDao, session: Session) {
            val userId = App.instance?.userId
            // Nothing happens when no memo title is found for this user and session.
            val memoTitle = memoDao.findMemoTitle(userId!!, session.remoteId)
            if (memoTitle != null) {
                val map = TreeMap<String, String>()
                map["title"] = session.title
                RecordManager.getInstance().updateMemoInfo(memoTitle, session.remoteId, map,
                        { }, {
                    this.markRecordEdited(session.remoteId, recordDao)
                })
                // The same title goes to both the memo table and the session owner column.
                if (map["title"] != null) {
                    memoDao.updateMemoTitle(App.instance?.userId, memoTitle, map["title"]!!)
                    sessionDao.updateSessionOwner(App.instance?.userId,
                            session.remoteId, map["title"]!!)
                }
            }
        }

        fun markRecordEdited(recordId: Int, recordDao: RecordDao) {
            val userId = App.instance?.userId
            // The session's remoteId is used here as the record id.
            var record = recordDao.getRecord(userId!!, recordId)
            if (record == null) {
                record = Record(DeviceUtil.getDeviceId(App.getApplication()!!), recordId, "", "", "", 0, "", 0, 0, "", "", "", "", "",
                        "", "", App.instance?.userId!!, "", "", "", 0, 0, "", "", "",
                        "", 0, "", "", "", 0, 0, 0, "", "")
                // The stored editStatus is combined with 2 through bitOr before the row is
                // written.
                record.editStatus = ((record.editStatus) bitOr (2))
                recordDao.insertRecord(record)
            } else {
                record.editStatus = ((record.editStatus) bitOr (2))
                // The existing row is deleted first, then the changed copy is inserted in its
                // place.
                recordDao.deleteRecord(record)
                recordDao.insertRecord(record)
            }
        }

    }
}
