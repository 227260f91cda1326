/*
 * Deletes one session when invoked: it asks the service to delete the remote copy or only marks
 * the row locally, then removes the session's file tasks, sentences and retransmission rows and
 * its files in the user's cloud folder.
 */
package com.evrovan.teemo.translatepen.business.home.viewmodel

import com.evrovan.teemo.bluetooth.State
import com.evrovan.teemo.k.util.d
import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.manager.TeemoService
import com.evrovan.teemo.translatepen.room.Session
import com.evrovan.teemo.translatepen.room.SyncStatus
import com.evrovan.teemo.translatepen.util.FileUtil

class DeleteSessionAction(
        private val session: Session,
        private val viewModel: HomeViewModel,
        private val isDeleteRemote: Boolean) : () -> Unit {
    override fun invoke() {
        // With remote deletion, the row is dropped at once only when the pen is connected and is
        // the session's own device; otherwise it stays, marked Delete.
        if(isDeleteRemote){ // 同时删除远程
            viewModel.service.deleteRemoteSession(session.remoteId)
            // 如果连上了且是当前设备的 直接删除本地
            if(viewModel.bleState.value == State.STATE_CONNECTED && session.deviceId == TeemoService.instance.stickManager.blueManager.connectDeviceID){
                viewModel.sessionDao.removeById(App.app?.userId, session.remoteId)
            }else{ // 没连上 或者非当前设备 标记为删除
                viewModel.sessionDao.updateSyncState(App.app?.userId, session.remoteId, SyncStatus.Delete)
            }
        }else{ // 只删除本地
            // Local-only deletion keeps the row, marked Remove.
            viewModel.sessionDao.updateSyncState(App.app?.userId, session.remoteId, SyncStatus.Remove)
        }
        viewModel.fileTaskDao.removeBySessionId(App.app?.userId, session.remoteId)
        viewModel.sentenceDao.removeBySessionId(App.app?.userId, session.remoteId)
        viewModel.retransmissionDao.removeBySessionId(App.app?.userId, session.remoteId)
        val id = session.remoteId.toString()

        val path = FileUtil.getCloudPath(App.app?.userId)
        if(path.exists()){
            val files = path.listFiles()
            for (f in files) {
                // Matches the exact id or names going on with a dot or underscore, so for id 12 it
                // deletes 12, 12.mp3 and 12_1 but not 123.
                if (f.name == id || f.name.startsWith("$id.") || f.name.startsWith("${id}_")) {
                    viewModel.d("delete ${f.name}")
                    f.delete()
                }
            }
        }
    }
}
