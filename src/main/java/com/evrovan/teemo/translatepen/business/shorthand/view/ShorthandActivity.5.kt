package com.evrovan.teemo.translatepen.business.shorthand.view

import android.view.animation.Animation
import com.evrovan.teemo.log.util.hasMp3OrImportFile
import com.evrovan.teemo.log.util.hide
import com.evrovan.teemo.log.util.show
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.business.BaseActivity
import com.evrovan.teemo.translatepen.business.home.view.DeleteDialogFragment
import com.evrovan.teemo.translatepen.hardware.wifi.SocketState
import com.evrovan.teemo.translatepen.manager.RecordManager
import com.evrovan.teemo.translatepen.manager.UserManager
import com.evrovan.teemo.translatepen.room.FrontStatus
import com.evrovan.teemo.translatepen.room.Session
import com.evrovan.teemo.translatepen.room.StorageStatus
import com.evrovan.teemo.translatepen.room.TransferStatus
import com.evrovan.teemo.translatepen.util.NetworkUtils
import com.evrovan.teemo.wifi.ServerSocketManager
import kotlinx.android.synthetic.main.activity_shorthand.*

class ShorthandActivity : BaseActivity(), DeleteDialogFragment.SessionDeleteListener {
    private lateinit var session: Session
    private var pageCount = 0
    private lateinit var loadingAnim: Animation

