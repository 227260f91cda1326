/*
 * Applies one transfer-status query result to local storage, in-memory state and listeners. Each
 * status entry is handled only when both its record and its session exist locally. A finished
 * entry marks the record done, queues downloads, fetches edit results and refreshes record details
 * from the server. A failed entry stores the failure and reports it through onError. A
 * transferring entry updates the speed-up prompt ids (selectedIds) and the sped-up ids
 * (pendingIds) and collects progress. After the loop the code trims selectedIds, posts both id
 * sets, hands progress to listeners and progressMap, and schedules a delayed re-query for ids
 * still transferring, deduplicated through the shared queuedLists map.
 */
package com.evrovan.teemo.translatepen.manager

import com.google.gson.Gson
import com.evrovan.teemo.log.util.hasMp3
import com.evrovan.teemo.log.util.logDebug
import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.Page
import com.evrovan.teemo.translatepen.Tag
import com.evrovan.teemo.translatepen.bean.SpeedUpTransferState
import com.evrovan.teemo.translatepen.bean.Status
import com.evrovan.teemo.translatepen.bean.TransferStatus
import com.evrovan.teemo.translatepen.business.pay.PayErrorMessages
import com.evrovan.teemo.translatepen.pingback.PingbackManager
import com.evrovan.teemo.translatepen.room.RecognizeStatus
import com.evrovan.teemo.translatepen.room.Record
import com.evrovan.teemo.translatepen.room.RecordTransferState
import com.evrovan.teemo.translatepen.room.StorageStatus
import com.evrovan.teemo.translatepen.room.SyncStatus
import com.evrovan.teemo.translatepen.room.User
import com.evrovan.teemo.translatepen.room.TransferStatus as RoomTransferStatus

/**
 * Handles the result of a record transfer status query.
 */
