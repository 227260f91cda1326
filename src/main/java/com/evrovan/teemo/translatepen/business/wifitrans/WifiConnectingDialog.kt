/*
 * Shows a dialog that cannot be cancelled, with a spinning loading icon, while Wi-Fi is opened or
 * joined. The title is the wifi_opening text when no name is given, or the wifi_connecting text
 * formatted with that name.
 */
package com.evrovan.teemo.translatepen.business.wifitrans

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.text.TextUtils
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView

import com.evrovan.teemo.translatepen.R

class WifiConnectingDialog(context: Context?, private val name: String = "")
    : Dialog(context, R.style.CommonDialog), DialogInterface.OnCancelListener {

    private lateinit var loadingAnim: Animation

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_wifi_connecting)
        // The back key cannot cancel it, so whoever shows it must call dismiss when the attempt
        // ends.
        setCancelable(false)
        setupViews()
    }

    private fun setupViews() {
        loadingAnim = AnimationUtils.loadAnimation(context, R.anim.anim_round_rotate)
        findViewById<ImageView>(R.id.iv_loading).startAnimation(loadingAnim)
        // Example: the default empty name gives the wifi_opening title, while a name such as
        // "Pen-01" becomes the format argument of wifi_connecting.
        if (TextUtils.isEmpty(name)) {
            findViewById<TextView>(R.id.tv_dialog_title).text = context.getString(R.string.wifi_opening)
        } else {
            findViewById<TextView>(R.id.tv_dialog_title).text = context.getString(R.string.wifi_connecting, name)
        }
    }

    override fun onCancel(di: DialogInterface?) {
        TODO("not implemented")
    }
}
