package com.evrovan.teemo.translatepen.business.shorthand.viewmodel

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.evrovan.teemo.log.util.bitAnd
import com.evrovan.teemo.log.util.bitAndNot
import com.evrovan.teemo.log.util.logDebug
import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.business.home.helper.TransferCenter
import com.evrovan.teemo.translatepen.business.pay.GetUserInfoRequest
import com.evrovan.teemo.translatepen.business.pay.PayApi
import com.evrovan.teemo.translatepen.business.pay.PayUtils
import com.evrovan.teemo.translatepen.business.pay.RightCheckHelper
import com.evrovan.teemo.translatepen.hardware.bluetooth.BatteryStatus
import com.evrovan.teemo.translatepen.manager.RecordManager
import com.evrovan.teemo.translatepen.room.Session
import com.evrovan.teemo.translatepen.room.StorageStatus
import com.evrovan.teemo.translatepen.room.TransferStatus
import com.evrovan.teemo.translatepen.util.ThreadUtil
import java.util.LinkedList

class ShorthandDetailViewModel(application: Application) : AndroidViewModel(application) {

    companion object

    lateinit var session: Session
    private var denoiseEnabled = false
    val pageIndex = MutableLiveData<Int>()
    private val batteryLiveData = MutableLiveData<BatteryStatus>()
    private val rightCheckHelper: RightCheckHelper
    val markListLiveData: MutableLiveData<LinkedList<Int>> by lazy { MutableLiveData<LinkedList<Int>>() }

    /**
     * Checks the remaining cloud quota against this session's length in the background; the
     * callbacks run on whatever thread the request answers on.
     */
    fun checkSynchronizeLimit(success: (Boolean, Boolean) -> Unit, fail: (String) -> Unit) {
        ThreadUtil.runInBackground {
            val request = GetUserInfoRequest()
            PayApi.requestUserInfo(request, { resp ->
                val info = resp.userInfo
                logDebug("getUserInfo $info")
                // Remaining quota must cover the session; a null duration counts as 0, e.g. total
                // 600, used 200, leaves 400, so a 300 session fits.
                val data = (PayUtils.parseLiteralTime(info.totalStorageTime) - PayUtils.parseLiteralTime(info.storageUsage)) >= (session.duration ?: 0)
                logDebug("getUserSynchornizeLimit " + (PayUtils.parseLiteralTime(info.totalStorageTime) - PayUtils.parseLiteralTime(info.storageUsage)) + " - " + session.duration)
                // When it fits, the upload is queued and success is not called; success runs only
                // when the quota is short, its second flag telling whether any VIP entry exists.
                if (data) {
                    val controller = TransferCenter.getInstance(getApplication<Application>()).getController("upload-to-cloud-controller")
                    controller?.release()
                    RecordManager.getInstance().addUploadTask(RecordManager.IntPair(session.remoteId, 1))
                    RecordManager.getInstance().enqueueUpload(session.remoteId)
                } else {
                    success(data, info.vipInfos.isNotEmpty())
                }
            }, {
                logDebug("saveCloud $it")
                fail(it)
            })
        }
    }

    /**
     * Pushes locally pending title and label edits, then refreshes the record from the server.
     */
    fun syncRecordStatus(remoteId : Int, success : ()->Unit){
        ThreadUtil.runInBackground {
            recordDao.getRecord(App.getInstance()?.userId, remoteId)?.let { record ->
                var updateTitleFinish = true
                var updateLabelsFinish = true
                // Bit 2 of editStatus marks a pending title edit and bit 4 pending labels; a bit
                // is cleared only on success, so a failed push leaves it set.
                if (bitAnd(record.editStatus, 2) == 2) {
                    updateTitleFinish = false
                    RecordManager.getInstance().updateRecordTitle(record.recordId, session.title, {
                        record.editStatus = bitAndNot(record.editStatus, 2)
                        recordDao.updateRecordFlag(App.getInstance()?.userId, session.remoteId, record.editStatus)
                        updateTitleFinish = true
                    }, {
                        updateTitleFinish = true
                    })
                }
                if (bitAnd(record.editStatus, 4) == 4) {
                    updateLabelsFinish = false
                    RecordManager.getInstance().updateRecordLabels(record.remoteId, record.recordId, {
                        record.editStatus = bitAndNot(record.editStatus, 4)
                        recordDao.updateRecordFlag(App.getInstance()?.userId, session.remoteId, record.editStatus)
                        updateLabelsFinish = true
                    }, {
                        updateLabelsFinish = true
                    })
                }
                // wait until both pending updates have answered
                while(!(updateLabelsFinish && updateTitleFinish)){
                    // Failure callbacks also set their flag, so this wait ends whatever the
                    // outcome.
                    Thread.sleep(100)
                }
                RecordManager.getInstance().getRecordById(record.recordId, {
                    RecordManager.getInstance().updateRecord(remoteId, it)
                    success()
                }, {
                    logDebug("getRecordById fail $it")
                    // Only RECORD_NOT_EXIST changes state; other errors are just logged and
                    // success is not called.
                    if (it == "RECORD_NOT_EXIST" && session.transferStatus == TransferStatus.Order) {
                        session.transferStatus = TransferStatus.Create
                        session.storageStatus = StorageStatus.Create
                        sessionDao.updateTransferAndStorageStatus(App.getInstance()?.userId, session.remoteId, session.transferStatus, session.storageStatus)
                        recordDao.updateRecord(record)
                        pageIndex.postValue(session.remoteId)
                    } else if (it == "RECORD_NOT_EXIST" ){
                        session.storageStatus = StorageStatus.Create
                        sessionDao.updateTransferAndStorageStatus(App.getInstance()?.userId, session.remoteId, session.transferStatus, session.storageStatus)
                        pageIndex.postValue(session.remoteId)
                    }
                })
            }
        }
    }

    fun saveMarkPoints(remoteId : Int){
        ThreadUtil.runInBackground {
            recordDao.getRecord(App.getInstance()?.userId, remoteId)?.let { record->
                if (session.storageStatus == StorageStatus.Temp || session.storageStatus == StorageStatus.Member) {
                    RecordManager.getInstance().fetchAIMarks(record.recordId) { marks ->
                        sessionDao.getSessionByType(session.userId, session.remoteId)?.let {
                            // The stored row replaces the session so markPoints is written onto
                            // its latest copy.
                            session = it
                            session.markPoints = Gson().toJson(marks)
                            sessionDao.updateSessionCollectionId(session.userId, session.remoteId, session.markPoints!!)
                            reportMarkPoints(session.markPoints, session.failMarkPoints)
                            // postValue, since this runs off the main thread.
                            markListLiveData.postValue(markedIndices(true))
                        }
                    }
                }
            }
        }
    }
}