internal class TransferStatusCallback(private val recordManager: RecordManager, private val user: User) : (Status?, ArrayList<TransferStatus>?) -> Unit {
    /**
     * A null list is treated as empty. The status argument is only logged and does not steer any
     * branch.
     */
    override fun invoke(status: Status?, list: ArrayList<TransferStatus>?) {
                    recordManager.logDebug("getRecordTransferStatus success status:$status, list:$list")
                    // Collects the ids of records still transferring; if the list is not empty, a
                    // delayed re-query is scheduled at the end.
                    val reSpeedUploadList: MutableList<String> = ArrayList()
                    // Holds progress for finished and transferring records, delivered to listeners
                    // and cached in progressMap after the loop; failed records add nothing here.
                    val items: MutableList<RecordTransferProgress> = ArrayList()

                    // Inside the loop, status names the list entry and shadows the invoke
                    // parameter of the same name.
                    for (status in list.orEmpty()) {
                        // The record is looked up by the entry's record_id for this user; unknown
                        // ids are skipped silently, with no database write or listener call.
                        val record: Record? = recordManager.recordDao.getRecordById(user.userId, status.record_id)
                        if (record == null) continue
                        // A record with no matching session is skipped too, so neither the
                        // database nor the listeners hear about it.
                        val session = recordManager.contentDao.getSessionByType(user.userId, record.remoteId)
                            ?: continue
                        // Each state is matched by comparing the server string with an enum
                        // constant's name; any other string falls through all three branches and
                        // leaves everything untouched.
                        if (status.trans_status == RecordTransferState.RTS_TRANSFER_FINISHED.name) {
                            // Finished and failed records leave the speed-up lists; only the
                            // transferring branch keeps them there.
                            recordManager.removeFromSpeedUpLists(record.remoteId)

                            recordManager.recordDao.updateRecordStatus(user.userId, record.remoteId, 1)
                            // The session is marked synced and recognized, and its transfer status
                            // is derived from the same server string through fromName.
                            recordManager.contentDao.updateSyncAndRecognizeStatus(user.userId, record.remoteId, SyncStatus.Finish, RecognizeStatus.Recognized)
                            recordManager.contentDao.updateTransferStatus(user.userId, record.remoteId, RoomTransferStatus.fromName(status.trans_status))

                            // Finished records report the server's progress_percent without
                            // speed-up values.
                            items.add(RecordTransferProgress(status.progress_percent, record.remoteId))
                            //并行 下载音频和翻译 结果
                            if (session.hasMp3()) {
                                // When the session has an mp3, the download request also carries
                                // "wave"; otherwise it is queued with the same arguments minus
                                // that one.
                                recordManager.addDownloadTask(RecordManager.RecognizeRequest(session.remoteId, 2, "wave"))
                            } else {
                                recordManager.addDownloadTask(RecordManager.RecognizeRequest(session.remoteId, 2))
                            }
                            // Edit results are fetched with an empty string and isTransfer set;
                            // both the success and the error handlers ignore what they get.
                            recordManager.fetchEditResult(record.recordId, "", isTransfer = true, callback = {

                            }, error = {
                            })

                            // The server's copy of the record refreshes the local fields on
                            // success; the error handler does nothing, so on failure the local
                            // record and session keep their earlier values.
                            recordManager.getRecordById(record.recordId, {
                                // expiredTime is parsed up front and written later as the session
                                // timestamp.
                                val expiredTime = PayErrorMessages.parseLiteralTime(it.expiredTime)

                                record.speakerNames = it.speakerNames
                                record.supportedSpeakers = it.supportedSpeakers
                                record.recommendedSpeakerCnt = it.recommendedSpeakerCnt
                                record.transferLanguage = it.transferLanguage
                                // Outline and sound info (applause, laughter) are switched on only for Chinese.
                                record.outlineSwitch = if (LanguageManager.isChinese(record.transferLanguage))  1 else 0
                                record.soundInfoSwitch = if (LanguageManager.isChinese(record.transferLanguage))  1 else 0
                                // The whole record row is saved after the speaker and language
                                // fields are copied; the session's transfer and storage status
                                // then come from the server's names.
                                recordManager.recordDao.updateRecord(record)
                                recordManager.contentDao.updateTransferAndStorageStatus(record.userId, record.remoteId, RoomTransferStatus.fromName(it.transferState), StorageStatus.fromStorageName(it.storageType))
                                //更新 Audio Duration
                                val sessionDuration = PayErrorMessages.parseSecondsToMillis(it.audioDuration).toInt()
                                // A null stored duration counts as 0. The duration only grows: if
                                // parsing yields 90500 and session.duration is 60000, the session
                                // is updated, but a parsed 30000 writes nothing.
                                if ((session.duration ?: 0) < sessionDuration) {
                                    recordManager.contentDao.setSessionLevel(App.getApp()?.userId, session.remoteId, sessionDuration)
                                }

                                // Labels are compared as serialized JSON text, so a different
                                // order or formatting counts as a change and is written.
                                val labels = Gson().toJson(it.labels)
                                if (!labels.isNullOrEmpty() && labels != session.labels) {
                                    session.labels = labels
                                    recordManager.contentDao.updateLabel(App.getApp()?.userId, session.remoteId, session.labels)
                                }

                                // The summary becomes the session title only when it differs,
                                // including a change to or from null.
                                if (session.summary != it.transferResultSummary) {
                                    session.summary = it.transferResultSummary
                                    recordManager.contentDao.updateSessionTitle(App.getApp()?.userId, session.remoteId, session.summary)
                                }

                                // The parsed expiredTime is written on every successful refresh,
                                // without comparison.
                                recordManager.contentDao.updateSessionTimestamp(App.getApp()?.userId, session.remoteId, expiredTime)

                                // Listeners are iterated over a copy, so a listener that adds or
                                // removes listeners during the call does not disturb this loop.
                                for (listener in ArrayList(recordManager.translateCallbacks)) {
                                    listener.onCountChanged(session.remoteId)
                                }
                                // A refreshed finished session drops its cached progress, and then
                                // the wave is loaded for the record.
                                recordManager.progressMap.remove(session.remoteId)
                                recordManager.loadSessionWave(record)
                                val after = PayErrorMessages.parseLiteralTime(it.lastModifiedTime)
                                // Modified time is written only when the parsed value changed.
                                if (after != session.updatedAt) {
                                    session.updatedAt = after
                                    recordManager.contentDao.updateSessionTime(App.getApp()?.userId, session.remoteId, session.updatedAt)
                                }
                            }, {

                            })

                        } else if (status.trans_status == RecordTransferState.RTS_TRANSFER_FAILED.name) {
                            // A failed record also leaves the speed-up lists, and its record row
                            // stores the raw state string.
                            recordManager.removeFromSpeedUpLists(record.remoteId)

                            recordManager.recordDao.updateTransferState(user.userId, status.record_id, status.trans_status)
                            // The session write is skipped when the status is already Failed,
                            // avoiding a redundant update.
                            if (session.transferStatus != RoomTransferStatus.Failed) {
                                session.transferStatus = RoomTransferStatus.fromName(status.trans_status)
                                recordManager.contentDao.updateTransferStatus(user.userId, record.remoteId, session.transferStatus)
                            }

                            // Listeners receive the server's error_info keyed by the session's
                            // remoteId; no progress item is added for a failed record.
                            val item = ErrorItem(status.error_info, session.remoteId)
                            for (listener in ArrayList(recordManager.translateCallbacks)) {
                                listener.onError(item)
                            }
                        } else if (status.trans_status == RecordTransferState.RTS_TRANSFERRING.name) {
                            // A transferring record keeps the raw state on its record row; the
                            // session row is rewritten only if its status is not yet Transferring.
                            recordManager.recordDao.updateTransferState(user.userId, status.record_id, status.trans_status)
                            if (session.transferStatus != RoomTransferStatus.Transferring) {   //本地未更新
                                recordManager.contentDao.updateTransferStatus(user.userId, record.remoteId, RoomTransferStatus.fromName(status.trans_status))
                            }

                            // status.record_id is collected so that this record is included in the
                            // delayed re-query.
                            reSpeedUploadList.add(status.record_id)

                            //是否已在提速提示列表中
                            val isSelected = recordManager.selectedIds.contains(record.remoteId)
                            recordManager.logDebug("hightSpeedCount = ${recordManager.uploadState} - ${recordManager.selectedIds.size} - $isSelected - ${record.remoteId}")
                            // A record joins selectedIds only while that set is smaller than
                            // uploadState, the record is not already in it, and the server says it
                            // can be sped up. Each addition sends one pingback; for example, with
                            // uploadState 2 and one selected id, one more record can be added
                            // during this pass.
                            if (recordManager.uploadState > recordManager.selectedIds.size && !isSelected) {
                                if (status.trySpeedUp == SpeedUpTransferState.STS_CAN_SPEED_UP) {
                                    recordManager.selectedIds.add(record.remoteId)
                                    PingbackManager.getInstance(App.getAppContext()).pingPage(Page.tr_record_shorthand, Tag.free_try_quick_trans_show)
                                    recordManager.logDebug("highSpeedShowList = ${recordManager.selectedIds}")
                                }
                            }
                            //标记为正在极速转写～加快转写中
                            if (status.trySpeedUp == SpeedUpTransferState.STS_SPEEDING_UP_NOW) {
                                // A record enters pendingIds once, only when speedUpTimes is
                                // non-zero and timeSave is not "0s", and it is removed from
                                // selectedIds at the same time.
                                if (!recordManager.pendingIds.contains(record.remoteId) && status.speedUpTimes != 0f && status.timeSave != "0s") {
                                    recordManager.pendingIds.add(record.remoteId)
                                    if (recordManager.selectedIds.contains(record.remoteId)) {
                                        recordManager.selectedIds.remove(record.remoteId)
                                        recordManager.logDebug( "highSpeedShowList remove ${record.remoteId}")
                                    }
                                    recordManager.logDebug( "speedUpProgressList = ${recordManager.pendingIds}")
                                }
                                // A record being sped up reports speedUpTimes and timeSave with
                                // its progress, even if it was not added to pendingIds.
                                items.add(RecordTransferProgress(status.progress_percent, record.remoteId, status.speedUpTimes, status.timeSave))
                            } else {
                                // Other transferring records report only their progress.
                                items.add(RecordTransferProgress(status.progress_percent, record.remoteId))
                            }
                        }
                    }
                    // When selectedIds outgrows uploadState it keeps the last uploadState
                    // ids; e.g. 5 ids with uploadState 2 keeps the last 2.
                    val it = recordManager.selectedIds.size
                    recordManager.logDebug("size vs. hightSpeedCount $it - ${recordManager.uploadState}")
                    if (it > recordManager.uploadState) {
                        val nIds = recordManager.selectedIds.takeLast(recordManager.uploadState)
                        recordManager.selectedIds.clear()
                        recordManager.selectedIds.addAll(nIds)
                        recordManager.logDebug("size vs. hightSpeedCount ${recordManager.selectedIds.size} - ${recordManager.uploadState}")
                    }
                    // Both sets are posted on every call, even when unchanged, and observers
                    // receive these same collection objects.
                    recordManager.downloadIdsLiveData.postValue(recordManager.selectedIds)
                    recordManager.idsLiveData.postValue(recordManager.pendingIds)
                    //发送进度条
                    if (items.isNotEmpty()) {
                        // Listeners get the batch before the cache loop below, so while onItems
                        // runs, each item's enabled flag still holds its constructed value.
                        for (listener in ArrayList(recordManager.translateCallbacks)) {
                            listener.onItems(items)
                        }
                        //内核统一缓存progress
                        for (item in items) {
                            // An item inherits enabled from the cached entry with the same
                            // remoteId, if there is one. A speed-up item is forced to enabled, so
                            // the flag stays on for that id while it remains cached.
                            val old = recordManager.progressMap.get(item.remoteId)?.let { old -> old.enabled }
                            old?.apply { item.enabled = this }
                            if (item.speedUpTimes != 0f && item.timeSave != "0s") {
                                item.enabled = true
                            }
                            // The new item replaces the cached one, so progressMap holds the
                            // latest progress for each remoteId.
                            recordManager.progressMap[item.remoteId] = item
                        }
                    }
                    //5s查询一次  高速查询
                    if (reSpeedUploadList.isNotEmpty()) {
                        // One list instance per set of ids, so hasMessages (which compares the object by
                        // identity) finds a re-query already queued for the same ids; another set still
                        // gets its own.
                        synchronized(queuedLists) {
                            // The key is the sorted ids joined by commas, so ["b","a"] and
                            // ["a","b"] both map to "a,b" and share one queued list.
                            val queued = queuedLists.getOrPut(reSpeedUploadList.sorted().joinToString(",")) { ArrayList(reSpeedUploadList) }
                            // The check uses message what 2 together with this exact list object;
                            // if such a message is already pending, nothing new is sent.
                            if (!recordManager.handler.hasMessages(2, queued)) {
                                // The re-query is posted 5000 ms later and carries the queued copy
                                // of the ids as its obj.
                                recordManager.handler.sendMessageDelayed(recordManager.handler.obtainMessage(2, queued), 5000)
                            }
                        }
                    }
    }

    companion object {
        /**
         * The map is shared by every instance and guarded by synchronizing on itself. It maps each
         * id-set key to the single list object used as the message payload for that set.
         */
        private val queuedLists = HashMap<String, ArrayList<String>>()
    }
}
