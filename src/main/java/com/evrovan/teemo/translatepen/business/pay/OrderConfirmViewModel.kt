/*
 * Keeps an ordered map of records keyed by localId, tracks each record's progress through the
 * TranslateCallback methods, and derives two flags from the map: whether an order may be created
 * and whether any item failed. addRecords registers this view model with the translate task
 * listener and onCleared unregisters it. Each change to a record is followed by posting a fresh
 * copy of the record list to progressItemsLiveData. createOrder sends every record's cloudId,
 * language code and field code, and reports its progress through createOrderStateLiveData as
 * loading, then loaded or error.
 */
package com.evrovan.teemo.translatepen.business.pay

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.Page
import com.evrovan.teemo.translatepen.Tag
import com.evrovan.teemo.translatepen.business.state.LoadState
import com.evrovan.teemo.translatepen.business.state.LoadStateWithData
import com.evrovan.teemo.translatepen.pingback.PingbackManager

class OrderConfirmViewModel : ViewModel(), TranslateCallback {

    /**
     * 记录列表，不需要响应数据变化
     */
    private val recordMap = linkedMapOf<Long, ProgressRecord>()

    /**
     * Records already in the map are replaced by localId but keep their original position. Any
     * record not yet processed then has its progress reset to 0 and its upload started.
     */
    fun addRecords(records: List<SimpleRecord>?) {
        records?.forEach {
            // Records that are already processed start at progress 1 and the rest start at 0;
            // hasProcessError defaults to false.
            val progressRecord = ProgressRecord(it, if (it.isProcessed) 1f else 0f)
            // A duplicate localId replaces the stored value, but the LinkedHashMap keeps the key
            // at its first insertion position.
            recordMap[it.localId] = progressRecord
        }
        cancelUnfinishedRecords()
        // This registration lets the onProgress, onReadyToTranslate and onResult callbacks below
        // reach this view model.
        PayApi.getTranslateTaskListener().onTaskAdded(this)
    }

    /**
     * 获取记录列表
     */
    fun getRecords(): ArrayList<SimpleRecord> = ArrayList(recordMap.values)

    /**
     * 根据id将对应记录重置为处理失败状态
     */
    fun resetRecords(ids: List<String>?) {
        var hasAnyFailed = false
        recordMap.values.forEach {
            // Matching is by cloudId, not localId, and a null ids list matches nothing.
            if (ids?.contains(it.cloudId) == true) {
                it.hasProcessError = true
                it.isProcessed = false
                it.progress = 0f
                hasAnyFailed = true
            }
        }
        progressItemsLiveData.postValue(ArrayList(recordMap.values))

        // Any record that is reset here blocks order creation.
        createOrderAllowedLiveData.postValue(!hasAnyFailed)
        updateProcessFailState()
    }

    fun updateRecord(localId: Long, language: Language, field: Field) {
        // An unknown localId is ignored and nothing is posted.
        recordMap[localId]?.let {
            it.language = language
            it.field = field
            progressItemsLiveData.postValue(ArrayList(recordMap.values))
        }
    }

    /**
     * 各记录的处理进度列表
     */
    val progressItemsLiveData by lazy {
        MutableLiveData<List<ProgressRecord>>().apply { value = emptyList() }
    }

    val progressItems: LiveData<List<ProgressRecord>>
        get() = progressItemsLiveData


    /**
     * viewModel 是否允许创建订单
     */
    val createOrderAllowedLiveData by lazy {
        MutableLiveData<Boolean>().apply { value = false }
    }

    val createOrderAllowed: LiveData<Boolean>
        get() = createOrderAllowedLiveData

    /**
     * 创建订单接口的加载状态
     */
    val createOrderStateLiveData by lazy {
        MutableLiveData<LoadStateWithData<CreateTransOrderResponse>>().apply { value = LoadStateWithData(LoadState.idle(), null) }
    }

    val createOrderState: LiveData<LoadStateWithData<CreateTransOrderResponse>>
        get() = createOrderStateLiveData

    /**
     * 订单是否存在转写失败的项目
     */
    val hasProcessFailLiveData by lazy {
        MutableLiveData<Boolean>().apply { value = false }
    }

    val hasProcessFail: LiveData<Boolean>
        get() = hasProcessFailLiveData

    fun createOrder() {
        // Reads the value last set on the main thread, so a postValue that is still queued is not
        // seen yet.
        if (createOrderAllowedLiveData.value == true) {

            val transferRecords = ArrayList<TransferRecord>()
            recordMap.values.forEach {
                transferRecords.add(TransferRecord(it.cloudId, it.language.code, it.field.code))

                // Sends one pingback per record, carrying that record's language and field codes.
                PingbackManager.getInstance(App.getApplication()!!)
                    .pingPageWithParams(Page.OrderConfirm, Tag.M_ZXYYZH,
                        mapOf("language" to it.language.code,
                            "domain" to it.field.code))
            }

            PayApi.getTransOrderApi().createTransOrder(CreateTransOrderRequest(transferRecords),
                    ::onCreateOrderResponsed,
                    ::onCreateOrderFail)

            // The loading state is posted only after the request has been issued with the two
            // bound callbacks.
            createOrderStateLiveData.postValue(LoadStateWithData(LoadState.loading(), null))
        }
    }

