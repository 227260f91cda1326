/*
 * Holds the payment module's process-wide state and acts as its entry point. init stores the
 * application, an enabled flag, the pay channels and the service collaborators, and every getter
 * or launcher after it throws IllegalStateException until init has run. The order and asset
 * services passed to init are wrapped. Each wrapped request first waits for the current payment
 * user, copies its sgId and deviceId into the request, and only then calls the real service; a
 * missing user instead calls fail with an empty message. User-load results are re-posted to the
 * main looper, so wrapped service calls start on the main thread. Tag events fan out to registered
 * listeners, and the entitlement helpers work purely on the asset lists they are given.
 */
package com.evrovan.teemo.translatepen.business.pay

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.business.shorthand.viewmodel.ShorthandDetailViewModel
import java.lang.ref.WeakReference
import okhttp3.Response

object PayApi {

    /**
     * Receives checkAssetResponse's verdict for each asset response fetched with a valid request.
     * postValue lets the update be made from any thread.
     */
    private val assetValidLiveData = android.arch.lifecycle.MutableLiveData<Boolean>()
    /**
     * Set by init and read by every guarded accessor; nothing here sets it back to false.
     */
    private var initialized = false
    private var enabled = false
    /**
     * Holds the main-thread-posting wrapper built in init, not the registrar passed in.
     */
    private lateinit var userInfoLoader: UserListenerRegistrar
    private lateinit var app: Application
    @Volatile
    private var assetResponse: GetAssetResponse? = null
    @Volatile
    private var userInfoResponse: GetUserInfoResponse? = null
    /**
     * Replaced as a whole on each init. getPayChannels hands out copies, so outside code cannot
     * change this list.
     */
    private val payChannelList = arrayListOf<PayChannel>()
    private lateinit var prePayProcessor: TranslateTaskListener
    private lateinit var recordBrowser: PayLauncher
    /**
     * Wrapped in init so that every order call first fills in the user's sgId and deviceId.
     */
    private lateinit var transApi: TransOrderApi
    private lateinit var interestsApi: PayService
    /**
     * Main-looper handler that UserListenerRegistrarWrapper uses to deliver user-load results on
     * the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val callbacks = arrayListOf<TagUpdateListener>()

    /**
     * May be called again: it replaces the channel list and collaborators and drops both cached
     * responses, so data from an earlier setup is not reused.
     */
    fun init(app: Application,
             enabled: Boolean,
             userInfoLoader: UserListenerRegistrar,
             prePayProcessor: TranslateTaskListener,
             recordBrowser: PayLauncher,
             transApi: TransOrderApi,
             interestsApi: PayService,
             payTools: List<PayChannel>) {
        payChannelList.clear()
        payChannelList.addAll(payTools)
        this.app = app
        this.enabled = enabled
        this.userInfoLoader = UserListenerRegistrarWrapper(userInfoLoader)
        this.prePayProcessor = prePayProcessor
        this.recordBrowser = recordBrowser
        this.transApi = TransOrderApiWrapper(transApi)
        this.interestsApi = PayServiceWrapper(interestsApi)
        assetResponse = null
        userInfoResponse = null
        initialized = true
    }

    /**
     * Does not throw before init, so callers can check it before using the guarded accessors.
     */
    fun isInitialized() = initialized

    /** Orders are paid through the registered SDK channels (Alipay, WeChat) when there are any. */
    fun isDomestic() = payChannelList.isNotEmpty()

    fun addCallback(callback: TagUpdateListener) {
        // Duplicates are found by equals, so a listener added twice is still notified once per
        // event.
        if (callbacks.contains(callback)) return
        callbacks.add(callback)
    }

    fun notifyTagsRemoved(orderId: String, records: List<String>) {
        // Iterates over a copy, so a listener that registers another callback while being notified
        // does not cause a ConcurrentModificationException.
        ArrayList(callbacks).forEach { it.onTagsRemoved(orderId, records) }
    }

    fun notifyTagsAdded(orderId: String, records: List<String>) {
        ArrayList(callbacks).forEach { it.onTagsAdded(orderId, records) }
    }

    fun notifyTagSelected(orderId: String) {
        ArrayList(callbacks).forEach { it.onTagSelected(orderId) }
    }

    fun isEnabled(): Boolean {
        // Each accessor below repeats this guard, so use before init fails with a clear
        // IllegalStateException instead of a lateinit property error.
        if (!initialized) {
            throw IllegalStateException("PaymentManager not initialized.")
        }
        return enabled
    }

