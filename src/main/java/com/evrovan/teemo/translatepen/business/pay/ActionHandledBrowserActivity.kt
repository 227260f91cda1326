/*
 * Hosts a web page in an activity and turns JSON messages from the page's JavaScript into native
 * actions: opening the cashier, opening another page, changing the header, or requesting a trans
 * order. The companion launchers wait for a PaymentUser from PayApi's listener registrar and then
 * put the title, path or URL, sgId and deviceId into the intent; defaultUrl later rebuilds the
 * page address from those extras. Trans order requests go through ActionHandledViewModel, whose
 * LiveData drives a loading dialog and then opens the order pay or detail screen. A page with
 * sg_animation=header_gradient, or a membership path, is a full-screen target: it gets its own
 * layout and an sg-screen header, and moving between target and normal pages opens a new instance
 * instead of navigating in place.
 */
package com.evrovan.teemo.translatepen.business.pay

import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.google.gson.Gson
import com.evrovan.teemo.log.util.*
import com.evrovan.teemo.selectabletextview.TextLayoutUtils
import com.evrovan.teemo.translatepen.APP_ID
import com.evrovan.teemo.translatepen.BASE_PAGE
import com.evrovan.teemo.translatepen.Page
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.Tag
import com.evrovan.teemo.translatepen.business.interests.CommonBrowserActivity
import com.evrovan.teemo.translatepen.business.state.LoadStateWithData
import com.evrovan.teemo.translatepen.pingback.PingbackManager
import com.evrovan.teemo.translatepen.pingback.PingbackTask
import com.evrovan.teemo.translatepen.util.StringUtils
import com.evrovan.teemo.translatepen.util.ToastUtil
import okhttp3.HttpUrl
import org.json.JSONObject
import java.lang.ref.WeakReference
import java.net.URLDecoder

open class ActionHandledBrowserActivity : CommonBrowserActivity() {

    companion object {

        /**
         * Starts the page only after a payment user loads. The activity is held weakly, so a
         * callback that arrives after the caller is gone does nothing.
         */
        fun launch(activity: Activity, title: String, path: String) {
            val activityRef = WeakReference(activity)
            loadPaymentUser(
                    { paymentUser ->
                        activityRef.get()?.let {
                            it.startActivity(buildIntent(it, title, path, paymentUser.sgId, paymentUser.deviceId))
                        }
                    },
                    {
                    }
            )
        }

        /**
         * Same as launch, but started for a result. finishAfterBuyGoodsSuccess travels in the
         * intent so onActivityResult can end this page with RESULT_OK after a successful purchase.
         */
        fun launchForResult(activity: Activity, title: String, path: String, requestCode: Int, finishAfterBuyGoodsSuccess: Boolean) {
            val activityRef = WeakReference(activity)
            loadPaymentUser(
                    { paymentUser ->
                        activityRef.get()?.let {
                            it.startActivityForResult(buildIntent(it, title, path, paymentUser.sgId, paymentUser.deviceId, finishAfterBuyGoodsSuccess), requestCode)
                        }
                    },
                    {
                    }
            )
        }

        /**
         * Opens a complete URL. The path is left empty, and defaultUrl returns the url extra
         * unchanged.
         */
        fun launchWithUrl(activity: Activity, title: String, url: String) {
            val activityRef = WeakReference(activity)
            loadPaymentUser(
                    { paymentUser ->
                        activityRef.get()?.let {
                            it.startActivity(buildIntent(it, title, "", paymentUser.sgId, paymentUser.deviceId, url = url))
                        }
                    },
                    {
                    }
            )
        }

        /**
         * Registers a listener: a non-null user is passed to onLoaded, and a null one calls
         * onFailed.
         */
        private fun loadPaymentUser(onLoaded: (PaymentUser) -> Unit, onFailed: () -> Unit) {
            PayApi.getUserListenerRegistrar().addUserLoadListener(object : UserLoadListener {
                override fun onUserLoaded(user: PaymentUser?) {
                    user?.let {
                        onLoaded(it)
                    } ?: onFailed()
                }
            })
        }

        /**
         * The pingback for the trans-card recharge path is sent while the intent is built, so it
         * fires after the user has loaded but before the activity starts.
         */
        private fun buildIntent(activity: Activity, title: String, path: String, sgId: String, deviceId: String, finishAfterBuyGoodsSuccess: Boolean = false, url: String = ""): Intent {
            val intent = Intent(activity, ActionHandledBrowserActivity::class.java)
            intent.putExtra("intent_key_title", title)
            intent.putExtra("intent_key_url", url)
            intent.putExtra("intent_key_path", path)
            intent.putExtra("intent_key_sg_id", sgId)
            intent.putExtra("intent_key_device_id", deviceId)
            intent.putExtra("intent_key_finish_after_buy_goods_success", finishAfterBuyGoodsSuccess)
            if (path == "/record_app/recharge_trans_card") {
                PingbackManager.getInstance(activity).pingPage(Page.ChargePage,Tag.M_SCKGMYMZX)
            }
            return intent
        }
    }

