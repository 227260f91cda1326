/*
 * Guards entry to the simultaneous interpretation screen behind a click handler. Each click first
 * sends an analytics ping, then checks conditions in a fixed order and shows the dialog for the
 * first one that fails: no Bluetooth connection, pen recording, pen in the AB state, no network.
 * Only when every check passes does it start the simultaneous activity.
 */
package com.evrovan.teemo.translatepen.business.home.view

import android.content.Intent
import android.view.View

import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.evrovan.teemo.bluetooth.State
import com.evrovan.teemo.k.util.d
import com.evrovan.teemo.translatepen.Op
import com.evrovan.teemo.translatepen.Page
import com.evrovan.teemo.translatepen.Tag
import com.evrovan.teemo.translatepen.analytics.APIManager
import com.evrovan.teemo.translatepen.business.simultaneous.SimultaneousActivity
import com.evrovan.teemo.translatepen.manager.TeemoService
import com.evrovan.teemo.translatepen.util.NetUtils

class SimultaneousClickListener(private val activity: HomeActivity) : View.OnClickListener {
    override fun onClick(it: View) {
        APIManager.getInstance().sendPing(Page.tr_home.name, Tag.click_synctranslate.name, Op.click.name)
        // The pen state is read once per click from the service singleton and reused by both state
        // comparisons below.
        val penState = TeemoService.getInstance().penState
        activity.d("penState = $penState")
        // Connection is judged by the view model's BLE state, not the pen state, so a disconnected
        // pen gets the pick-screen dialog even if it was recording.
        if (activity.viewModel.bleState.value != State.STATE_CONNECTED) {
            MaterialDialog.Builder(activity)
                    .title("连接翻译笔")
                    .content("连接翻译笔后，才能使用同声传译功能")
                    .positiveText("连接翻译笔")
                    .negativeText("取消")
                    .onPositive(object : MaterialDialog.SingleButtonCallback {
                        override fun onClick(dialog: MaterialDialog, which: DialogAction) {
                            activity.startActivity(Intent(activity, PickActivity::class.java))
                        }
                    })
                    .show()
        } else if (penState == TeemoService.STATE_RECORD) {
            MaterialDialog.Builder(activity)
                    .title("提示")
                    .content("正在录音中，无法使用同声传译功能。")
                    .negativeText("知道了")
                    .show()
        } else if (penState == TeemoService.STATE_AB) {
            MaterialDialog.Builder(activity)
                    .title("提示")
                    .content("正在进行对话翻译，无法使用同声传译功能。")
                    .negativeText("知道了")
                    .show()
        } else if (!NetUtils.isNetworkAvailable()) {
            MaterialDialog.Builder(activity)
                    .title("提示")
                    .content("网络中断，无法使用同声传译功能。")
                    .negativeText("知道了")
                    .show()
        } else {
            activity.startActivity(SimultaneousActivity.start(activity))
        }
    }
}
