/*
 * Fetches an order by id through PayApi's getTransOrderById and publishes the outcome as a load
 * state that observers read from orderStateLiveData. Each request moves that state from loading to
 * either loaded, which carries the order and the caller's action, or error.
 */
package com.evrovan.teemo.translatepen.business.pay

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import com.evrovan.teemo.translatepen.business.state.LoadState
import com.evrovan.teemo.translatepen.business.state.LoadStateWithData

class ActionHandledViewModel: ViewModel() {

    /**
     * Pairs the fetched order with the action string passed to requestTransOrderAction, so an
     * observer can tell which action the response belongs to.
     */
    class OrderActionState(val action: String, val response: GetTransOrderByIdResponse)

    private val getOrderStateLiveData by lazy {
        MutableLiveData<LoadStateWithData<OrderActionState>>().apply {
            value = LoadStateWithData(LoadState.idle(), null)
        }
    }

    val orderStateLiveData: LiveData<LoadStateWithData<OrderActionState>>
        get() = getOrderStateLiveData

    fun requestTransOrderAction(orderId: String, action: String) {
        // postValue is used here and in both callbacks so they may run on any thread. If two posts
        // land before the main thread runs, LiveData delivers only the later one, so observers can
        // miss the loading state.
        getOrderStateLiveData.postValue(LoadStateWithData(LoadState.loading(), null))
        PayApi.getTransOrderApi().getTransOrderById(
                GetTransOrderByIdRequest(orderId),
                {
                    getOrderStateLiveData.postValue(LoadStateWithData(LoadState.loaded(), OrderActionState(action, it)))
                },
                {
                    getOrderStateLiveData.postValue(LoadStateWithData(LoadState.error(it), null))
                }
        )
    }
}