    fun getUserListenerRegistrar(): UserListenerRegistrar {
        if (!initialized) {
            throw IllegalStateException("PaymentManager not initialized.")
        }
        return this.userInfoLoader
    }

    fun getContext(): Context {
        if (!initialized) {
            throw IllegalStateException("PaymentManager not initialized.")
        }
        return app
    }

    fun getPayChannels(): List<PayChannel> {
        if (!initialized) {
            throw IllegalStateException("PaymentManager not initialized.")
        }
        // Returns a copy, so callers cannot add or remove channels.
        return ArrayList(payChannelList)
    }

    fun getTranslateTaskListener(): TranslateTaskListener {
        if (!initialized) {
            throw IllegalStateException("PaymentManager not initialized.")
        }
        return prePayProcessor
    }

    fun getPayLauncher(): PayLauncher {
        if (!initialized) {
            throw IllegalStateException("PaymentManager not initialized.")
        }
        return recordBrowser
    }

    fun getTransOrderApi(): TransOrderApi {
        if (!initialized) {
            throw IllegalStateException("PaymentManager not initialized.")
        }
        return transApi
    }

    fun getPayService(): PayService {
        if (!initialized) {
            throw IllegalStateException("PaymentManager not initialized.")
        }
        return interestsApi
    }

    fun openOrderConfirm(activity: Activity, items: ArrayList<SimpleRecord>) {
        if (!initialized) {
            throw IllegalStateException("PaymentManager not initialized.")
        }
        OrderConfirmActivity.start(activity, items)
    }

    /**
     * Opens the payment screen only when the server reports SUCCESS, the order state is
     * TOS_WAIT_PAY and the activity still exists; success runs after the screen is started. Every
     * other outcome calls fail. An order in another state, or one whose activity is gone, passes
     * the order with an empty message. A non-SUCCESS status or a failed request passes null with
     * the localized load-failure text.
     */
    fun fetchTransOrder(activity: Activity, orderId: String, success: () -> Unit, fail: (TransOrder?, String) -> Unit) {
        if (!initialized) {
            throw IllegalStateException("PaymentManager not initialized.")
        }
        // The weak reference keeps the pending request from holding the activity. If the activity
        // is collected before the reply arrives, the order goes to fail.
        val activityRef = WeakReference(activity)
        // Goes through the wrapped API, so the request gets its user fields before it is sent.
        getTransOrderApi().getTransOrderById(GetTransOrderByIdRequest(orderId), { response ->
            if (response.status.code == "SUCCESS") {
                val orderInfo = SimpleOrderInfo(response.order, response.status)
                val ref = activityRef.get()
                if (orderInfo.orderState == "TOS_WAIT_PAY" && ref != null) {
                    OrderPayActivity.OrderPayLauncher.start(ref, orderInfo)
                    success.invoke()
                } else {
                    fail.invoke(response.order, "")
                }
            } else {
                fail.invoke(null, App.app!!.getString(R.string.loading_trans_order_fail))
            }
        }, { fail.invoke(null, App.app!!.getString(R.string.loading_trans_order_fail)) })
    }

    /**
     * Registers a listener on the wrapped registrar, so the outcome arrives on the main thread.
     * With a user, it copies sgId and deviceId into the request before onSuccess, so the delegate
     * sees a filled request. With null, it calls onFailure and leaves the request unchanged.
     */
    private fun ensureUserInfo(request: BaseUserRequest, onSuccess: () -> Unit, onFailure: () -> Unit) {
        userInfoLoader.addUserLoadListener(object : UserLoadListener {
            override fun onUserLoaded(paymentUser: PaymentUser?) {
                if (paymentUser == null) {
                    onFailure.invoke()
                } else {
                    request.sgid = paymentUser.sgId
                    request.deviceId = paymentUser.deviceId
                    onSuccess.invoke()
                }
            }
        })
    }

    /**
     * True only when the status code is SUCCESS and at least one asset passes hasTransferRight.
     */
    fun checkAssetResponse(assets: GetAssetResponse): Boolean {
        if (assets.status.code != "SUCCESS") return false
        if (!hasTransferRight(assets.assets)) return false
        return true
    }

