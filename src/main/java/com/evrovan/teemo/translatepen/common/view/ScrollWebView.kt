/*
 * Forwards each scroll to the listener, then adds one edge callback: onPageTop at offset 0,
 * otherwise onPageEnd once the view's bottom reaches the scaled content height.
 */
package com.evrovan.teemo.translatepen.common.view

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView

/** A WebView that tells its listener of every scroll, and when the page reaches its top or its end. */
class ScrollWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : WebView(context, attrs) {
    interface ScrollChangeListener {
        fun onPageEnd(l: Int, t: Int, oldl: Int, oldt: Int)
        fun onPageTop(l: Int, t: Int, oldl: Int, oldt: Int)
        fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int)
    }

    private var listener: ScrollChangeListener? = null

    fun setOnScrollChangeListener(listener: ScrollChangeListener?) {
        this.listener = listener
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        // Without a listener, nothing is computed.
        val listener = listener ?: return
        listener.onScrollChanged(l, t, oldl, oldt)
        // Top is checked first. For the end test, contentHeight 1000 at scale 2 gives 2000 px, and
        // a view height of 800 at t = 1200 gives 2000 - 2000 = 0, which counts as the end within 1
        // px.
        if (t == 0) listener.onPageTop(l, t, oldl, oldt)
        else if (contentHeight * scale - (height + t) <= 1) listener.onPageEnd(l, t, oldl, oldt)
    }
}
