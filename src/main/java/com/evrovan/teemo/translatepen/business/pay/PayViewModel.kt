/*
 * Runs a payment: it creates an order for the chosen product and channel, then polls that order's
 * status until it settles, publishing each stage through LiveData. setProduct must be called
 * before createOrder, because product is lateinit. queryOrder runs the first poll on the calling
 * thread, and later polls are posted to a main-thread Handler one second apart. onCleared removes
 * any pending poll, so none runs after the ViewModel is gone.
 */
package com.evrovan.teemo.translatepen.business.pay

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import android.os.Handler
import android.os.Looper
import com.evrovan.teemo.translatepen.business.state.LoadState
import com.evrovan.teemo.translatepen.business.state.LoadStateWithData

class PayViewModel : ViewModel() {

    private lateinit var product: Product
    private val mainHandler = Handler(Looper.getMainLooper())
    private val pollTask = PollOrderTask()

    /**
     * Both LiveData start in the idle state, so an observer attached before any call sees idle
     * rather than no value.
     */
    private val createOrderStateLiveData: MutableLiveData<LoadStateWithData<CreateOrderResponse>> by lazy { MutableLiveData<LoadStateWithData<CreateOrderResponse>>().also{it.value = LoadStateWithData(LoadState.idle(), null)} }
    private val queryOrderStateLiveData: MutableLiveData<LoadState> by lazy{ MutableLiveData<LoadState>().also{it.value = LoadStateWithData(LoadState.idle(), null)} }

    fun getCreateOrderStateLiveData(): LiveData<LoadStateWithData<CreateOrderResponse>> = createOrderStateLiveData

    fun getQueryOrderStateLiveData(): LiveData<LoadState> = queryOrderStateLiveData

    fun setProduct(product: Product) {
        this.product = product
    }

    fun createOrder(payTool: PayChannel) {
        // postValue is used here and in every callback, so updates are safe whichever thread the
        // pay service calls back on.
        createOrderStateLiveData.postValue(LoadStateWithData(LoadState.loading(), null))
        PayApi.getPayService().createOrder(
                CreateOrderRequest(
                        product.productId,
                        payTool.payChannel,
                        if (PayApi.isDomestic()) getSdkType() else "APP_ANDROID"),
                onSuccess = { response ->
                    createOrderStateLiveData.postValue(LoadStateWithData(LoadState.loaded(), response))
                },
                onFailure = { msg -> createOrderStateLiveData.postValue(LoadStateWithData(LoadState.error(msg), null)) })

    }

    fun queryOrder(orderId: String) {
        queryOrderStateLiveData.postValue(LoadState.loading())
        // A second queryOrder cancels any queued delayed poll and resets the count. The new order
        // therefore starts fresh instead of leaving an earlier poll pending.
        mainHandler.removeCallbacks(pollTask)
        pollTask.orderId = orderId
        pollTask.setAttempts(0)
        pollTask.run()
    }

    override fun onCleared() {
        super.onCleared()
        mainHandler.removeCallbacks(pollTask)
    }

    inner class PollOrderTask : Runnable {

        lateinit var orderId: String
        private var attempts: Int = 0

        fun setAttempts(x: Int) {
            attempts = x
        }

        override fun run() {
            // The count goes up before each request, so it equals the number of getOrder calls
            // made so far.
            attempts++
            PayApi.getPayService().getOrder(
                    GetOrderRequest(orderId),
                    onSuccess = { response ->
                        if (response.status.code == "SUCCESS") {
                            // Only OS_PAID and OS_PAID_PROCESS_FAIL end polling early. Any other
                            // order status, a non-SUCCESS code or a request failure goes to
                            // scheduleNext.
                            when (response.orderStatus) {
                                "OS_PAID" -> postSuccess()
                                "OS_PAID_PROCESS_FAIL" -> postFailure()
                                else -> scheduleNext()
                            }
                        } else {
                            scheduleNext()
                        }
                    },
                    onFailure = { _ ->  scheduleNext() })
        }

        // After 10 attempts polling stops and the order is reported as loaded
        private fun scheduleNext() {
            // Because queryOrder resets the count to 0, one query makes at most ten getOrder
            // calls. For example, an unsettled tenth result arrives here with attempts at 10, so
            // no eleventh poll is posted.
            if (attempts >= 10) {
                postSuccess()
            } else mainHandler.postDelayed(this, 1000L)
        }

        private fun postSuccess() {
            queryOrderStateLiveData.postValue(LoadState.loaded())
        }

        private fun postFailure() {
            // The error carries an empty message, so observers get no server text for a paid order
            // that failed processing.
            queryOrderStateLiveData.postValue(LoadState.error(""))
        }
    }
}