    /**
     * Returns at the first asset that has either transfer goods type, the AST_DEVICE_GIVE source
     * and a sourceInfo with the required prefix; an empty list gives false.
     */
    fun hasTransferRight(assets: List<AssetInfo>): Boolean {
        assets.forEach {
            if ((it.goodsType == "GT_TRANSFERCARD_2019C1" || it.goodsType == "GT_TRANSFER_RIGHTS")
                    && it.sourceType == "AST_DEVICE_GIVE"
                    && it.sourceInfo.startsWith("SOGOU"))
                return true
        }
        return false
    }

    /**
     * Maps the assets of one goods type to a SmartPlayInterestsState status value. Paid assets,
     * meaning any source except AST_TRIAL, count as current only when the server time lies
     * strictly inside their range. The trial counts as current when the time lies inside its
     * range, both ends included.
     */
    fun resolveInterestsStatus(assets: List<AssetInfo>, serverTime: String, goodsType: String): Int {
        // The server time and every asset bound go through the same parser, so each comparison is
        // between values of the same kind.
        val currentTime = PayErrorMessages.parseLiteralTime(serverTime)
        // the result of this check is not used
        assets.any { it.goodsType == "GT_VIP" }
        //            这个用来判断是否曾经拥有过vip
        var everHad = assets.any { it.goodsType == goodsType && it.sourceType != "AST_TRIAL" }
        //            这个用来判断当时是否已经过期
        var isExpired = !assets.any {
            it.goodsType == goodsType
                    && it.sourceType != "AST_TRIAL"
                    && currentTime > PayErrorMessages.parseLiteralTime(it.expireFrom)
                    && currentTime < PayErrorMessages.parseLiteralTime(it.expireTo)
        }
        //              判断现在试用权益是否过期
        val trial = assets.firstOrNull { it.goodsType == goodsType && it.sourceType == "AST_TRIAL" }
        // Only the first trial asset in list order is checked, and a missing trial counts as
        // expired.
        val trialExpired: Boolean
        if (trial == null) {
            trialExpired = true
        } else {
            val expireFrom = PayErrorMessages.parseLiteralTime(trial.expireFrom)
            val expireTo = PayErrorMessages.parseLiteralTime(trial.expireTo)
            trialExpired = !(expireFrom <= currentTime && expireTo >= currentTime)
        }
        // A user whose paid asset has lapsed gets VIP_DUE, whether or not a trial was ever had.
        if (isExpired && trialExpired) {
            // Example: no assets gives everHad false, isExpired true and trial null, so
            // TRIAL_VIP_CAN_APPLY. A lapsed paid asset and a lapsed trial give VIP_DUE, because
            // everHad is tested first. A lapsed trial alone gives TRIAL_VIP_DUE.
            return when {
                everHad -> {
                    ShorthandDetailViewModel.SmartPlayInterestsState.VIP_DUE.status
                }
                trial == null -> ShorthandDetailViewModel.SmartPlayInterestsState.TRIAL_VIP_CAN_APPLY.status
                else -> ShorthandDetailViewModel.SmartPlayInterestsState.TRIAL_VIP_DUE.status
            }
        } else if (isExpired) {
            // Reached when no paid asset is current but the trial is, whether or not a paid asset
            // existed before. For example, a lapsed paid asset plus a trial covering now gives
            // TRIAL_VIP_NORMAL.
            return ShorthandDetailViewModel.SmartPlayInterestsState.TRIAL_VIP_NORMAL.status
        } else {
            // Any current paid asset gives VIP_NORMAL, whatever the trial's state.
            return ShorthandDetailViewModel.SmartPlayInterestsState.VIP_NORMAL.status
        }
    }

    /**
     * Delegating PayService that makes every call wait for user info first. When no user is
     * available, each call fails with an empty message and the real service is not called.
     */
    private class PayServiceWrapper(val interestsApiInternal: PayService) : PayService {
        override fun trialFunc(trialFuncRequest: TrialFuncRequest,
                               success: (TrialFuncResponse) -> Unit,
                               fail: (String) -> Unit) {
            ensureUserInfo(trialFuncRequest, { interestsApiInternal.trialFunc(trialFuncRequest, success, fail) }, { fail.invoke("") })
        }

        override fun getUserInfo(getUserInfoRequest: GetUserInfoRequest,
                                 success: (GetUserInfoResponse) -> Unit,
                                 fail: (String) -> Unit) {
            ensureUserInfo(getUserInfoRequest, {
                // Stores the response before passing it on, so the cache is set by the time the
                // caller sees it.
                interestsApiInternal.getUserInfo(getUserInfoRequest, { userInfoResponse = it;success.invoke(it) }, { errorMsg -> fail.invoke(errorMsg) })
            }, { fail.invoke("") })
        }

