/*
 * Shows a help page in a WebView, loading the address passed in the launching Intent after adding
 * a language parameter for the current locale. The WebViewClient and WebChromeClient share the
 * loadFailed flag. onPageStarted clears it, the error callbacks set it for main-frame failures,
 * and onPageFinished reads it to choose between the web content and the no-network layout. Back
 * presses step through the WebView history before leaving the activity.
 */
package com.evrovan.teemo.translatepen.business.help

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.evrovan.teemo.log.util.hide
import com.evrovan.teemo.log.util.logDebug
import com.evrovan.teemo.log.util.logInfo
import com.evrovan.teemo.log.util.setStatusBar
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.log.util.show
import com.evrovan.teemo.translatepen.business.BaseActivity
import com.evrovan.teemo.translatepen.util.LocaleUtil
import kotlinx.android.synthetic.main.layout_help.*
import java.util.Locale

/**
 *  帮助页面
 */
class HelpActivity : BaseActivity() {

    companion object {

        /**
         * The title extra is stored only when it is non-empty, so onCreate keeps the layout's own
         * header text when none is given.
         */
        fun createIntent(context: Context, url: String, toast: Boolean = true, title: String = ""): Intent {
            return Intent(context, HelpActivity::class.java).apply {
                putExtra("url", url)
                putExtra("toast", toast)
                if (!TextUtils.isEmpty(title)) {
                    putExtra("title", title)
                }
            }
        }
    }

    //是否加载失败
    private var loadFailed = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_help)
        setStatusBar(this, Color.WHITE, "light")
        iv_header_left.setOnClickListener {
            onBackPressed()
        }

        intent.getStringExtra("title")?.let {
            if (!TextUtils.isEmpty(it)) {
                header_tv_title.text = it
            }
        }

        var urlFrom = intent.getStringExtra("url")
        // The separator depends on whether a query string already exists: faq?id=3 becomes
        // faq?id=3&language=en, while faq becomes faq?language=en. Only Locale.CHINA gets zh-CN,
        // and every other locale gets en.
        urlFrom = if (urlFrom.contains("?")) {
            if (LocaleUtil.currentLocale() == Locale.CHINA) {
                "$urlFrom&language=zh-CN"
            } else {
                "$urlFrom&language=en"
            }
        } else {
            if (LocaleUtil.currentLocale() == Locale.CHINA) {
                "$urlFrom?language=zh-CN"
            } else {
                "$urlFrom?language=en"
            }
        }
        logInfo("urlfrom = $urlFrom")

        // This value is read later by skipTitleBar, which passes the call on to BaseActivity only
        // while it is true.
        showToast = intent.getBooleanExtra("toast", true)

        web_content.settings.apply {
            setJavaScriptEnabled(true)
            useWideViewPort = true
            setLoadWithOverviewMode(true)
            setSupportZoom(true)
            setDisplayZoomControls(false)
            setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW)

        }

        web_content.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {

                logDebug("shouldOverrideUrlLoading url=${url}")

                return super.shouldOverrideUrlLoading(view, url)
            }

            // Only main-frame errors mark the load as failed, so a broken image or script in a
            // page that otherwise loaded leaves the content visible.
            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                super.onReceivedError(view, request, error)
                if (null != request && request.isForMainFrame) {
                    loadFailed = true
                }
            }

            override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
                super.onReceivedError(view, errorCode, description, failingUrl)

                // From API 23 the request-based overload above handles failures, so this older
                // callback sets the flag only on earlier versions.
                if (Build.VERSION.SDK_INT >= 23) {
                    return
                } else {
                    loadFailed = true
                }
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                // Clearing the flag here means each new load, including a reload from the refresh
                // button, counts as successful until an error callback marks it failed.
                loadFailed = false
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // On failure the content is hidden behind the no-network layout. An empty header
                // falls back to the app name, because onReceivedTitle skips titles while
                // loadFailed is set.
                if (loadFailed) {
                    if (TextUtils.isEmpty(header_tv_title.text)) {
                        header_tv_title.text = getString(R.string.app_name)
                    }
                    web_content.hide()
                    layout_no_network.show()
                } else {
                    web_content.show()
                    layout_no_network.hide()
                }
            }
        }

        web_content.webChromeClient = object : WebChromeClient() {
            override fun onReceivedTitle(view: WebView?, title: String?) {
                super.onReceivedTitle(view, title)

                // Titles are ignored while the load has failed, so an error page's title never
                // replaces the header.
                if (!TextUtils.isEmpty(title)
                    && loadFailed.not()) {
                    header_tv_title.text = title
                }
            }
        }

        web_content.loadUrl(urlFrom)

        btn_refresh_network.setOnClickListener {
            // onPageStarted clears loadFailed again, and onPageFinished then decides which view to
            // show for the reloaded page.
            web_content.reload()
        }

    }

    //是否显示
    private var showToast = true

    override fun onBackPressed() {
        logDebug("onBackPressed ${web_content.canGoBack()}")
        // Pages visited inside the WebView are walked back first, and the activity closes only
        // when no history is left.
        if (web_content.canGoBack()) {
            web_content.goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun skipTitleBar() {
        if (showToast) {
            super.skipTitleBar()
        }
    }

}
