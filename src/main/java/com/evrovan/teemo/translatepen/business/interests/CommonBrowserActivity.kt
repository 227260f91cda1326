/*
 * Hosts a full-screen WebView screen whose page, layout, URL rules and message handling are
 * supplied by subclasses. onCreate sets the layout, builds and attaches the WebView, then loads
 * defaultUrl. Navigation callbacks pass each URL through shouldInterceptUrl, then send non-http
 * schemes to other apps and report http(s) changes through onUrlChanged. Native and page code talk
 * through one JavaScript name, sgBridge: callJs and callJsWithCheck call functions on it, and the
 * page posts messages back through JsBridge. Main-frame load errors swap the WebView container for
 * a default view, and vertical scrolling fades the header on membership pages.
 */
package com.evrovan.teemo.translatepen.business.interests

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.annotation.RequiresApi
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import com.evrovan.teemo.log.util.logDebugIf
import com.evrovan.teemo.log.util.setStatusBar
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.business.BaseActivity
import com.evrovan.teemo.translatepen.common.view.ScrollWebView
import kotlinx.android.synthetic.main.activity_common_browser.*

abstract class CommonBrowserActivity : BaseActivity() {

    private var context: Context? = null
    // Created in initWebView and set back to null in onDestroy. Every use goes through ?. so calls
    // made before creation or after destruction do nothing.
    protected var webView: ScrollWebView? = null
    // Despite the name, this acts as an error flag. It is set true when a main-frame load fails
    // and cleared only by the refresh button, so onPageFinished keeps an error page hidden until
    // the user refreshes.
    protected var isLoading = false

    // The webView property already generates a JVM getWebView(); renaming this method's JVM name
    // avoids a signature clash.
    @JvmName("webView")
    protected fun getWebView(): ScrollWebView? {
        return webView
    }

    // Loaded once in onCreate, and also the default argument of isMemberShipUrl.
    protected abstract val defaultUrl: String

    /**header背景零到最大透明度的临界点*/
    private var scrollThreshold = 200F

    protected fun setScrollThreshold(threshold: Float) {
        this.scrollThreshold = threshold
    }

    // params is inserted into the script as raw text, so it must already be valid JavaScript
    // argument text, such as 'ok', 1. Posting to the view queues the call on the UI thread, which
    // evaluateJavascript needs.
    protected fun callJs(method: String?, params: String = "") {
        if (method != null) {
            logDebugIf("vb", "call js window.sgBridge.$method($params)")
            webView?.post(CallJsRunnable(method, this, params))
        }
    }

    // The && guard makes the call a no-op when the page has not defined the function, instead of
    // raising a script error.
    protected fun callJsWithCheck(method: String?, params: String = "") {
        if (method != null) {
            logDebugIf("vb", "call js window.sgBridge.$method && window.sgBridge.$method($params)")
            webView?.post(CallJsCheckRunnable(method, this, params))
        }
    }

