/*
 * Shows a centred toast built from a custom layout that holds text and an optional icon. Each
 * instance keeps the application context and a single Toast, which every show call reconfigures.
 * The companion helpers create a new instance for each message from the application object, so
 * their toasts never share a Toast.
 */
package com.evrovan.teemo.translatepen.util

import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.R

class Toaster(ctx: Context?) {

    companion object {
        fun showShort(msg: String) {
            Toaster(App.getApplication()!!.applicationContext).show(msg, Toast.LENGTH_SHORT)
        }

        fun showWithIcon(msg: String, icon: Int) {
            Toaster(App.getApplication()!!.applicationContext).show(msg, Toast.LENGTH_SHORT, icon)
        }
    }

    private val context: Context
    private val toast: Toast

    init {
        if (ctx == null) {
            throw IllegalArgumentException("Params error. context cannot be null.")
        }
        // Only the application context is kept, so an Activity passed in is not held.
        context = ctx.applicationContext
        toast = Toast(context)
    }

    fun show(text: String, duration: Int, icon: Int = 0) {
        // Empty text shows nothing.
        if (TextUtils.isEmpty(text)) {
            return
        }
        val layout = LayoutInflater.from(context).inflate(R.layout.toast_general, null)
        val tv = layout.findViewById<TextView>(R.id.toast_text)!!
        val ivWifi = layout.findViewById<ImageView>(R.id.iv_wifi_status)!!
        tv.text = text
        // An icon of 0 means no icon, so the image view is hidden. Any other value is used as a
        // drawable resource id for the view's background.
        if (icon == 0)
            ivWifi.visibility = View.GONE
        else
            ivWifi.background = context.getDrawable(icon)

        toast.setGravity(Gravity.CENTER_HORIZONTAL or Gravity.CENTER, 0, 0)
        toast.duration = duration
        toast.view = layout
        toast.show()

    }
}
