package com.evrovan.teemo.translatepen.business.shorthand.view

import android.content.Context
import android.content.Intent
import android.os.Parcelable
import android.view.animation.Animation
import com.evrovan.teemo.log.util.hide
import com.evrovan.teemo.log.util.toast
import com.evrovan.teemo.log.util.show
import com.evrovan.teemo.translatepen.Page
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.Tag
import com.evrovan.teemo.translatepen.business.BaseActivity
import com.evrovan.teemo.translatepen.business.home.view.DeleteDialogFragment
import com.evrovan.teemo.translatepen.business.shorthand.viewmodel.ShorthandViewModel
import com.evrovan.teemo.translatepen.manager.CloudSyncManager
import com.evrovan.teemo.translatepen.manager.UserManager
import com.evrovan.teemo.translatepen.pingback.PingbackManager
import com.evrovan.teemo.translatepen.room.FrontStatus
import com.evrovan.teemo.translatepen.room.Session
import com.evrovan.teemo.translatepen.room.StorageStatus
import com.evrovan.teemo.translatepen.room.TransferStatus
import com.evrovan.teemo.translatepen.util.NetworkUtils
import com.evrovan.teemo.translatepen.util.ThreadUtil
import kotlinx.android.synthetic.main.activity_shorthand.*

class ShorthandActivity : BaseActivity(), DeleteDialogFragment.SessionDeleteListener {

    private lateinit var session: Session
    lateinit var viewModel: ShorthandViewModel
    private var animation: Animation? = null
    private val listener = ProgressHandler()
    private var isDownloading = false
    private var lastLanguage: String? = null
    private var continuing = false

    companion object {
        /**
         * The session travels as a Parcelable under "SESSION". The type is stored by enum name.
         */
        fun createIntent(context: Context, session: Session, percent: Int = 0): Intent {
            val intent = Intent(context, ShorthandActivity::class.java)
            intent.putExtra("SESSION", session as Parcelable)
            intent.putExtra("PERCENT", percent)
            intent.putExtra("ShorthandType", ShorthandType.DETAIL.name)
            return intent
        }
    }

    private fun initBottomButtons() {
        // For deviceId "0000" only the font button is enabled, whatever the transfer or local
        // status.
        if (session.deviceId == "0000") {
            iv_bottom_font.isEnabled = true
            iv_bottom_speaker.isEnabled = false
            iv_bottom_smooth.isEnabled = false
            return
        }
        if (session.transferStatus == TransferStatus.Transferred && session.localStatus == 1) {
            iv_bottom_font.isEnabled = true
            iv_bottom_speaker.isEnabled = true
            iv_bottom_smooth.isEnabled = true
        } else if (session.transferStatus == TransferStatus.Realtime && session.localStatus == 1) {
            // For realtime sessions the font button depends on a non-empty summary.
            iv_bottom_font.isEnabled = !session.summary.isNullOrEmpty()
            iv_bottom_speaker.isEnabled = false
            iv_bottom_smooth.isEnabled = false
        } else {
            iv_bottom_font.isEnabled = false
            iv_bottom_speaker.isEnabled = false
            iv_bottom_smooth.isEnabled = false
        }
    }