        override fun getAsset(getAssetRequest: GetAssetRequest,
                              success: (GetAssetResponse) -> Unit,
                              fail: (String) -> Unit) {
            ensureUserInfo(getAssetRequest, {
                interestsApiInternal.getAsset(getAssetRequest, { response ->
                    if (getAssetRequest.valid) {
                        assetResponse = response
                        assetValidLiveData.postValue(checkAssetResponse(response))
                    }
                    success.invoke(response)
                }, { errorMsg -> fail.invoke(errorMsg) })
            }, { fail.invoke("") })
        }

        override fun createOrder(createOrderRequest: CreateOrderRequest,
                                 success: (CreateOrderResponse) -> Unit,
                                 fail: (String) -> Unit) {
            ensureUserInfo(createOrderRequest, { interestsApiInternal.createOrder(createOrderRequest, success, fail) }, { fail.invoke("") })
        }

        override fun getOrder(getOrderRequest: GetOrderRequest,
                              success: (GetOrderResponse) -> Unit,
                              fail: (String) -> Unit) {
            ensureUserInfo(getOrderRequest, { interestsApiInternal.getOrder(getOrderRequest, success, fail) }, { fail.invoke("") })
        }
    }

    /**
     * Applies the same user-info gating to the order service, except for requestConfig.
     */
    private class TransOrderApiWrapper(val transApiInternal: TransOrderApi) : TransOrderApi {
        override fun createTransOrder(createOrderRequest: CreateTransOrderRequest,
                                      success: (CreateTransOrderResponse) -> Unit,
                                      fail: (String) -> Unit) {
            ensureUserInfo(createOrderRequest, { transApiInternal.createTransOrder(createOrderRequest, success, fail) }, { fail("") })
        }

        override fun confirmTransOrder(confirmTransOrderRequest: ConfirmTransOrderRequest,
                                       success: (ConfirmTransOrderResponse) -> Unit,
                                       fail: (String) -> Unit) {
            ensureUserInfo(confirmTransOrderRequest, { transApiInternal.confirmTransOrder(confirmTransOrderRequest, success, fail) }, { fail("") })
        }

        override fun getTransOrderById(getTransOrderByIdRequest: GetTransOrderByIdRequest,
                                       success: (GetTransOrderByIdResponse) -> Unit,
                                       fail: (String) -> Unit) {
            ensureUserInfo(getTransOrderByIdRequest, { transApiInternal.getTransOrderById(getTransOrderByIdRequest, success, fail) }, { fail("") })
        }

        override fun deleteTransOrder(deleteTransOrderRequest: DeleteTransOrderRequest,
                                      success: (DeleteTransOrderResponse) -> Unit,
                                      fail: (String) -> Unit) {
            ensureUserInfo(deleteTransOrderRequest, { transApiInternal.deleteTransOrder(deleteTransOrderRequest, success, fail) }, { fail("") })
        }

        override fun closeTransOrder(closeTransferOrderRequest: CloseTransferOrderRequest,
                                     success: (CloseTransferOrderResponse) -> Unit,
                                     fail: (String) -> Unit) {
            ensureUserInfo(closeTransferOrderRequest, { transApiInternal.closeTransOrder(closeTransferOrderRequest, success, fail) }, { fail("") })
        }

        /**
         * Synchronous and not gated. It delegates directly and returns the delegate's Response,
         * which may be null.
         */
        override fun requestConfig(versionName: String): Response? {
            return transApiInternal.requestConfig(versionName)
        }
    }

    /**
     * Forwards registrations to the real registrar and re-posts each result to the main looper.
     * Listener code therefore runs on the main thread, in a later message even when the load
     * finished on that thread.
     */
    private class UserListenerRegistrarWrapper(private val userInfoLoaderInternal: UserListenerRegistrar) : UserListenerRegistrar {
        override fun addUserLoadListener(uerInfoLoadCallback: UserLoadListener) {
            userInfoLoaderInternal.addUserLoadListener(object : UserLoadListener {
                override fun onUserLoaded(paymentUser: PaymentUser?) {
                    handler.post({uerInfoLoadCallback.onUserLoaded(paymentUser)})
                }
            })
        }
    }
}
