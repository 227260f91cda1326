/*
 * Non-cancelable dialog shown when joining the pen's Wi-Fi fails. It picks model-specific text and
 * shows the hotspot's SSID and password. Its two buttons forward clicks to listeners that the
 * caller sets before or after showing.
 */
package com.evrovan.teemo.translatepen.business.wifitrans

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import com.evrovan.teemo.bluetooth.BlueManager
import com.evrovan.teemo.bluetooth.PenModelHelper
import com.evrovan.teemo.wifi.WifiControlManager
import com.evrovan.teemo.translatepen.R
import kotlinx.android.synthetic.main.dialog_wifi_connect_fail.*

class WifiConnectFailDialog : Dialog {

    // Set through setPositiveButton and setNegativeButton; a click before a listener is set does
    // nothing.
    private var positiveListener: View.OnClickListener? = null
    private var negativeListener: View.OnClickListener? = null

    constructor(context: Context?) : super(context, R.style.CommonDialog)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_wifi_connect_fail)
        setCancelable(false)
        tv_dialog_confirm.setOnClickListener { v -> positiveListener?.onClick(v) }
        tv_dialog_cancel.setOnClickListener { v -> negativeListener?.onClick(v)  }
        // Only the model name "c1_max" gets its own first line; every other model uses the generic
        // text.
        tv_content1.text  = context.getString(when(PenModelHelper.toDeviceModelName(BlueManager.getInstance().deviceName)){
            "c1_max" -> R.string.c1max_wifi_connect_fail_content_1
            else -> R.string.wifi_connect_fail_content_1
        })
        val ssid = BlueManager.getInstance().channelName
        // The hotspot's password is the channel name from index 8 (as WifiControlManager joins it). Math.min keeps short
        // names from throwing: "ABCDEFGH1234" gives "1234", and a 5-character name gives "".
        txt_content.text = context.getString(R.string.wifi_connect_fail_content_3,WifiControlManager.instance.getSSID(false),ssid.substring(Math.min(8, ssid.length)))
    }


    fun setNegativeButton(listener: View.OnClickListener){
        this.negativeListener = listener
    }

    fun setPositiveButton(listener: View.OnClickListener){
        this.positiveListener = listener
    }


}