    // Shows, hides, enables and labels the transcription controls for the session's current state.
    private fun refreshTranscribeState(transferStatus: TransferStatus, storageStatus: StorageStatus, realtime: Int) {
        // These sessions get no transcription controls, and iv_action is left untouched.
        if (session.deviceId == "0000") {
            cl_transcribe.hide()
            tv_transcribe.hide()
            btn_transcribe.hide()
            return
        }

        // The local/front-status path applies only while localStatus is 1 and the front step is
        // neither Processed nor the transfer Transferring; every other case uses the key table
        // below.
        if (session.localStatus == 1 && (session.frontStatus != FrontStatus.Processed && transferStatus != TransferStatus.Transferring)) {
            // The action needs an mp3 or imported file; without one it is dimmed to 0.3 and
            // disabled.
            if (session.hasMp3OrImportFile()) {
                iv_action.isEnabled = true
                iv_action.alpha = 1f
            } else {
                iv_action.isEnabled = false
                iv_action.alpha = 0.3f
            }

            // A connected socket takes priority over frontStatus, so no retry or start button is
            // shown.
            if (ServerSocketManager.instance.state == SocketState.STATE_CONNECTED) {//连接上wifi
                cl_transcribe.show()
                tv_transcribe.show()
                btn_transcribe.hide()
                transcribe_loading.clearAnimation()
                transcribe_loading.hide()
                tv_transcribe.text = getString(R.string.shorthand_wifi_decode_onwifi)
            } else {//未连接上wifi
                if (session.frontStatus == FrontStatus.Created) {//录音为创建状态
                    // Offered only when the user setting is 1 and more than one network is
                    // available; otherwise the session is queued with waitForTransfer.
                    if (UserManager.getInstance().wifiDecode == 1 && NetworkUtils.getAvailableNetWorkNum(this) > 1) {//是否打开wifi翻译 判断当前可用网络大于1个可以进行wifi翻译，否则隐藏wifi翻译按钮
                        cl_transcribe.show()
                        tv_transcribe.show()
                        btn_transcribe.show()
                        transcribe_loading.clearAnimation()
                        transcribe_loading.hide()
                        tv_transcribe.text = getString(R.string.shorthand_wifi_decode)
                        btn_transcribe.text = getString(R.string.shorthand_wifi_decode_btn)
                    } else {
                        cl_transcribe.show()
                        tv_transcribe.show()
                        btn_transcribe.hide()
                        tv_transcribe.text = getString(R.string.shorthand_wifi_decode_wait)
                        // This runs on every refresh in this state, not once.
                        RecordManager.getInstance().waitForTransfer(session.remoteId)
                    }

                } else if (session.frontStatus == FrontStatus.Processing) {
                    cl_transcribe.show()
                    tv_transcribe.show()
                    tv_transcribe.text = getString(R.string.shorthand_decoding) + "0%"
                    // loadingAnim must be initialised before this branch runs, since it is
                    // lateinit.
                    transcribe_loading.startAnimation(loadingAnim)
                    transcribe_loading.show()
                    btn_transcribe.hide()
                    // Throws if userId is null. Status is re-requested on every refresh while
                    // Processing.
                    RecordManager.getInstance().refreshRecordStatus(session.userId!!, session.remoteId)
                } else if (session.frontStatus == FrontStatus.Fail) {
                    cl_transcribe.show()
                    tv_transcribe.show()
                    btn_transcribe.show()
                    transcribe_loading.clearAnimation()
                    transcribe_loading.hide()
                    tv_transcribe.text = getString(R.string.shorthand_wifi_decode_fail)
                    btn_transcribe.text = getString(R.string.shorthand_wifi_decode_btn_retry)
                }
            }
        } else {
            // The action is re-enabled here and only the realtime-0 branch below disables it
            // again.
            iv_action.isEnabled = true
            iv_action.alpha = 1f
            transcribe_loading.clearAnimation()
            transcribe_loading.hide()
            // The key joins the two enum names and realtime, e.g. Transferred, Member and 1 give
            // "Transferred_Member_1". Renaming an enum constant silently stops its branch matching
            // and sends it to the final fallback.
            val key = transferStatus.name + "_" + storageStatus.name + "_" + realtime
            if (key == "Create_Create_1" || key == "Create_Member_1" || key == "Create_Temp_1") {
                cl_transcribe.show()
                tv_transcribe.show()
                btn_transcribe.show()
                tv_transcribe.text = getString(R.string.shorthand_wait_transcode)
                btn_transcribe.text = getString(R.string.now_transcribe)
            } else if (key == "Create_Member_0" || key == "Create_Temp_0" || key == "Realtime_Member_0" || key == "Realtime_Temp_0" || key == "Transferred_Member_0" || key == "Transferred_Temp_0" || key == "Failed_Member_0" || key == "Failed_Temp_0") {
                cl_transcribe.show()
                tv_transcribe.show()
                btn_transcribe.show()
                iv_action.isEnabled = false
                iv_action.alpha = 0.3f
                tv_transcribe.text = getString(R.string.tip_download)
                btn_transcribe.text = getString(R.string.cloud_download)
            } else if (key == "Realtime_Create_1" || key == "Realtime_Member_1" || key == "Realtime_Temp_1") {//实时转写
                cl_transcribe.show()
                tv_transcribe.show()
                btn_transcribe.show()
                // Without a summary this behaves like a fresh session; with one, it offers the
                // full transcription.
                if (session.summary.isNullOrEmpty()) {
                    tv_transcribe.text = getString(R.string.shorthand_wait_transcode)
                    btn_transcribe.text = getString(R.string.now_transcribe)
                } else {
                    tv_transcribe.text = getString(R.string.tip_realtime_get_all)
                    btn_transcribe.text = getString(R.string.shorthand_all_transwrite)
                }
            } else if (key == "Transferred_Create_1" || key == "Transferred_Member_1" || key == "Transferred_Temp_1") {//转写完成
                cl_transcribe.hide()
            } else if (key == "Failed_Create_1" || key == "Failed_Member_1" || key == "Failed_Temp_1") {//转写失败的情况
                cl_transcribe.show()
                tv_transcribe.show()
                btn_transcribe.show()
                tv_transcribe.text = getString(R.string.trans_fail)
                btn_transcribe.text = getString(R.string.now_re_transcribe)
            } else if (key == "Order_Create_1" || key == "Order_Temp_1" || key == "Order_Order_1" || key == "Order_Member_1") {//预订单状态
                cl_transcribe.show()
                tv_transcribe.show()
                btn_transcribe.show()
                tv_transcribe.text = getString(R.string.trans_order_tips)
                btn_transcribe.text = getString(R.string.trans_now)
            } else if (key == "Transferring_Member_0" || key == "Transferring_Temp_0" || key == "Transferring_Member_1" || key == "Transferring_Temp_1" || key == "Transferring_Order_1") {//正在转写，不需要展示开始按钮
                cl_transcribe.show()
                tv_transcribe.show()
                // pageCount is shown as a percentage, e.g. 40 gives the transferring text followed
                // by "40%".
                tv_transcribe.text = getString(R.string.shorthand_transferring) + "${pageCount}%"
                btn_transcribe.hide()
            } else {
                cl_transcribe.show()
                tv_transcribe.show()
                btn_transcribe.show()
                tv_transcribe.text = getString(R.string.shorthand_wait_transcode)
                btn_transcribe.text = getString(R.string.now_transcribe)
            }
        }
    }

}
