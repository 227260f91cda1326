package com.evrovan.teemo.translatepen.manager

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.evrovan.teemo.log.util.parseDurationMs
import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.ServerConfig
import com.evrovan.teemo.translatepen.business.home.TaskQueueThread
import com.evrovan.teemo.translatepen.business.pay.CloseTransferOrderRequest
import com.evrovan.teemo.translatepen.business.pay.CloseTransferOrderResponse
import com.evrovan.teemo.translatepen.business.pay.ConfirmTransOrderRequest
import com.evrovan.teemo.translatepen.business.pay.ConfirmTransOrderResponse
import com.evrovan.teemo.translatepen.business.pay.CreateTransOrderRequest
import com.evrovan.teemo.translatepen.business.pay.CreateTransOrderResponse
import com.evrovan.teemo.translatepen.business.pay.DeleteTransOrderRequest
import com.evrovan.teemo.translatepen.business.pay.DeleteTransOrderResponse
import com.evrovan.teemo.translatepen.business.pay.GetTransOrderByIdRequest
import com.evrovan.teemo.translatepen.business.pay.GetTransOrderByIdResponse
import com.evrovan.teemo.translatepen.business.pay.PayApi
import com.evrovan.teemo.translatepen.business.pay.PayLauncher
import com.evrovan.teemo.translatepen.business.pay.PaymentUser
import com.evrovan.teemo.translatepen.business.pay.TagUpdateListener
import com.evrovan.teemo.translatepen.business.pay.TransOrderApi
import com.evrovan.teemo.translatepen.business.pay.TranslateCallback
import com.evrovan.teemo.translatepen.business.pay.TranslateTaskListener
import com.evrovan.teemo.translatepen.business.pay.UserInfoLoadCallback
import com.evrovan.teemo.translatepen.business.pay.UserInfoLoader
import com.evrovan.teemo.translatepen.business.shorthand.view.ShorthandDetailActivity
import com.evrovan.teemo.translatepen.room.CloudSyncStatus
import com.evrovan.teemo.translatepen.room.StorageStatus
import com.evrovan.teemo.translatepen.room.TransferStatus
import com.evrovan.teemo.translatepen.util.HttpUtils
import com.evrovan.teemo.translatepen.util.UUIDUtils
import kotlin.concurrent.thread

class RecordManager {

    private var orderCallback: TagUpdateListener? = null

    private val decodeTaskHandler = object : TaskQueueThread.TaskHandler<Int> {
        override fun handle(task: Int) {
            clearFileTasks(task)
        }
    }

    private var uploadDecodeQueue = TaskQueueThread<Int>("UploadDecodeQueue", decodeTaskHandler)

    private val uploadTaskHandler = object : TaskQueueThread.TaskHandler<IntPair> {
        override fun handle(task: IntPair) {
            processTask(task)
        }
    }

    /**
     * toString joins both values with an underscore, so IntPair(12, 2) prints "12_2".
     */
    class IntPair constructor(val first: Int, val second: Int) {
        override fun toString() = "${first}_$second"

        companion object
    }

    companion object {
        /**
         * The second null check inside the lock stops two threads that both passed the first check
         * from each creating an instance.
         */
        fun getInstance(): RecordManager {
            if (instance == null) {
                synchronized(this) {
                    if (instance == null) {
                        instance = RecordManager()
                    }
                }
            }
            return instance!!
        }
    }

