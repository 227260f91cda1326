/*
 * Holds one transfer order for a screen and publishes it, a pay countdown, and delete and close
 * progress as LiveData. loadOrder seeds the order and starts two main-looper Runnables:
 * refreshTask refetches the order through PayApi every 10 s until its state is "TOS_CLOSED", and
 * countDownTask posts time left each second while the state is "TOS_WAIT_PAY". deleteOrder and
 * closeOrder move their LoadState through loading to loaded or error. Loading, closing and
 * refreshing call PayApi.notifyTagSelected when the order is or becomes closed, and onCleared
 * removes both tasks from the handler.
 */
package com.evrovan.teemo.translatepen.business.pay

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.business.state.LoadState

class OrderDetailViewModel : ViewModel() {
    /**
     * Main-looper handler, so both tasks run on the UI thread and can be cancelled with
     * removeCallbacks.
     */
    private val handler: Handler = Handler(Looper.getMainLooper())
    /**
     * Each field is built by its factory on first access; orderInfoLiveData and countDownLiveData
     * start null, and both operation states start idle.
     */
    private val countDownLiveData: MutableLiveData<Long> by lazy(EmptyCountDownFactory)
    private val orderInfoLiveData: MutableLiveData<SimpleOrderInfo> by lazy(NullOrderInfoFactory)
    private val deleteOrderState: MutableLiveData<LoadState> by lazy(IdleStateFactory)
    private val closeOrderState: MutableLiveData<LoadState> by lazy(InitialStateFactory)

    // Polls the order every 10 seconds until it is closed.
    private val refreshTask = object : Runnable {
        override fun run() {
            // A null order also passes this check, so polling keeps being scheduled, while
            // refreshOrder returns early; a closed order returns before reposting, ending the
            // loop.
            if (orderInfoLiveData.value?.orderState != "TOS_CLOSED") {
                refreshOrder()
            } else return
            // Clearing pending runs first keeps loadOrder and startRefresh, or repeated calls,
            // from leaving two polling chains.
            handler.removeCallbacks(this)
            handler.postDelayed(this, 10000L)
        }
    }

    // Publishes the remaining pay time every second; -1 once it has expired.
    private val countDownTask = object : Runnable {
        override fun run() {
            val info = orderInfoLiveData.value
            if (info == null) {
                countDownLiveData.postValue(null)
                handler.postDelayed(this, 1000L)
            } else if (info.orderState == "TOS_WAIT_PAY") {
                // Milliseconds left on the boot-relative clock, so expiredElapsedTime must use
                // elapsedRealtime too; e.g. 125000 minus 65000 posts 60000.
                val value = info.expiredElapsedTime - SystemClock.elapsedRealtime()
                // Once expired it posts -1 and does not repost, ending the countdown.
                if (value < 0L) {
                    countDownLiveData.postValue(-1L)
                    return
                }
                countDownLiveData.postValue(value)
                handler.postDelayed(this, 1000L)
            } else {
                // Any state other than waiting for pay clears the countdown and stops ticking.
                countDownLiveData.postValue(null)
            }
        }
    }

    fun getOrderInfo(): LiveData<SimpleOrderInfo> {
        return orderInfoLiveData
    }

    fun getDeleteState(): LiveData<LoadState> {
        return deleteOrderState
    }

    fun getCloseState(): LiveData<LoadState> {
        return closeOrderState
    }

    fun getCountDown(): LiveData<Long> {
        return countDownLiveData
    }

    fun deleteOrder() {
        // Without a loaded order nothing is sent and the delete state stays as it was.
        val orderInfo = orderInfoLiveData.value ?: return
        deleteOrderState.postValue(LoadState.loading())
        PayApi.getTransOrderApi()
                .deleteTransOrder(DeleteTransOrderRequest(orderInfo.orderId),
                        {
                            if (it.status.code == "SUCCESS") {
                                deleteOrderState.postValue(LoadState.loaded())
                            } else {
                                // Known failure codes map to PayErrorMessages text, others to the
                                // generic delete failure string.
                                deleteOrderState.postValue(LoadState.error(PayErrorMessages.errorMessages.get(it.status.code)
                                        ?: App.getApplication()!!.getString(R.string.delete_order_fail)))
                            }
                        },
                        {
                            deleteOrderState.postValue(LoadState.error(it))
                        })
    }

    fun closeOrder() {
        val info = orderInfoLiveData.value ?: return
        closeOrderState.postValue(LoadState.loading())
        PayApi.getTransOrderApi().closeTransOrder(CloseTransferOrderRequest(info.orderId),
                { response ->
                    if (response.status.code == "SUCCESS") {
                        closeOrderState.postValue(LoadState.loaded())
                        // Mutates the cached instance, so refreshTask and countDownTask see the
                        // closed state on their next run even before this post is delivered.
                        info.orderState = "TOS_CLOSED"
                        orderInfoLiveData.postValue(info)
                        PayApi.notifyTagSelected(info.orderId)
                    } else {
                        closeOrderState.postValue(LoadState.error(PayErrorMessages.errorMessages.get(response.status.code)
                                ?: App.getApplication()!!.getString(R.string.close_order_fail)))
                    }
                }, {
            closeOrderState.postValue(LoadState.error(it))
        })
    }

    fun loadOrder(orderInfo: SimpleOrderInfo) {
        // setValue rather than postValue, so the two run() calls below read this order at once;
        // loadOrder therefore has to be called on the main thread.
        orderInfoLiveData.value = orderInfo
        // Fetches immediately unless the order is already closed, then schedules the next poll.
        refreshTask.run()
        countDownTask.run()
        if (orderInfo.orderState == "TOS_CLOSED") {
            PayApi.notifyTagSelected(orderInfo.orderId)
        }
    }

    /**
     * Restarts polling after stopRefresh without duplicating a chain that is already scheduled.
     */
    fun startRefresh() {
        refreshTask.run()
    }

    fun stopRefresh() {
        handler.removeCallbacks(refreshTask)
    }

    private fun refreshOrder() {
        // A failed fetch goes to onFail and leaves the cached order unchanged; the next poll tries
        // again.
        val info = orderInfoLiveData.value ?: return
        PayApi.getTransOrderApi()
                .getTransOrderById(GetTransOrderByIdRequest(info.orderId), ::onRefreshSuccess, ::onFail)
    }

    private fun onFail(code: String) {
    }

    private fun onRefreshSuccess(response: GetTransOrderByIdResponse) {
        // Builds a new instance from the response instead of updating the cached one.
        val orderInfo = SimpleOrderInfo(response.order, response.status)
        if (orderInfo.orderState == "TOS_CLOSED") {
            PayApi.notifyTagSelected(orderInfo.orderId)
        }
        orderInfoLiveData.postValue(orderInfo)
    }

    override fun onCleared() {
        super.onCleared()
        // Drops both pending tasks so the main looper no longer runs them for a cleared ViewModel.
        stopRefresh()
        handler.removeCallbacks(countDownTask)
    }
}