    /**
     * Resolved lazily on first use. The nullable type lets the ?. calls below do nothing when the
     * current layout has no such view.
     */
    private var titleView: Lazy<TextView?> = viewById(R.id.header_tv_title)

    private var rightButtonView: Lazy<TextView?> = viewById(R.id.iv_header_right)

    private var loadingDialog: MaterialDialog? = null

    /**
     * These getters read the extras written by buildIntent again on every access.
     */
    private val sgId: String
        get() = intent.getStringExtra("intent_key_sg_id")

    private val deviceId: String
        get() = intent.getStringExtra("intent_key_device_id")

    private val intentTitle: String
        get() = intent.getStringExtra("intent_key_title")

    private val intentPath: String
        get() = intent.getStringExtra("intent_key_path")

    private val finishAfterBuyGoodsSuccess: Boolean
        get() = intent.getBooleanExtra("intent_key_finish_after_buy_goods_success", false)

    private lateinit var viewModel: ActionHandledViewModel

    /**
     * On loading, it shows the dialog. Any other state dismisses the dialog first. An unloaded
     * state then stops, and an error or a status code other than SUCCESS shows a toast. Only the
     * two action names below open a screen; any other action does nothing.
     */
    private val orderStateObserver = Observer<LoadStateWithData<ActionHandledViewModel.OrderActionState>> {
        if (it!!.loading) {
            showLoadingDialog(getString(R.string.loading_trans_order))
            return@Observer
        }
        dismissLoadingDialog()
        if (!it.loaded) {
            return@Observer
        }
        if (it.hasError) {
            ToastUtil.showLong(this, getString(R.string.loading_trans_order_fail))
            return@Observer
        }

        val result = it.value!!
        if (result.response.status.code != "SUCCESS") {
            ToastUtil.showLong(this, getString(R.string.loading_trans_order_fail))
            return@Observer
        }

        val transOrderInfo = SimpleOrderInfo(result.response.order, result.response.status)
        when (result.action) {
            "forwardTransOrderConfirm" -> OrderPayActivity.start(this, transOrderInfo, true)
            "forwardTransOrderDetail" -> OrderDetailActivity.start(this, transOrderInfo)
        }
    }

    private val gson = Gson()