    // Registers the payment module's callbacks for users, transfer orders, launching and record tags.
    fun initPayment() {
        val translateTaskListener = object: TranslateTaskListener {
            override fun onTaskCompleted(taskId: Long) {
                // The database lookups run on a worker thread, and the listener callbacks are
                // posted back to the main looper.
                thread {
                    // Task ids are Long but the DAO keys are Int, so an id outside the Int range
                    // wraps to a different key.
                    val record = recordDao.getRecord(App.instance?.userId, taskId.toInt())
                    val session = contentDao.getSessionByType(App.instance?.userId, taskId.toInt())
                    // A record counts as ready to translate only when it and its session exist and
                    // the session is either Member storage or already downloaded. Otherwise it is
                    // queued for upload below.
                    if (record != null && session != null && (session.storageStatus == StorageStatus.Member || session.cloudSyncStatus == CloudSyncStatus.Downloaded)) {
                        Handler(Looper.getMainLooper()).post {
                            // If the record's stored duration parses to 0, the session's duration
                            // is used instead, and 0 if that is null too.
                            val duration = record.audioDuration.parseDurationMs().run {
                                if (this == 0L)
                                    session.duration?.toLong() ?: 0L
                                else
                                    this
                            }
                            // Iterating over a copy lets a listener be added or removed from
                            // inside onReadyToTranslate without breaking this loop.
                            translateListeners.toList().forEach{
                                it.onReadyToTranslate(taskId, record.recordId, duration)
                            }
                        }
                    } else {
                        addUploadTask(IntPair(taskId.toInt(),2))
                    }
                }
            }

            override fun onTaskAdded(listener: TranslateCallback) {
                // The contains check keeps each callback registered at most once, so it is
                // notified once per task.
                if (!translateListeners.contains(listener))
                    translateListeners.add(listener)
            }

            override fun onTaskRemoved(listener: TranslateCallback) {
                if (translateListeners.contains(listener))
                    translateListeners.remove(listener)
            }

            // cancelUpload runs on its own thread so the caller returns at once.
            override fun onTasksSelected(ids: ArrayList<Long>) {
                thread { cancelUpload(ids) }
            }

        }
        val transOrderApi = object : TransOrderApi {
            override fun closeTransOrder(
                closeTransferOrderRequest: CloseTransferOrderRequest,
                success: (CloseTransferOrderResponse) -> Unit,
                fail: (String) -> Unit
            ) {
                HttpUtils.request(
                    ServerConfig.getServerUrl() + "/parrot/apis/trans/v1/close_transfer_order",
                    closeTransferOrderRequest,
                    success,
                    fail,
                    CloseTransferOrderResponse::class
                )
            }

            override fun createTransOrder(
                createOrderRequest: CreateTransOrderRequest,
                success: (CreateTransOrderResponse) -> Unit,
                fail: (String) -> Unit
            ) {
                HttpUtils.request(ServerConfig.getServerUrl() + "/parrot/apis/trans/v1/create_trans_order",
                    createOrderRequest,
                    {
                        // Local state is updated before completeCallbacks and the caller's success
                        // run, so they see the new statuses. A session still in Create storage
                        // moves to Order, other storage states are kept, and the transfer status
                        // always becomes Order. Snapshots whose record or session is missing are
                        // skipped.
                        it.transOrder?.recordSnaps?.forEach {
                            val record = recordDao.getRecord(App.instance?.userId, it.recordId)
                            if (record != null) {
                                val session =  contentDao.getSessionByType(App.instance?.userId, record.remoteId)
                                if (session != null) {
                                    record.transferState = it.transferState
                                    recordDao.deleteRecord(record)
                                    if (session.storageStatus == StorageStatus.Create)
                                        session.storageStatus = StorageStatus.Order
                                    session.transferStatus = TransferStatus.Order
                                    contentDao.updateTransferAndStorageStatus(App.instance?.userId, session.remoteId, session.transferStatus, session.storageStatus)
                                }
                            }
                        }
                        // A copy is iterated so callbacks can unregister themselves during
                        // onComplete.
                        completeCallbacks.toList().forEach{
                            it.onComplete()
                        }
                        success(it)
                    },
                    fail,
                    CreateTransOrderResponse::class
                )
            }

            override fun requestConfig(versionName: String): okhttp3.ab {
                // The app version goes to the server as the "version" parameter.
                return HttpUtils.request(ServerConfig.getServerUrl() + "/airec/config/language_config", mapOf("version" to versionName))
            }

            override fun confirmTransOrder(
                confirmTransOrderRequest: ConfirmTransOrderRequest,
                success: (ConfirmTransOrderResponse) -> Unit,
                fail: (String) -> Unit
            ) {
                HttpUtils.request(ServerConfig.getServerUrl() + "/parrot/apis/trans/v1/confirm_trans_order",
                    confirmTransOrderRequest,
                    success,
                    fail,
                    ConfirmTransOrderResponse::class)
            }

            override fun getTransOrderById(
                getTransOrderByIdRequest: GetTransOrderByIdRequest,
                success: (GetTransOrderByIdResponse) -> Unit,
                fail: (String) -> Unit
            ) {
                // This endpoint takes its fields as a plain parameter map rather than the request
                // object.
                HttpUtils.request(ServerConfig.getServerUrl() + "/parrot/apis/trans/v1/get_transfer_order",
                    mapOf("sgid" to getTransOrderByIdRequest.sgid, "device_id" to getTransOrderByIdRequest.deviceId, "order_id" to getTransOrderByIdRequest.orderId),
                    success,
                    fail,
                    GetTransOrderByIdResponse::class)
            }

            override fun deleteTransOrder(
                deleteTransOrderRequest: DeleteTransOrderRequest,
                success: (DeleteTransOrderResponse) -> Unit,
                fail: (String) -> Unit
            ) {
                HttpUtils.request(ServerConfig.getServerUrl() + "/parrot/apis/trans/v1/delete_transfer_order",
                    deleteTransOrderRequest,
                    success,
                    fail,
                    DeleteTransOrderResponse::class)
            }
        }

        val payLauncher = object : PayLauncher {
            // The fail callback runs on the worker thread when either the record for cloudId or
            // its session is missing. The detail screen opens only on the main thread.
            override fun authorize(fromActivity: Activity, cloudId: String, fail: () -> Unit) {
                thread {
                    val record = recordDao.getRecordById(App.instance?.userId, cloudId)
                    if (record == null) {
                        fail()
                    } else {
                        val session = contentDao.getSessionByType(App.instance?.userId, record.remoteId)
                        if (session == null) {
                            fail()
                        } else {
                            Handler(Looper.getMainLooper()).post {
                                fromActivity.startActivity(ShorthandDetailActivity.createIntent(fromActivity, session))
                            }
                        }
                    }
                }
            }
        }

        val payEventHandler = PayEventHandler()
        // Both channels read their labels from app resources, so the application must already
        // exist when this runs.
        val alipayChannel = AlipayTool(App.getApplication()!!.getString(R.string.pay_tool_name_alipay), R.drawable.ic_pay_alipay, "ALIPAY")
        val wechatChannel = WechatTool(App.getApplication()!!.getString(R.string.pay_tool_name_wechat), R.drawable.ic_pay_wechat, "WECHAT")

        val userInfoLoader = object : UserInfoLoader {
            override fun onUserLoaded(uerInfoLoadCallback: UserInfoLoadCallback) {
                thread {
                    val user = sessionDao.getUser()
                    if (user == null)
                        uerInfoLoadCallback.onUserLoaded(null)
                    else
                        uerInfoLoadCallback.onUserLoaded(PaymentUser(user.userId, user.pstSgid, UUIDUtils.getIMEI(App.getApplication()!!), user.nickName, user.head))
                }
            }
        }

        PayApi.init(App.getApplication()!!, false, userInfoLoader, translateTaskListener, payLauncher, transOrderApi, payEventHandler, listOf(wechatChannel, alipayChannel))
        // The tag listener is built only once, so later calls reuse the same instance.
        if (orderCallback == null) {
            orderCallback = object :TagUpdateListener{
                // This puts every record of the order back to transfer Create. Storage goes back
                // to Create unless the session is Member.
                override fun onTagSelected(orderId: String) {
                    thread {
                        recordDao.getRecordsByOrder(App.instance?.userId, orderId).forEach {
                            val session = contentDao.getSessionByType(App.instance?.userId, it.remoteId)
                            if (session != null) {
                                session.transferStatus = TransferStatus.Create
                                if(session.storageStatus != StorageStatus.Member){
                                    session.storageStatus = StorageStatus.Create
                                }
                                contentDao.updateTransferAndStorageStatus(App.instance?.userId, session.remoteId, session.transferStatus, session.storageStatus)
                            }
                        }
                    }
                }

                // The order id is written onto each record that is found. Ids with no local record
                // are ignored.
                override fun onTagsAdded(orderId: String, recordIds: List<String>) {
                    thread {
                        recordIds.forEach {
                            val record = recordDao.getRecordById(App.instance?.userId, it)
                            if (record != null) {
                                record.transferOrderId = orderId
                                recordDao.updateTransferOrderId(App.instance?.userId, record.remoteId, record.transferOrderId)
                            }
                        }

                    }
                }

                // Each paid record's session is set to Transferring, and translateCallbacks get
                // its remoteId so they can refresh.
                override fun onTagsRemoved(orderId: String, paidRecords: List<String>) {
                    thread {
                        paidRecords.forEach {
                            val record = recordDao.getRecordById(App.instance?.userId, it)
                            if (record != null) {
                                val session = contentDao.getSessionByType(App.instance?.userId, record.remoteId)
                                if (session != null) {
                                    session.transferStatus = TransferStatus.Transferring
                                    contentDao.updateTransferStatus(App.instance?.userId, session.remoteId, session.transferStatus)
                                    translateCallbacks.toList().forEach {
                                        it.onStateChanged(session.remoteId)
                                    }
                                }
                            }
                        }

                    }
                    // The hasMessages check uses paidRecords as the message object, so a pending
                    // message for the same list is not queued twice. The message goes out right
                    // away, not after the worker thread finishes, so it can be handled before the
                    // status updates are written.
                    if (!handler.hasMessages(2, paidRecords))
                        handler.sendMessageDelayed(handler.obtainMessage(2, paidRecords), 0L)
                }

            }
        }
        PayApi.addTagUpdateListener(orderCallback!!)
    }
}
