/*
 * On an UpdateMemoResponse, looks up the current user's records for the memo's session through the
 * view model's recordDao.
 */
package com.evrovan.teemo.translatepen.business.home.viewmodel

import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.bean.UpdateMemoResponse
import com.evrovan.teemo.translatepen.room.Memo

internal class MemoUpdateResponseAction(private val memo: Memo, private val syncAction: SyncMemosAction):Function1<UpdateMemoResponse, Unit>{
    override fun invoke(p1: UpdateMemoResponse) {
        val dao=syncAction.viewModel.recordDao
        val userId = App.getInstance()?.userId
        // Throws NullPointerException if App has no instance or its userId is null.
        dao.getRecordsByOrder(userId!!, memo.sessionId.toString())
    }
}
