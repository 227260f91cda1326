/*
 * Handles a request to pause a recording transfer, through a single shared instance. stopDownload
 * refuses while the stick is recording and shows a centred toast instead. Otherwise it sends an
 * analytics ping and picks a stop path by connection: OTG first, then the Wi-Fi socket, then, only
 * when progress is known, StickManager. One toast field is shared by showing and cancelling, so a
 * new message replaces the last one.
 */
package com.evrovan.teemo.translatepen.manager

import android.content.Context
import android.view.Gravity
import android.widget.Toast
import com.evrovan.teemo.log.util.logDebug
import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.Op
import com.evrovan.teemo.translatepen.Page
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.Tag
import com.evrovan.teemo.translatepen.analytics.APIManager
import com.evrovan.teemo.translatepen.business.home.viewmodel.DownloadPercent
import com.evrovan.teemo.translatepen.business.home.viewmodel.HomeViewModel
import com.evrovan.teemo.translatepen.business.home.viewmodel.StickStatus
import com.evrovan.teemo.translatepen.hardware.HardwareFacade
import com.evrovan.teemo.translatepen.hardware.otg.OtgManagerState
import com.evrovan.teemo.translatepen.hardware.wifi.SocketState
import com.evrovan.teemo.translatepen.room.MyDatabase
import com.evrovan.teemo.translatepen.room.RecordDao
import com.evrovan.teemo.translatepen.room.Session
import com.evrovan.teemo.translatepen.util.TimeUtils

class HomeService {

    /**
     * Keeps the last toast shown so a repeat tap replaces it and a matching stop can dismiss it.
     */
    private var toast: Toast? = null

    /**
     * Resolved on first access, which needs App.getApplication() to be non-null by then or the !!
     * throws.
     */
    private val recordDao: RecordDao by lazy { MyDatabase.getDatabase(App.getApplication()!!.applicationContext).recordDao() }

    companion object {

        /**
         * SYNCHRONIZED lazy builds exactly one instance even if several threads call getInstance
         * first at once.
         */
        private val INSTANCE: HomeService by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { HomeService() }

        fun getInstance(): HomeService = INSTANCE
    }

    fun stopDownload(context: Context, viewModel: HomeViewModel, session: Session, percent: DownloadPercent?) {
        logDebug("stopDownload sessionId=${session.remoteId} status=${session.syncStatus}  syncPercent=${percent}")
        // The early return also skips the analytics ping below.
        if (viewModel.status.value == StickStatus.RECORDING) {
            showRecordingToast(context)
            return
        }
        APIManager.getInstance().sendPing(Page.tr_record_transfer.name, Tag.click_pause_transfer.name, Op.click.name)
        // With no progress only OTG and Wi-Fi are tried; if neither is connected nothing happens.
        if (percent == null) {
            when {
                // OTG is checked first, so it wins when both links report connected.
                HardwareFacade.getOtgProxy().state == OtgManagerState.CONNECT_SUCCESS -> {
                    HardwareFacade.getOtgProxy().stopDownloadAllSession()
                }
                HardwareFacade.getWifiClient().state == SocketState.STATE_CONNECTED -> {
                    logDebug("JOHNNIE stopDownload")
                    // Pending runners are cleared before recordTask gets the remote id as a Long
                    // and the record type.
                    TeemoService.getInstance().removeAllRunners()
                    HardwareFacade.getWifiManager().recordTask(session.remoteId.toLong(), session.recordType)
                }
            }
        } else if (session.remoteId == percent.sessionId) {
            // Reached only when the progress is for this session: remoteId 7 with sessionId 7
            // stops, sessionId 8 does nothing.
            cancelToast()
            when {
                HardwareFacade.getOtgProxy().state == OtgManagerState.CONNECT_SUCCESS -> {
                    HardwareFacade.getOtgProxy().stopDownloadAllSession()
                }
                HardwareFacade.getWifiClient().state == SocketState.STATE_CONNECTED -> {
                    logDebug("JOHNNIE stopDownload")
                    TeemoService.getInstance().removeAllRunners()
                    HardwareFacade.getWifiManager().recordTask(session.remoteId.toLong(), session.recordType)
                }
                else -> {
                    // Fallback used only in this branch; the completion lambda is empty.
                    TeemoService.getInstance().removeAllRunners()
                    StickManager.getInstance().stopDownloadFile(session.remoteId) { }
                }
            }
        }
    }

    private fun showRecordingToast(context: Context) {
        // Cancels any earlier toast first so long toasts never queue up.
        toast?.cancel()
        toast = Toast.makeText(context, TimeUtils.getString(R.string.recording_toast), Toast.LENGTH_LONG).apply {
            setGravity(Gravity.CENTER, 0, 0)
            show()
        }
    }

    /**
     * Dismisses only a toast this service made; no-op when none exists.
     */
    private fun cancelToast() {
        toast?.cancel()
    }
}
