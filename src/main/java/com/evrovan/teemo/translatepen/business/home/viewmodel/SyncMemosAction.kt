/*
 * Reads the current user's records, memos and sessions through the HomeViewModel's DAOs in three
 * passes, one after another, and turns what matches into RecordManager requests. The update and
 * delete requests get response actions built with this instance, so their results can reach back
 * to it.
 */
package com.evrovan.teemo.translatepen.business.home.viewmodel

import com.evrovan.teemo.log.util.bitAnd
import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.manager.RecordManager
import com.evrovan.teemo.translatepen.room.RecordType
import com.evrovan.teemo.translatepen.room.TransferStatus
import java.util.TreeMap

// Uploads edited memos, deletes trashed memos and queues memo sessions that are not yet transferred.
internal class SyncMemosAction(val viewModel: HomeViewModel): (() -> Unit) {

    override fun invoke() {
        var records = viewModel.recordDao.getRecordsBySession(App.getInstance()?.getUserId())
        for (record in records) {
            // The user id is force-unwrapped here, so a missing App instance or user id throws,
            // unlike the nullable id passed above. Records with no matching memo are skipped.
            var memo = viewModel.memoDao.findMemoByIndex(App.getInstance()?.getUserId()!!, record.remoteId)
            if (memo != null) {
                // Either bit 1 or bit 2 of editStatus triggers an upload: editStatus 2 or 3
                // qualifies, while 4 does not.
                if ((record.editStatus bitAnd 1) == 1 ||
                    (record.editStatus bitAnd 2) == 2) {

                    // TreeMap sorts its keys, so content comes before title in the map sent to
                    // updateMemoInfo.
                    val infos = TreeMap<String, String>()
                    infos.put("title", memo.title)
                    infos.put("content", memo.content)
                    RecordManager.getInstance().updateMemoInfo(memo.memoId, memo.sessionId, infos,
                            MemoUpdateResponseAction(memo, this@SyncMemosAction), IgnoreStringAction)
                }
            }
        }

        val memos = viewModel.memoDao.findMemosByUserId(App.getInstance()?.getUserId()!!)?.filter {
            it.inTrash == 1
        }
        if (memos != null) {
            for (it in memos) {
                RecordManager.getInstance().deleteMemo(it.memoId, MemoSuccessAction(it, this@SyncMemosAction), IgnoreStringCallback)
            }
        }
        val sessions = viewModel.sessionDao.getAllSession(App.getInstance()?.getUserId()!!).filter {
            it.recordType == RecordType.Memo
        }
        for (it in sessions) {
            // Sessions already Transferred are skipped, and every other memo session is handed to
            // waitForTransfer by its remoteId.
            if (it.transferStatus != TransferStatus.Transferred) {
                RecordManager.getInstance().waitForTransfer(it.remoteId)
            }
        }
    }
}
