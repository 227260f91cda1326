/*
 * Shows a web page inside a WebView screen. A caller builds the launch intent with createIntent,
 * and onCreate adds a language query parameter based on the current locale before loading the
 * page. The back button steps through the WebView's page history before it closes the screen. The
 * two nested clients only log or pass through to the default WebView behaviour.
 */
package com.evrovan.teemo.translatepen.business.home.view

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.evrovan.teemo.log.util.logDebug
import com.evrovan.teemo.log.util.logError
import com.evrovan.teemo.log.util.setStatusBar
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.business.BaseActivity
import com.evrovan.teemo.translatepen.util.LocaleUtil
import kotlinx.android.synthetic.main.layout_help.*
import java.util.Locale

class OtgSupportModelActivity : BaseActivity() {

    companion object OtgSupportCompanion {
        /**
         * The URL is stored under the "url" extra, which onCreate reads back with the same key, so
         * the two must stay in step.
         */
        fun createIntent(context: Context, url: String): Intent {
            val intent = Intent(context, OtgSupportModelActivity::class.java)
            intent.putExtra("url", url)
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_help)
        setStatusBar(this, Color.WHITE, "light")
        iv_header_left.setOnClickListener {
            onBackPressed()
        }
        iv_header_left.setImageResource(R.drawable.selector_btn_close)

        header_tv_title.setText(getString(R.string.my_otg_support_model))
        var urlfrom = intent.getStringExtra("url")
        if (urlfrom.contains("?")) {
            urlfrom += (if (LocaleUtil.currentLocale() == Locale.CHINA) "&language=zh-CN" else "&language=en")
        } else {
            urlfrom += (if (LocaleUtil.currentLocale() == Locale.CHINA) "?language=zh-CN" else "?language=en")
        }
        logError(this, "urlfrom = $urlfrom")
        val webSettings = web_content.settings
        //设置WebView属性，能够执行Javascript脚本
        webSettings.javaScriptEnabled = true
        webSettings.useWideViewPort = true
        webSettings.loadWithOverviewMode = true
        webSettings.setSupportZoom(true)
        webSettings.displayZoomControls = false//设置是否显示缩放控制器
        // With this mode, an HTTPS page never loads HTTP sub-resources.
        webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW

        web_content.webViewClient = OtgWebViewClient()
        web_content.webChromeClient = OtgWebChromeClient()
        web_content.loadUrl(urlfrom)
    }

    /**
     * Back first walks the WebView's own history, and it only finishes the activity once there is
     * no earlier page to return to.
     */
    override fun onBackPressed() {
        logDebug(this, "onBackPressed ${web_content.canGoBack()}")
        if (web_content.canGoBack()) {
            web_content.goBack()
        } else {
            super.onBackPressed()
        }
    }

    class OtgWebViewClient : WebViewClient() {
        /**
         * Returns the default decision unchanged, so the WebView keeps handling every link itself;
         * the override only logs.
         */
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            logDebug(this, "shouldOverrideUrlLoading url=" + url)
            return super.shouldOverrideUrlLoading(view, url)
        }
    }

    class OtgWebChromeClient : WebChromeClient() {
        override fun onReceivedTitle(view: WebView?, title: String?) {
            super.onReceivedTitle(view, title)
            if (TextUtils.isEmpty(title)) {

            }
        }
    }
}
