/*
 * Callback that deletes the memo through the view model's memoDao once the server reply is exactly
 * "SUCCESS".
 */
package com.evrovan.teemo.translatepen.business.home.viewmodel

import com.evrovan.teemo.translatepen.room.Memo

internal class MemoSuccessAction(private val memo: Memo, private val syncAction: SyncMemosAction):Function1<String, Unit>{
    override fun invoke(p1: String) {
        if ("SUCCESS" == p1) {//更新成功,删除数据
            syncAction.viewModel.memoDao.deleteMemo(memo.memoId)
        }
    }
}
