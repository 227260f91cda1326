/*
 * Handles a finished session sync: a background thread reloads the session row, merges audio and
 * JSON pieces according to its sync, front-end and recognition statuses, and then queues the
 * session for upload.
 */
package com.evrovan.teemo.translatepen.business.home.viewmodel

import com.evrovan.teemo.k.util.d
import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.common.WifiControlManager
import com.evrovan.teemo.translatepen.manager.CloudService
import com.evrovan.teemo.translatepen.manager.SyncListener
import com.evrovan.teemo.translatepen.room.FrontStatus
import com.evrovan.teemo.translatepen.room.RecognizeStatus
import com.evrovan.teemo.translatepen.room.SyncStatus
import kotlin.concurrent.thread

class HomeSyncListener(private val viewModel: HomeViewModel) : SyncListener {
    override fun onSessionComplete(sessionId: Int) {
        d("onSessionComplete id = $sessionId")
        // Database and file work run on a new thread, so syncSession below is posted before the
        // merges finish.
        thread {
            val session = viewModel.sessionDao.getSessionByRId(App.app?.userId, sessionId)

            // If no row matches, all merging and the upload queue are skipped.
            session?.let {
                // 已同步 合并音频文件
                if(it.syncStatus == SyncStatus.Synchronized){
                    CloudService.getInstance().mergeAvcFile(sessionId)
                }
                // 前端处理完成 组成完整音频文件
                if(it.frontStatus == FrontStatus.Processed){
                    CloudService.getInstance().mergeMp3File(sessionId)
                }
                // 已识别 组成完整json文件
                if(it.recognizeStatus == RecognizeStatus.Recognized){
                    CloudService.getInstance().mergeJSON(sessionId)
                }else{
                    // 未识别 合并扩展json
                    CloudService.getInstance().mergeExtJson(it.remoteId)
                }
                WifiControlManager.getInstance().addUploadQueue(sessionId)
            }

        }
        viewModel.syncSession.postValue(sessionId)
    }
}