    // setContentView must run before the synthetic view accessors such as iv_header_left and
    // llBody can find their views. The WebView must be attached before loadUrl, because loadUrl
    // does nothing while webView is null.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initContext()
        setContentView(layoutId)
        setStatusBar(this, -1, "light")
        iv_header_left.setOnClickListener { onBackPressed() }
        initWebView()
        loadUrl(defaultUrl)
    }

    private fun initContext() {
        context = this
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun initWebView() {
        webView = ScrollWebView(this).apply {
            with(settings) {
                javaScriptEnabled = true
                javaScriptCanOpenWindowsAutomatically = true
                setAppCacheEnabled(true)
                // LOAD_NO_CACHE makes every load fetch from the network rather than reuse cached
                // responses.
                cacheMode = WebSettings.LOAD_NO_CACHE
                setSupportZoom(true)
                setUseWideViewPort(true)
                setDisplayZoomControls(true)
                setDefaultFontSize(12)
                layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
                setLoadWithOverviewMode(true)
                textZoom = 100
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    // On API 21 and later, this lets https pages load some http sub-resources
                    // instead of blocking all of them.
                    mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
                blockNetworkImage = false
            }
            // The page sees this object as window.sgBridge, the same name that the callJs scripts
            // target.
            addJavascriptInterface(JsBridge(), "sgBridge")
            webViewClient = object : WebViewClient() {

                @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
                override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                    logWebView("shouldOverrideUrlLoading ${request.url}")
                    if (shouldInterceptUrl(request.url.toString())) return true
                    val scheme = request.url.scheme
                    if (scheme != "http" && scheme != "https") return shouldOverrideUrlLoading(view, request.url.toString())

                    onUrlChanged(request.url.toString())

                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                        view.loadUrl(request.url.toString())
                        return true
                    }
                    return false
                }

                @SuppressLint("NewApi")
                override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                    logWebView("shouldOverrideUrlLoading $url")
                    if (shouldInterceptUrl(url)) return true

                    try {
                        if (!url.startsWith("http://") && !url.startsWith("https://")) {
                            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                            intent.addCategory(Intent.CATEGORY_BROWSABLE)
                            intent.component = null
                            intent.selector = null
                            startActivity(intent)
                            return true
                        }
                    } catch (e: Exception) {
                        return true
                    }
                    onUrlChanged(url)
                    return false
                }

                override fun onLoadResource(view: WebView?, url: String?) {
                    super.onLoadResource(view, url)
                    logWebView("onLoadResource $url")
                }

                override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                    super.onPageStarted(view, url, favicon)
                    logWebView("onPageStarted $url")
                    onPageLoadingChanged(true)
                }

                // The body is reshown only when no main-frame error was flagged. Membership or
                // target pages start with a transparent header and white theme, because the page
                // is at the top when it finishes loading.
                override fun onPageFinished(view: WebView, url: String) {
                    super.onPageFinished(view, url)
                    logWebView("onPageFinished $url")
                    onPageLoadingChanged(false)
                    if(!isLoading){
                        setContentVisible(true)
                        isLoading = false
                    }

                    if(isMemberShipUrl() || isTargetPage(url)){
                        cl_header_back.alpha = 0f
                        setHeaderTheme(false)
                    }



                }

                // This legacy error callback has no request object, so any error here hides the
                // body and shows the default view.
                override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
                    super.onReceivedError(view, errorCode, description, failingUrl)
                    logWebView("onReceivedError errorCode=$errorCode" + " failingUrl=" + failingUrl + " description=" + description)
                    isLoading = true
                    setContentVisible(false)
                }

                // On API 23 and later, only main-frame failures reach the swap below.
                override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                    super.onReceivedError(view, request, error)
                    logWebView("onReceivedError " + "url=" + request.url + " errorDescription=" + error.description + " errorCode=" + error.errorCode)
                    if (!request.isForMainFrame) {
                        // 对于其 request 不是 mainFrame 的 error，我们选择忽略
                        return
                    }
                    isLoading = true
                    setContentVisible(false)
                }
            }
        }
        llBody!!.addView(webView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        // Clearing the flag before reload lets the next onPageFinished show the body again.
        btn_refresh_network!!.setOnClickListener {
            if (webView != null) {
                isLoading = false
                webView?.reload()
            }
        }
        // scrollListener is a property initializer, so it is already built when the activity is
        // constructed, before onCreate runs this line.
        webView?.setOnScrollChangeListener(scrollListener)
    }

    // Passes the vertical offset t to updateHeaderAlpha; reaching the top forces the offset to 0.
    private val scrollListener = object: ScrollWebView.ScrollChangeListener{

        override fun onPageEnd(l: Int, t: Int, oldl: Int, oldt: Int) {
            logWebView("onPageEnd l=$l" + " t=" + t + " oldl=" + oldl + " oldt=" + oldt)
        }

        override fun onPageTop(l: Int, t: Int, oldl: Int, oldt: Int) {
            logWebView("onPageTop l=" + l + " t=" + t + " oldl=" + oldl + " oldt=" + oldt)
            updateHeaderAlpha(0f)
        }

        override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
            logWebView("onScrollChanged l=" + l + " t=" + t + " oldl=" + oldl + " oldt=" + oldt)
            updateHeaderAlpha(t.toFloat())
        }

    }

    private fun logWebView(msg:String) {
        logDebugIf("[webView]", "---[webView]--- $msg")
    }

    // Subclasses may override this. Load exceptions are logged and swallowed, and the call is a
    // no-op once webView is null.
    open protected fun loadUrl(url: String?) {
        if (webView != null) {
            try {
                webView?.loadUrl(url)
            } catch (e: Exception) {
                Log.e("loadUrl", e.toString())
            }
        }
    }

    // llBody and llDefault always get opposite visibility, so exactly one of them shows when both
    // exist.
    private fun setContentVisible(isVisible: Boolean) {
        if (llBody != null) {
            llBody!!.visibility = if (isVisible) View.VISIBLE else View.GONE
        }
        if (llDefault != null) {
            llDefault!!.visibility = if (isVisible) View.GONE else View.VISIBLE
        }
    }

    // The history list is copied before stepping back, so currentIndex - 1 is the entry being
    // returned to, and its URL goes to onUrlChanged. The body is reshown in case an error had
    // hidden it. With no history left, the activity finishes.
    override fun onBackPressed() {
        if (webView != null) {
            val backForwardList = webView?.copyBackForwardList()
            if (backForwardList != null && (webView?.canGoBackOrForward(-1) == true)) {
                setContentVisible(true)
                webView?.goBackOrForward(-1)
                val item = backForwardList.getItemAtIndex(backForwardList.currentIndex - 1)
                val url = item.url
                onUrlChanged(url)
                return
            }
        }
        finish()
    }

    private fun onPageLoadingChanged(isLoading: Boolean) {
    }

    // Receives the raw string the page passed to sgBridge.postMessage, already moved onto the UI
    // thread.
    protected abstract fun handleJsMessage(message: String)

    // Returning true consumes the URL before any scheme or load handling in both navigation
    // callbacks.
    protected abstract fun shouldInterceptUrl(requestUrl: String): Boolean

    protected abstract fun onUrlChanged(request: String)

    protected abstract fun isTargetPage(request: String): Boolean

    protected open fun handleAction(action: String) {}

    protected abstract fun onUrlAction(url: String)

    // Callers in this class pass no argument, so they test defaultUrl rather than the page
    // currently shown.
    protected abstract fun isMemberShipUrl(param:String=defaultUrl): Boolean

    protected abstract val layoutId: Int

    // This only acts on membership URLs. With scrollThreshold at 200: t=0 gives a transparent
    // header with the white theme. t=120 gives alpha 0.6, and since 120 is not above
    // 200-66.7=133.3 it stays white. t=150 gives 0.75 and the black theme. t≥200 gives an opaque
    // header with the black theme.
    private fun updateHeaderAlpha(alphaScale: Float) {
        if(!isMemberShipUrl()){
            return
        }
        if(alphaScale == 0f){
            cl_header_back.alpha = 0f
            setHeaderTheme(false)
            logWebView("alphaScale = 0")
        }else if(alphaScale < scrollThreshold) {
            val headerAlpha = alphaScale / scrollThreshold
            logWebView("alphaScale = $headerAlpha")
            cl_header_back.alpha = if(headerAlpha>1) 1f else headerAlpha
            if(scrollThreshold != 0f) {
                setHeaderTheme(alphaScale > (scrollThreshold - (scrollThreshold / 3)))
            }
        }else{
            cl_header_back.alpha = 1f
            setHeaderTheme(true)
            logWebView("alphaScale = 1")
        }
    }

    // isLight means black title and dark arrow for an opaque header; false uses white for a
    // transparent one.
    private fun setHeaderTheme(isLight: Boolean) {
        if (isLight) {
            header_tv_title.setTextColor(resources.getColor(R.color.black))
            iv_header_left.setImageResource(R.drawable.selector_arrow_left_light)
        } else {
            header_tv_title.setTextColor(resources.getColor(R.color.white))
            iv_header_left.setImageResource(R.drawable.selector_arrow_left_white)
        }
    }

    // Uses reflection to set a static sConfigCallback field in internal webkit classes to null,
    // with a different path below API 16. Any reflection failure, such as the class or field not
    // existing on the device, is swallowed.
    private fun clearWebViewCallback() {
        val sdkInt = Build.VERSION.SDK_INT
        try {
            if (sdkInt < 16) {
                val blankWebView = WebView::class.java.getDeclaredField("mWebViewCore")
                val mBrowserFrame = blankWebView.type.getDeclaredField("mBrowserFrame")
                val sConfigCallback = mBrowserFrame.type.getDeclaredField("sConfigCallback")
                sConfigCallback.isAccessible = true
                sConfigCallback.set(null, null)
            } else {
                val sConfigCallback = Class.forName("android.webkit.BrowserFrame")
                val sConfigCallbackField = sConfigCallback?.getDeclaredField("sConfigCallback")
                if (sConfigCallbackField != null) {
                    sConfigCallbackField.isAccessible = true
                    sConfigCallbackField.set(null, null)
                }
            }
        } catch (e: Exception) {
        }

    }

    // The view is removed from its parent before stopLoading and destroy. Nulling webView
    // afterwards turns later callJs, loadUrl and back calls into no-ops.
    override fun onDestroy() {
        super.onDestroy()
        webView?.let {
            if (llBody != null) {
                llBody!!.removeView(it)
            }
            it.stopLoading()
            it.visibility = View.GONE
            it.removeAllViews()
            it.destroy()
            webView = null
            clearWebViewCallback()
        }
    }

    // This reads activity.webView when it runs, not when posted, so it sees null if the activity
    // was destroyed in between.
    private class CallJsRunnable(private val method: String, private val activity: CommonBrowserActivity, private val params: String) : Runnable {
        override fun run() {
            activity.webView?.evaluateJavascript("window.sgBridge.$method($params)", null)
        }
    }

    private class CallJsCheckRunnable(private val method: String, private val activity: CommonBrowserActivity, private val params: String) : Runnable {
        override fun run() {
            activity.webView?.evaluateJavascript("window.sgBridge.$method && window.sgBridge.$method($params)", null)
        }
    }

    // Methods marked @JavascriptInterface are called on a WebView background thread, so
    // postMessage re-posts to the view's UI queue before calling handleJsMessage.
    private inner class JsBridge {

        @JavascriptInterface
        fun postMessage(message: String) {
            val webView = getWebView()
            webView?.post(object : Runnable {
                override fun run() {
                    handleJsMessage(message)
                }
            })
        }

    }
}
