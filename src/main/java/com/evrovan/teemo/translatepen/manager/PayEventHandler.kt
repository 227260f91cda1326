/*
 * Implements PayService by posting JSON to one endpoint per method under
 * ServerConfig.getServerUrl(). Each method hands its success and fail callbacks and the expected
 * response class to HttpUtils.postJson, which turns the reply into that class; nothing is stored
 * between calls. trialFunc, getAsset and createOrder send their request objects as they are, while
 * getOrder and getUserInfo first copy chosen fields into maps with snake_case keys.
 */
package com.evrovan.teemo.translatepen.manager

import com.evrovan.teemo.translatepen.ServerConfig
import com.evrovan.teemo.translatepen.business.pay.CreateOrderRequest
import com.evrovan.teemo.translatepen.business.pay.CreateOrderResponse
import com.evrovan.teemo.translatepen.business.pay.GetAssetRequest
import com.evrovan.teemo.translatepen.business.pay.GetAssetResponse
import com.evrovan.teemo.translatepen.business.pay.GetOrderRequest
import com.evrovan.teemo.translatepen.business.pay.GetOrderResponse
import com.evrovan.teemo.translatepen.business.pay.GetUserInfoRequest
import com.evrovan.teemo.translatepen.business.pay.GetUserInfoResponse
import com.evrovan.teemo.translatepen.business.pay.PayService
import com.evrovan.teemo.translatepen.business.pay.TrialFuncRequest
import com.evrovan.teemo.translatepen.business.pay.TrialFuncResponse
import com.evrovan.teemo.translatepen.util.HttpUtils

/**
 * Holds no state, so one instance can serve any number of calls.
 */
class PayEventHandler : PayService {
    override fun trialFunc(trialFuncRequest: TrialFuncRequest, success: (TrialFuncResponse) -> Unit, fail: (String) -> Unit) {
        // Base URL and path are joined by plain string concatenation, so the base must not end
        // with a slash.
        HttpUtils.postJson(ServerConfig.getServerUrl() + "/parrot/apis/asset/v1/trial_func",
                trialFuncRequest, success, fail, TrialFuncResponse::class)
    }

    /**
     * Sends the GetAssetRequest object whole to the asset get endpoint.
     */
    override fun getAsset(getAssetRequest: GetAssetRequest, success: (GetAssetResponse) -> Unit, fail: (String) -> Unit) {
        HttpUtils.postJson(ServerConfig.getServerUrl() + "/parrot/apis/asset/v1/get",
                getAssetRequest, success, fail, GetAssetResponse::class)
    }

    override fun getOrder(getOrderRequest: GetOrderRequest, success: (GetOrderResponse) -> Unit, fail: (String) -> Unit) {
        // Only sgid, device_id and order_id go into the body, under the server's key names.
        val data = mapOf(
                "sgid" to getOrderRequest.sgid,
                "device_id" to getOrderRequest.deviceId,
                "order_id" to getOrderRequest.orderId
        )
        // Sends the map rather than the request object, so the JSON holds just the three keys
        // built above.
        HttpUtils.postJson(ServerConfig.getServerUrl() + "/parrot/apis/shop/v1/get_order",
                data, success, fail, GetOrderResponse::class)
    }

    /**
     * Sends the CreateOrderRequest object as is; the reply is read as CreateOrderResponse.
     */
    override fun createOrder(createOrderRequest: CreateOrderRequest, success: (CreateOrderResponse) -> Unit, fail: (String) -> Unit) {
        HttpUtils.postJson(ServerConfig.getServerUrl() + "/parrot/apis/shop/v1/create_order",
                createOrderRequest, success, fail, CreateOrderResponse::class)
    }

    override fun getUserInfo(getUserInfoRequest: GetUserInfoRequest, success: (GetUserInfoResponse) -> Unit, fail: (String) -> Unit) {
        // A String-to-String map, so sgid and deviceId must be non-null Strings to compile.
        val data = HashMap<String, String>()
        data["sgid"] = getUserInfoRequest.sgid
        data["device_id"] = getUserInfoRequest.deviceId
        getUserInfoRequest.deviceId
        // The body holds only the sgid and device_id entries set just above.
        HttpUtils.postJson(ServerConfig.getServerUrl() + "/parrot/apis/user/v1/get_user_info",
                data, success, fail, GetUserInfoResponse::class)
    }
}