    private fun onTranscribeClick() {
        // Sessions with localStatus 1 that are not yet Processed take this path and return early,
        // so they never reach the status-key dispatch below.
        if (session.localStatus == 1 && session.frontStatus != FrontStatus.Processed) {
            // 打开WiFi下载
            if (UserManager.getInstance().wifiDecode == 1 && NetworkUtils.getNetworkType(this) > 1) {
                showMobileDataWarning()
            } else {
                viewModel.requestRemoteId(session.remoteId) {
                    viewModel.errorSessionLive.postValue(session.remoteId)
                }
            }
            return
        }
        // Key made of transfer status, storage status and local status
        val sessionType = "${session.transferStatus.name}_${session.storageStatus.name}_${session.localStatus}"


        // Sessions in Create, Realtime or Failed with localStatus 1 open the record on a
        // background thread. Failed sends a different pingback tag than the others.
        if (sessionType == "${TransferStatus.Create.name}_${StorageStatus.Create.name}_1" ||
            sessionType == "${TransferStatus.Create.name}_${StorageStatus.Member.name}_1" ||
            sessionType == "${TransferStatus.Create.name}_${StorageStatus.Temp.name}_1" ||
            sessionType == "${TransferStatus.Realtime.name}_${StorageStatus.Create.name}_1" ||
            sessionType == "${TransferStatus.Realtime.name}_${StorageStatus.Member.name}_1" ||
            sessionType == "${TransferStatus.Realtime.name}_${StorageStatus.Temp.name}_1" ||
            sessionType == "${TransferStatus.Failed.name}_${StorageStatus.Create.name}_1" ||
            sessionType == "${TransferStatus.Failed.name}_${StorageStatus.Member.name}_1" ||
            sessionType == "${TransferStatus.Failed.name}_${StorageStatus.Temp.name}_1") {
            ThreadUtil.runInBackground {
                PingbackManager.getInstance(this@ShorthandActivity).pingPage(Page.tr_record_shorthand, if(session.transferStatus == TransferStatus.Failed) Tag.M_DJCXZX else Tag.M_DJLJZX)
                viewModel.openRecord(this, session.remoteId)
            }
        } else if (sessionType == "${TransferStatus.Order.name}_${StorageStatus.Temp.name}_1" ||
                sessionType == "${TransferStatus.Order.name}_${StorageStatus.Create.name}_1" ||
                sessionType == "${TransferStatus.Order.name}_${StorageStatus.Order.name}_1" ||
                sessionType == "${TransferStatus.Order.name}_${StorageStatus.Member.name}_1") {
            // Export errors are posted through listener, so the toast is not raised from the
            // background thread.
            ThreadUtil.runInBackground {
                PingbackManager.getInstance(this@ShorthandActivity).pingPage(Page.tr_record_shorthand, Tag.M_DJLJZF)
                viewModel.exportText(this, session.remoteId) {
                    it?.let {
                        listener.post { toast(it) }
                    }
                }
            }
        } else if (sessionType == "${TransferStatus.Create.name}_${StorageStatus.Member.name}_0" ||
                sessionType == "${TransferStatus.Create.name}_${StorageStatus.Temp.name}_0" ||
                sessionType == "${TransferStatus.Realtime.name}_${StorageStatus.Member.name}_0" ||
                sessionType == "${TransferStatus.Realtime.name}_${StorageStatus.Temp.name}_0" ||
                sessionType == "${TransferStatus.Transferred.name}_${StorageStatus.Member.name}_0" ||
                sessionType == "${TransferStatus.Transferred.name}_${StorageStatus.Temp.name}_0" ||
                sessionType == "${TransferStatus.Failed.name}_${StorageStatus.Member.name}_0" ||
                sessionType == "${TransferStatus.Failed.name}_${StorageStatus.Temp.name}_0") {
            // These keys all have localStatus 0. The download starts only once frontStatus is
            // Processed; otherwise a toast is shown and nothing is requested.
            if (session.frontStatus != FrontStatus.Processed) {
                val msg = getString(R.string.shorthand_wifi_download_decoding)
                toast(msg)
                return
            }
            PingbackManager.getInstance(this).pingPage(Page.tr_record_shorthand, Tag.M_DJCYDXZ)
            cl_transcribe.show()
            tv_transcribe.show()
            // Progress text starts at 0% and is replaced as the sync reports progress.
            tv_transcribe.text = "${getString(R.string.shorthand_downloading)}0%"
            btn_transcribe.hide()
            iv_sync.show()
            iv_sync.setImageAssetsFolder("images4")
            iv_sync.setAnimation("download.json")
            iv_sync.playAnimation()
            viewModel.sendSyncRequest()
        } else {

            // Any key not listed above falls back to opening the record, as in the first branch.
            ThreadUtil.runInBackground {
                PingbackManager.getInstance(this@ShorthandActivity).pingPage(Page.tr_record_shorthand, if(session.transferStatus == TransferStatus.Failed) Tag.M_DJCXZX else Tag.M_DJLJZX)
                viewModel.openRecord(this, session.remoteId)
            }
        }
    }

    // Unlike the download branch in onTranscribeClick, this does not show cl_transcribe or
    // tv_transcribe. It starts the transfer through requestUploadUrl.
    private fun startDownloadUi() {
        tv_transcribe.text = "${getString(R.string.shorthand_downloading)}0%"
        btn_transcribe.hide()
                iv_sync.show()
                iv_sync.setImageAssetsFolder("images4")
                iv_sync.setAnimation("download.json")
                iv_sync.playAnimation()
        CloudSyncManager.getInstance().requestUploadUrl(session, viewModel.downloadListenerClient)
    }

}