    override val layoutId: Int get() {
        // This must agree with shouldInterceptUrl, which also classifies pages by defaultUrl.
        // Otherwise a full-screen page could be left in the normal layout, or the reverse.
        if (!isLoading && !isTargetPage(defaultUrl)){
            // The normal layout is used only when not loading and the start URL is neither a
            // gradient-header page nor a membership page.
            return R.layout.activity_common_browser
        }else{
            return R.layout.activity_full_screen_webview
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // ViewModelProviders keeps the same view model across configuration changes. Observing
        // with this activity as owner stops updates once it is destroyed.
        viewModel = ViewModelProviders.of(this).get(ActionHandledViewModel::class.java)
        viewModel.orderStateLiveData.observe(this, orderStateObserver)
        setHeaderTitle(intentTitle)
        setHeaderRightButton("")
    }

    override fun onResume() {
        super.onResume()
        // Paired with onWebviewHide in onPause, so the page is told about every change in
        // visibility.
        callJsWithCheck("onWebviewShow")
    }

    override fun onPause() {
        super.onPause()
        callJsWithCheck("onWebviewHide")
    }

    private fun setHeaderTitle(title: String) {
        titleView.value?.text = title
    }

    /**
     * Empty text makes the button INVISIBLE, which keeps its space in the header. The click
     * listener is set again on every call.
     */
    private fun setHeaderRightButton(text: String) {
        logDebugIf("vb", "setRightBtn $text")
        rightButtonView.value?.let {
            it.setOnClickListener { onHeaderRightButtonClick() }
            it.text = text
            it.logDebugIf("vb", "setRightBtn 1 $text")
            it.visibility = if (TextUtils.isEmpty(text)) View.INVISIBLE else View.VISIBLE
        }
    }

    /**
     * The message is parsed twice: once here for the action, then again by parseAction into a
     * typed payload. Malformed JSON, a missing action and unknown actions all return silently.
     * Every handled action that has a callback answers it with a BaseResponse, except getPayload,
     * which answers with device info. closeWebview answers nothing.
     */
    override fun handleJsMessage(message: String) {
        logDebugIf("vb", "handleMessage $message thread${Thread.currentThread().name}")
        val action = try {
            JSONObject(message).getString("action")
        } catch (e: Throwable) {
            null
        }
        if (TextUtils.isEmpty(action)) {
            return
        }
        when (action) {
            "forwardCashier" -> {
                parseAction(message, ProductCallbackInfo::class.java)?.let {
                    // 1201 is checked again in onActivityResult
                    PayActivity.start(this, it.product!!, 1201)
                    // The callback is answered right after PayActivity starts, not when payment
                    // finishes.
                    callJs(it.callback, gson.toJson(BaseResponse()))
                }
            }
            "forward" -> {
                parseAction(message, WebPageInfo::class.java)?.let {
                    // Opens a new instance of this activity. It loads the payment user again
                    // first, so the new page appears asynchronously.
                    launchWithUrl(this, it.title ?: "", it.url ?: "")
                    callJs(it.callback, gson.toJson(BaseResponse()))
                }
            }
            "setHeaderRightButton" -> {
                parseAction(message, TextAction::class.java)?.let {
                    setHeaderRightButton(it.text ?: "")
                    callJs(it.callback, gson.toJson(BaseResponse()))
                }
            }
            "closeWebview" -> {
                finish()
            }
            "getPayload" -> {
                parseAction(message, CallbackInfo::class.java)?.let {
                    val pingbackPayload = PingbackTask()
                    // A fresh PingbackTask is filled with device info and sent back wrapped in
                    // PingbackPayload.
                    PingbackManager.fillDeviceInfo(this, pingbackPayload)
                    callJs(it.callback, gson.toJson(PingbackPayload(pingbackPayload)))
                }
            }

            "forwardTransOrderConfirm" -> {
                parseAction(message, OrderConfirmPayload::class.java)?.let {
                    // Missing params become an empty string. The outcome arrives later through
                    // orderStateObserver, not in this callback.
                    viewModel.requestTransOrderAction(it.params ?: "", action ?: "")
                    callJs(it.callback, gson.toJson(BaseResponse()))
                }
            }

            "forwardTransOrderDetail" -> {
                parseAction(message, OrderDetailPayload::class.java)?.let {
                    viewModel.requestTransOrderAction(it.params ?: "", action ?: "")
                    callJs(it.callback, gson.toJson(BaseResponse()))
                }
            }
        }
    }

    private fun onHeaderRightButtonClick() {
        callJs("onHeaderRightButtonClick")
    }

    /**
     * Any parse failure is printed and returns null. The caller's let block is then skipped, so
     * the page's callback is never called.
     */
    private fun <T> parseAction(json: String, clazz: Class<T>): T? {
        return try {
            gson.fromJson(json, clazz)
        } catch (e: Throwable) {
            e.printStackTrace()
            null
        }
    }

    private fun showLoadingDialog(message: String) {
        // An existing dialog is reused, and only its message changes.
        if (loadingDialog == null) {
            loadingDialog = getLoadingDialog(this,message)
        }
        loadingDialog?.apply {
            // Not cancelable, so the user cannot dismiss it while the order request runs.
            setCancelable(false)
            setContent(message)
            show()
        }
    }

    private fun dismissLoadingDialog() {
        loadingDialog?.dismiss()
        // Clearing the field makes the next showLoadingDialog build a new dialog.
        loadingDialog = null
    }

    /**
     * A non-empty url extra wins. Otherwise BASE_PAGE plus the path gets platform, identity and
     * title query parameters, which HttpUrl encodes. HttpUrl.parse returns null for anything that
     * is not http or https, so BASE_PAGE + path must form such a URL.
     */
    override val defaultUrl: String get() {
        val url = intent.getStringExtra("intent_key_url")
        if (!url.isNullOrEmpty()) {
            return url
        }
        return HttpUrl.parse(BASE_PAGE + intentPath)!!
                .newBuilder()
                .addQueryParameter("app_version", "3.9.1")
                .addQueryParameter("app_id", APP_ID)
                .addQueryParameter("supported_server_version", "1.14.1")
                .addQueryParameter("platform", "ANDROID")
                .addQueryParameter("sg_title", intentTitle)
                .addQueryParameter("sgid", sgId)
                .addQueryParameter("device_id", deviceId)
                .build().toString()
    }

    override fun onUrlChanged(newUrl: String) {
        logDebugIf("vb", "onLocationChanged $newUrl")
        // The title changes only when the new URL has a non-empty sg_title.
        val title = HttpUrl.parse(newUrl)?.queryParameter("sg_title")
        if (!TextUtils.isEmpty(title)) {
            setHeaderTitle(title ?: "")
        }
        // The right button is reset on every URL change, so each page must set it again.
        setHeaderRightButton("")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The page closes only when it was launched with the flag, and the purchase started with
        // request code 1201 returned RESULT_OK. All other results are ignored.
        if(requestCode==1201 && resultCode== Activity.RESULT_OK && finishAfterBuyGoodsSuccess){
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    override fun loadUrl(url: String?) {
        // With no WebView, nothing is loaded.
        if (webView != null) {
            var dealUrl = url
            var map: MutableMap<String, String> = HashMap()
            try {
                if(isLoading || isTargetPage(dealUrl ?: "")){
                    // full screen pages get the screen size in the "sg-screen" header
                    var scale = getScaledDensity(this);
                    map["sg-screen"] = "width=" + (getScreenWidth(this) / scale).toInt() + ";height=" + (getScreenHeight(this) / scale).toInt() + ";scale=" + scale.toInt() + ";barheight=" + TextLayoutUtils.dipToPx(this, 84f) / scale
                    webView!!.loadUrl(dealUrl,map)
                    return
                }
                webView!!.loadUrl(dealUrl)
            } catch (e: Exception) {
                // Load errors are only logged; the page stays as it was.
                Log.e("loadUrl", e.toString());
            }
        }
    }
    override fun isMemberShipUrl(url:String):Boolean {
        return url.contains("/record_app/recharge_vip")
    }
    override fun isTargetPage(url:String):Boolean {
        // The value read is sg_animation, not a path. Calling equals on a null value returns
        // false, so a URL without it is a target only when it is a membership URL.
        var path = HttpUrl.parse(url)?.queryParameter("sg_animation")
        return path.equals("header_gradient") || isMemberShipUrl(url)
    }
    override fun onUrlAction(url:String) {
        val title = HttpUrl.parse(url)?.queryParameter("sg_title")
        // A URL without sg_title opens with an empty header title.
        launchWithUrl(this,title ?: "",url)
    }
    override fun shouldInterceptUrl(url: String): Boolean {
        var isTarget = isTargetPage(url)
        if (isTarget) {
                var offset = HttpUrl.parse(url)?.queryParameter("sg_offset")
                if (!offset.isNullOrEmpty()) {
                    // For example, sg_offset=100 with a scaled density of 3 gives 300 minus 84dp
                    // in pixels. An offset that is not a number throws NumberFormatException.
                    setScrollThreshold(offset.toFloat() * getScaledDensity(this) - TextLayoutUtils.dipToPx(this, 84f))
                }
        }
        // open a new page when switching between normal and full screen pages
        if (isTarget) {
            // Returning true stops this WebView from loading the URL. It loads in place only when
            // the URL and defaultUrl are the same kind, both target or both normal.
            if (!isTargetPage(defaultUrl)) {
                onUrlAction(url)
                return true
            } else {
                return false
            }
        } else {
            if (isTargetPage(defaultUrl)) {
                onUrlAction(url)
                return true
            } else {
                return false
            }
        }
    }
}
