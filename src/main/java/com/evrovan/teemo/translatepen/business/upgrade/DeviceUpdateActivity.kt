package com.evrovan.teemo.translatepen.business.upgrade

import android.os.Handler
import android.os.Looper
import com.evrovan.teemo.bluetooth.PenStateListener
import com.evrovan.teemo.log.util.logDebug
import com.evrovan.teemo.log.util.logVerbose
import com.evrovan.teemo.translatepen.common.view.CommonDialog
import com.evrovan.teemo.translatepen.manager.TeemoService

/**
 * Groups the OTA progress listener, pack-request task and dialog button handlers, and holds no
 * state of its own.
 */
class DeviceUpdateActivity {
    /**
     * Translates pen callbacks into viewModel state. postValue lets these callbacks run off the
     * main thread.
     */
    class OtaProgressListener(val viewModel: ViewModel) : PenStateListener {
        private val handler = Handler(Looper.getMainLooper())

        override fun onEvent(uid: Int, receivedCount: Int) {
            // Pack requests are handled on the main looper, so restarting the upload thread
            // happens serially there.
            handler.post(OtaPackRequestTask(this, uid, receivedCount))
        }

        override fun onState(uid: Int) {
            logVerbose(this, "onDownloadFinish uid=${uid}")
            viewModel.statusData.postValue(UpgradeStatus.STICK_DOWNLOAD_FINISH)
            viewModel.penManager.blueManager.onDownloadFinished()

            // When the download finishes, the retry budget is refilled to 20.
            viewModel.retryLeft = 20
        }

        override fun onErrorDetail(error: Int, status: Int) {
            logVerbose(this, "onUpgradeResult status=${status}")
            viewModel.statusData.postValue(UpgradeStatus.FINISH)
            viewModel.resultData.postValue(status)
        }

        override fun onError(progress: Int) {
            // Progress is posted only once the file length is known.
            if (viewModel.fileLength > 0) {
                viewModel.progressData.postValue(ViewModel.UploadProgress(progress, viewModel.fileLength.toInt()))
            }

            // Wake the waiting upload thread once the sender queue has drained enough
            synchronized(viewModel.uploadLock) {
                val otaSenderQueueSize = viewModel.penManager.getSenderQueueSize()
                logDebug(this, "getOtaSenderQueueSize = $otaSenderQueueSize")
                // The upload thread waiting on uploadLock is woken only when the sender queue is
                // at or below maxQueueSize. Otherwise it waits for a later callback.
                if (otaSenderQueueSize <= viewModel.maxQueueSize) {
                    (viewModel.uploadLock as java.lang.Object).notifyAll()
                    logDebug(this, "uploadLock notifyAll")
                }
            }

            // Reaching lastPackageIndex ends the upload: it sends lastOffset to the pen and
            // reports speed.
            if (progress == viewModel.lastPackageIndex) {
                viewModel.statusData.postValue(UpgradeStatus.UPLOADFINISH)
                logDebug(this, "uploadFinish uid=${viewModel.lastOffset}")
                viewModel.penManager.sendCommand(viewModel.lastOffset)
                viewModel.reportTransferSpeed()
            }
        }

        override fun onConnected() {
            viewModel.statusData.postValue(UpgradeStatus.UPLOAD_FAILED)
        }
    }

    class OtaPackRequestTask(val outer: OtaProgressListener, val uid: Int, val receivedCount: Int) : Runnable {
        override fun run() {
            logVerbose(outer, "onOTAPackReq uid=${uid} receivedCount=${receivedCount} ")
            // This reads the current status before PACKAGE_RES is posted below. postValue applies
            // later, so the read sees the earlier state.
            if (outer.viewModel.statusData.value == UpgradeStatus.UPLOAD) {
                outer.viewModel.penManager.stopCommander()
            }
            outer.viewModel.statusData.postValue(UpgradeStatus.PACKAGE_RES)
            TeemoService.getInstance().deviceManager.onOtaPackRequested()
            outer.viewModel.lastOffset = uid
            outer.viewModel.resetTransferState()
            // The previous upload thread is cancelled before a new one starts from receivedCount.
            outer.viewModel.uploadThread?.cancel()
            outer.viewModel.uploadThread = com.evrovan.teemo.translatepen.business.upgrade.UploadThread(receivedCount)
            outer.viewModel.uploadThread?.start()
        }

    }

    /**
     * Each of these dialog listeners only dismisses the dialog and ignores inputText.
     */
    class DismissDialogListener : CommonDialog.ButtonClickListener {
        override fun onClick(dialog: CommonDialog, inputText: String) {
            dialog.dismiss()
        }

    }

    class CancelDialogListener : CommonDialog.ButtonClickListener {
        override fun onClick(dialog: CommonDialog, inputText: String) {
            dialog.dismiss()
        }

    }

    class ResetDialogListener : CommonDialog.ButtonClickListener {
        override fun onClick(dialog: CommonDialog, inputText: String) {
            dialog.dismiss()
        }

    }

    class RetryDialogListener : CommonDialog.ButtonClickListener {
        override fun onClick(dialog: CommonDialog, inputText: String) {

            dialog.dismiss()
        }

    }

    class ConfirmDialogListener : CommonDialog.ButtonClickListener {
        override fun onClick(dialog: CommonDialog, inputText: String) {
            dialog.dismiss()
        }

    }

}
