/*
 * Declares the pay operations; each takes a request plus two callbacks: onSuccess receives the
 * typed response and onFailure receives a String.
 */
package com.evrovan.teemo.translatepen.business.pay

interface PayService {
    fun getUserInfo(request: GetUserInfoRequest, onSuccess: (GetUserInfoResponse) -> Unit,onFailure:(String) -> Unit)
    fun getAsset(request: GetAssetRequest,onSuccess: (GetAssetResponse) -> Unit,onFailure:(String) -> Unit)
    fun createOrder(request: CreateOrderRequest,onSuccess: (CreateOrderResponse) -> Unit,onFailure:(String) -> Unit)
    fun getOrder(request: GetOrderRequest,onSuccess: (GetOrderResponse) -> Unit, onFailure: (String) -> Unit)
    fun trialFunc(request: TrialFuncRequest,onSuccess: (TrialFuncResponse) -> Unit,onFailure:(String) -> Unit)
}