    private fun onCreateOrderResponsed(response: CreateTransOrderResponse) {
        createOrderStateLiveData.postValue(LoadStateWithData(LoadState.loaded(), response))
        val tranOrder = response.transOrder
        // Only a "SUCCESS" status with a non-null transOrder notifies tags; null recordSnaps
        // yields an empty id list.
        if (response.status.code == "SUCCESS" && tranOrder != null) {
            val session = tranOrder.orderId
            val cloudIds = tranOrder.recordSnaps?.map { it.recordId } ?: arrayListOf()
            PayApi.notifyTagsAdded(session, cloudIds)
        }
    }

    private fun onCreateOrderFail(message: String) {
        createOrderStateLiveData.postValue(LoadStateWithData(LoadState.error(message), null))
    }

    /**
     * 只取消未完成的项目
     */
    fun cancelUnfinishedRecords() {
        //列表中任一项目上传未完成，即不允许创建订单
        var hasUnFinishedRecord = false
        recordMap.values.forEach {
            // Only unprocessed records are touched: their error flag is cleared, their progress is
            // set to 0, and the listener is told their task completed.
            if (!it.isProcessed) {
                hasUnFinishedRecord = true
                it.hasProcessError = false
                it.progress = 0f
                PayApi.getTranslateTaskListener().onTaskCompleted(it.localId)
            }
        }

        // Example: an empty map posts false, and two records with one unprocessed also post false.
        createOrderAllowedLiveData.postValue(!hasUnFinishedRecord && recordMap.isNotEmpty())
        progressItemsLiveData.postValue(ArrayList(recordMap.values))
    }

    /**
     * 取消所有项目的上传
     */
    fun cancelRecords() {
        val localIds = ArrayList<Long>()
        // Collects every localId, whether the record is processed or not.
        recordMap.values.forEach {
            localIds.add(it.localId)
        }
        PayApi.getTranslateTaskListener().onTasksSelected(localIds)
    }

    override fun onTranslateCancelled(localId: Long) {
    }

    /**
     * 录音转写进度回调
     */
    override fun onProgress(localId: Long, progress: Float) {
        // Progress for a localId that is not in the map is ignored.
        if (recordMap.containsKey(localId)) {
            recordMap[localId]?.progress = progress
            progressItemsLiveData.postValue(ArrayList(recordMap.values))
        }
    }

    /**
     * 录音转写完成，并上传成功时回调
     */
    override fun onReadyToTranslate(localId: Long, cloudId: String, duration: Long) {
        if (recordMap.containsKey(localId)) {
            // Repeated ready callbacks return here, so cloudId and duration are set only once per
            // record.
            if (recordMap[localId]!!.isProcessed) {
                return
            }

            recordMap[localId]?.isProcessed = true
            recordMap[localId]?.progress = 1f
            recordMap[localId]?.cloudId = cloudId
            // A duration of zero or less keeps the stored duration.
            if (duration > 0) {
                recordMap[localId]?.durationInMS = duration
            }

            progressItemsLiveData.postValue(ArrayList(recordMap.values))
            var allRecordsProcessed = true
            recordMap.values.forEach {
                if (!it.isProcessed) {
                    allRecordsProcessed = false
                }
            }
            // Example: with three records, this posts true only after the third becomes processed;
            // an empty map never allows ordering.
            createOrderAllowedLiveData.postValue(allRecordsProcessed && recordMap.isNotEmpty())

            updateProcessFailState()
        }
    }

    /**
     * 录音转写完成，上传或识别失败时回调
     */
    override fun onResult(localId: Long, errorMsg: String) {
        if (recordMap.containsKey(localId)) {
            // A failure that arrives after the record is processed is ignored, and progress is
            // left unchanged on failure.
            if (recordMap[localId]!!.isProcessed) {
                return
            }

            recordMap[localId]?.hasProcessError = true
            progressItemsLiveData.postValue(ArrayList(recordMap.values))

            updateProcessFailState()
        }
    }

    private fun updateProcessFailState() {
        var allRecordsFinished = true
        var hasAnyFail = false
        recordMap.values.forEach {
            // A record counts as finished once it is either processed or errored. Example: with
            // one processed, one errored and one pending record this gives false; once the pending
            // one finishes or fails it gives true.
            if (!it.hasProcessError && !it.isProcessed) {
                allRecordsFinished = false
            }
            if (it.hasProcessError) {
                hasAnyFail = true
            }
        }
        hasProcessFailLiveData.postValue(allRecordsFinished && hasAnyFail)
    }

    override fun onCleared() {
        super.onCleared()
        // Unregisters this view model, matching the registration done in addRecords.
        PayApi.getTranslateTaskListener().onTaskRemoved(this)
    }

    /**
     * Passes record's localId, cloudId, title, duration, processed flag, language and field to the
     * SimpleRecord constructor; progress and hasProcessError exist only on this subclass.
     */
    class ProgressRecord(record: SimpleRecord,
                         var progress: Float, //录音转写进度0~1
                         var hasProcessError: Boolean = false): SimpleRecord(record.localId, record.cloudId, record.title, record.durationInMS, record.isProcessed, record.language, record.field)

}
