/*
 * Drives a pen firmware update screen. The nested ViewModel downloads the package to ota.zip,
 * checks its MD5, asks the pen to accept it, and then streams it in packets from an UploadThread.
 * The pen answers through OtaProgressListener: its pack request starts the thread, and its
 * progress callbacks both wake the throttled thread and detect the end of the transfer. Every step
 * publishes UpgradeStatus, progress and result codes through LiveData, and the activity's
 * observers turn these into button labels, tips, dialogs and pingbacks. Comparisons with < on
 * UpgradeStatus depend on the enum's declaration order.
 */
package com.evrovan.teemo.translatepen.business.upgrade

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.support.annotation.Keep
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.WindowManager
import com.liulishuo.filedownloader.BaseDownloadTask
import com.liulishuo.filedownloader.FileDownloadSampleListener
import com.liulishuo.filedownloader.FileDownloader
import com.evrovan.teemo.bluetooth.BlueManager
import com.evrovan.teemo.bluetooth.PenModelHelper
import com.evrovan.teemo.bluetooth.OTAListener
import com.evrovan.teemo.bluetooth.penconfig.PenConfigFactory
import com.evrovan.teemo.log.util.hide
import com.evrovan.teemo.log.util.logDebug
import com.evrovan.teemo.log.util.logError
import com.evrovan.teemo.log.util.logMarked
import com.evrovan.teemo.log.util.setStatusBar
import com.evrovan.teemo.log.util.show
import com.evrovan.teemo.log.util.showPenStateWarning
import com.evrovan.teemo.log.util.toast
import com.evrovan.teemo.log.LogHelper
import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.Op
import com.evrovan.teemo.translatepen.Page
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.Tag
import com.evrovan.teemo.translatepen.analytics.APIManager
import com.evrovan.teemo.translatepen.business.BaseActivity
import com.evrovan.teemo.translatepen.business.home.view.HomeActivity
import com.evrovan.teemo.translatepen.business.home.view.PickActivity
import com.evrovan.teemo.translatepen.business.setting.view.SpaceManagerActivity
import com.evrovan.teemo.translatepen.common.view.CommonDialog
import com.evrovan.teemo.translatepen.hardware.bluetooth.BatteryStatus
import com.evrovan.teemo.translatepen.hardware.bluetooth.ConnectStateListener
import com.evrovan.teemo.translatepen.manager.StickManager.OTAPackage
import com.evrovan.teemo.translatepen.hardware.bluetooth.State
import com.evrovan.teemo.translatepen.hardware.view.DeviceVersion
import com.evrovan.teemo.translatepen.hardware.wifi.WifiState
import com.evrovan.teemo.translatepen.manager.OtaPushData
import com.evrovan.teemo.translatepen.manager.StickManager
import com.evrovan.teemo.translatepen.manager.TeemoService
import com.evrovan.teemo.translatepen.manager.UserManager
import com.evrovan.teemo.translatepen.pingback.PingbackManager
import com.evrovan.teemo.translatepen.util.FileChecksum
import com.evrovan.teemo.translatepen.util.FileUtils2
import com.evrovan.teemo.translatepen.util.Md5Util
import com.evrovan.teemo.translatepen.util.TimeUtils
import com.evrovan.teemo.wifi.WifiControlManager
import kotlinx.android.synthetic.main.activity_device_update.*
import java.io.File
import java.io.RandomAccessFile
import com.evrovan.teemo.log.util.logVerbose

class DeviceUpdateActivity : BaseActivity() {

    /**
     * Read from the "info" extra. When its alert is 1, the back arrow is hidden and leaving
     * mid-update is blocked. Its toVersion is compared with the pen's reported version to detect
     * success.
     */
    var deviceVersion: DeviceVersion? = null

    private lateinit var viewModel: ViewModel

    private var dialog: CommonDialog? = null

    /**
     * Latches on the first result 0, so the success screen and its pingbacks run once, even though
     * onResume and the config observer can post 0 repeatedly.
     */
    var upgradeSuccess = false

    /**
     * Set by any failure result or by UPLOAD_FAILED. While it is true, the progress observer
     * ignores updates, so a late progress value cannot overwrite the error label. Only result 0
     * clears it.
     */
    var errorShown = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_device_update)


        setStatusBar(this, Color.WHITE, "light")

        viewModel = ViewModelProviders.of(this).get(ViewModel::class.java)

        // The key must match the one written by createIntent.
        deviceVersion = intent.getParcelableExtra("info")
        this.showVersionInfo(deviceVersion)
        if (deviceVersion?.alert == 1) {
            iv_header_left.hide()
        }


        iv_header_left.setOnClickListener {
            onBackPressed()
        }
        header_bottom_line.hide()

        header_tv_title.text = getString(R.string.device_version)


        iv_stick.setImageResource(PenConfigFactory.createConfig().subConfig.updateIcon)
        highlightBleTip()


        // Download percentage. The click handler sets pb_update's max to 100 before starting, so
        // these values map directly onto the bar.
        viewModel.percentData.observe(this, Observer<Int> {
            if (it != null) {
                pb_update.progress = it
            }
        })

        // During upload the bar switches to byte units: max becomes the file size and progress
        // becomes the offset reported by the pen.
        viewModel.progressData.observe(this, Observer<ViewModel.UploadProgress> {
            if (null != it && !errorShown) {
                pb_update.max = it.fileSize
                if (btn_update.text != null && btn_update.text.toString() != getString(R.string.syncing_to_pen)) {
                    btn_update.text = getString(R.string.syncing_to_pen)
                }
                // Recompute the transfer speed at most once per second
                if (lastProgressTime == 0L) {
                    // The first sample only records a baseline. The displayed speed keeps its
                    // previous value (0 on a fresh screen) until a sample arrives at least 1000 ms
                    // later.
                    lastOffset = it.offset
                    lastProgressTime = System.currentTimeMillis()
                } else if (System.currentTimeMillis() - lastProgressTime >= 1000) {
                    lastProgressTime = System.currentTimeMillis()
                    // The difference is not divided by the elapsed time. For example, offsets
                    // 10,000 and then 30,000 give 20,000 bytes/s whether the gap was 1 s or 1.5 s.
                    bytesPerSecond = it.offset - lastOffset
                    lastOffset = it.offset
                }

                val speedStr = FileUtils2.formatKbOrMb(bytesPerSecond.toLong()) + "/s"
                pb_update.progress = it.offset
                // Long arithmetic keeps offset*100 from overflowing Int. For example, offset
                // 30,000,000 of 40,000,000 gives 75%.
                tv_package.text = "$speedStr  ${it.offset.toLong() * 100 / it.fileSize}%"
            }
        })


        // Result codes come from onUpgradeResult, or are posted locally as 0 when the pen's
        // version equals toVersion. Every failure code sends a pingback carrying it; code 0 does
        // so only on its first run.
        viewModel.resultData.observe(this, Observer<Int> { state ->

            if (state != null) {
                val pingMap = HashMap<String, String>()
                pingMap["result"] = state.toString()
                when (state) {
                    0 -> {
                        errorShown = false
                        logDebug("upgradeSuccess = $upgradeSuccess")
                        if (!upgradeSuccess) {
                            upgradeSuccess = true
                            toast(getString(R.string.finish_update), false)
                            cl_upgrade_content.hide()
                            tv_upgrade_tip.hide()
                            btn_update.hide()
                            cl_version.show()
                            install_loading.hide()
                            // Prefers the ZhiyinOS version string when UserManager has one;
                            // otherwise shows the target version.
                            val zhiyinVersion = UserManager.getInstance().getZhiyinOsVer()
                            if (zhiyinVersion.isNullOrEmpty()) {
                                tv_version.text = TimeUtils.getString(R.string.current_version) + "：" + deviceVersion?.toVersion
                            } else {
                                tv_version.text = TimeUtils.getString(R.string.current_version) + "：" + zhiyinVersion
                            }

                            tv_version_desc.text = TimeUtils.getString(R.string.currently_latest_version)

                            APIManager.getInstance().sendPingback(Page.tr_ota.name, Tag.tr_ota_update_result.name, Op.auto.name, pingMap)
                            APIManager.getInstance().sendPingback(Page.tr_device_manage_page.name, Tag.device_upgrade_successed.name, Op.click.name)
                            PingbackManager.getInstance(this@DeviceUpdateActivity).pingPage(Page.tr_ota, Tag.M_GJSJCG)
                            iv_header_left.show()
                        }
                    }
                    // Code 2 shows its own message and, unlike the other failures, leaves the
                    // button unchanged.
                    2 -> {
                        errorShown = true
                        tv_error_tip.text = TimeUtils.getString(R.string.basoc_version_error)
                        tv_error_tip.show()
                        APIManager.getInstance().sendPingback(Page.tr_ota.name, Tag.tr_ota_update_result.name, Op.auto.name, pingMap)
                        PingbackManager.getInstance(this@DeviceUpdateActivity).pingPage(Page.tr_ota, Tag.M_GJSJSB)
                    }
                    else -> {
                        errorShown = true
                        tv_error_tip.text = TimeUtils.getString(R.string.install_failed_please_retry)
                        tv_error_tip.show()
                        applyButtonState(TimeUtils.getString(R.string.re_install), true)
                        APIManager.getInstance().sendPingback(Page.tr_ota.name, Tag.tr_ota_update_result.name, Op.auto.name, pingMap)
                        PingbackManager.getInstance(this@DeviceUpdateActivity).pingPage(Page.tr_ota, Tag.M_GJSJSB)
                    }
                }
                // A second pass for the codes that also need a dialog. Posting 1 afterwards runs
                // the generic-failure branch again and sends another pingback with result 1.
                when (state) {
                    6 -> {
                        CommonDialog.Builder(this@DeviceUpdateActivity)
                                .setTitle(getString(R.string.update_disconnect_usb))
                                .setKnowButton(getString(R.string.know), object : CommonDialog.ButtonClickListener {
                                    override fun onClick(dialog: CommonDialog, inputText: String) {
                                        dialog.dismiss()
                                    }
                                })
                                .create().show()
                        viewModel.resultData.postValue(1)
                    }
                    7 -> {
                        CommonDialog.Builder(this@DeviceUpdateActivity)
                                .setTitle(getString(R.string.update_clear_space))
                                .setPositiveButton(getString(R.string.now_clean), object : CommonDialog.ButtonClickListener {
                                    override fun onClick(dialog: CommonDialog, inputText: String) {
                                        startActivity(SpaceManagerActivity.createIntent(this@DeviceUpdateActivity))
                                        dialog.dismiss()
                                    }
                                })
                                .setNegativeButton(getString(R.string.cancel), object : CommonDialog.ButtonClickListener {
                                    override fun onClick(dialog: CommonDialog, inputText: String) {
                                        dialog.dismiss()
                                    }
                                })
                                .create().show()
                        viewModel.resultData.postValue(1)
                    }
                }
            }
        })


        // Maps each status to a button label, enabled state and tips. DOWNLOADFINISH,
        // SEND_PACKAGE_REQUEST and UPLOADFINISH fall into the empty else. Because postValue
        // delivers only the latest pending value, states chained quickly may never reach this
        // observer.
        viewModel.statusData.observe(this, Observer<UpgradeStatus> { upgradeStatus ->
            logDebug("upgradeStatus=$upgradeStatus")
            when (upgradeStatus) {
                UpgradeStatus.IDLE -> {
                    // A missing battery reading counts as 0, so the button stays in the low-power
                    // state until batteryData holds a level above 30.
                    if ((viewModel.batteryData.value?.level ?: 0) > 30) {
                        // Keeps the re_install label set by a failure instead of reverting to the
                        // fresh-download label.
                        if (btn_update.text.toString() != getString(R.string.re_install)) {
                            applyButtonState(getString(R.string.down_and_update), true)
                            tv_error_tip.hide()
                            PingbackManager.getInstance(this@DeviceUpdateActivity).pingPageWithParams(Page.tr_ota, Tag.M_SJANZTZX, mapOf("status" to "1"))
                        }
                    } else {
                        applyButtonState(getString(R.string.update_low_power), false)
                        tv_error_tip.show()
                        tv_error_tip.text = getString(R.string.update_charge, PenConfigFactory.createConfig().chargeTip)
                        PingbackManager.getInstance(this@DeviceUpdateActivity).pingPageWithParams(Page.tr_ota, Tag.M_SJANZTZX, mapOf("status" to "2"))
                    }
                }
                UpgradeStatus.DOWNLOAD -> {
                    applyButtonState(getString(R.string.app_upgrade_desc), false)
                }
                // Also posted when the checksum fails or the downloaded MD5 does not match.
                UpgradeStatus.DOWNLOAD_FAIL -> {
                    applyButtonState(getString(R.string.re_down), true)
                    tv_error_tip.text = getString(R.string.update_fail)
                    tv_error_tip.show()
                    PingbackManager.getInstance(this@DeviceUpdateActivity).pingPageWithParams(Page.tr_ota, Tag.M_SJANZTZX, mapOf("status" to "3"))
                }
                UpgradeStatus.PACKAGE_RES -> {
                    applyButtonState(getString(R.string.syncing_to_pen), false)
                }
                UpgradeStatus.UPLOAD -> {
                    applyButtonState(getString(R.string.syncing_to_pen), false)
                }
                UpgradeStatus.WIFI_OPEN -> {
                    applyButtonState(getString(R.string.syncing_to_pen), false)
                }
                // Reveals the BLE hint, whose orange span is set up by highlightBleTip.
                UpgradeStatus.WIFI_OPEN_FAILED -> {
                    tv_switch_to_ble.show()
                    applyButtonState(getString(R.string.update_wifi_fail), true)
                }
                UpgradeStatus.WIFI_DISCONNECTED -> {
                    applyButtonState(getString(R.string.update_wifi_disconnected), true)
                }
                // The pen has the whole package and is installing, so the byte bar is swapped for
                // the loading indicator. The button is disabled here, so applyButtonState leaves
                // these views as they are.
                UpgradeStatus.STICK_DOWNLOAD_FINISH -> {
                    applyButtonState(getString(R.string.installing_and_restart), false)
                    pb_update.hide()
                    install_loading.show()
                    tv_error_tip.hide()
                    tv_package.hide()
                }
                // Posted by onUpgradeResult just before the result code, so the result observer
                // then settles the final screen.
                UpgradeStatus.FINISH -> {
                    applyButtonState(getString(R.string.down_and_update), true)
                    PingbackManager.getInstance(this@DeviceUpdateActivity).pingPageWithParams(Page.tr_ota, Tag.M_SJANZTZX, mapOf("status" to "1"))
                }
                // Comes from OtaProgressListener.onFailed.
                UpgradeStatus.UPLOAD_FAILED -> {
                    errorShown = true
                    applyButtonState(getString(R.string.re_install), true)
                    tv_error_tip.text = getString(R.string.update_failed_please_retry)
                    tv_error_tip.show()
                    PingbackManager.getInstance(this@DeviceUpdateActivity).pingPageWithParams(Page.tr_ota, Tag.M_SJANZTZX, mapOf("status" to "4"))
                }
                else -> {
                }
            }

        })

        // A reconnect dismisses the warning. A disconnect shows it only while status is before
        // STICK_DOWNLOAD_FINISH in enum order (IDLE through UPLOADFINISH) and Wi-Fi is not
        // connecting, not connected and not in power save.
        viewModel.connectedData.observe(this, Observer<Boolean> {
            if (it != null) {
                if (it) {
                    dialog?.dismiss()
                } else if (viewModel.statusData.value!! < UpgradeStatus.STICK_DOWNLOAD_FINISH
                        && !WifiControlManager.instance.isConnecting()
                        && WifiControlManager.instance.state == WifiState.WIFI_DISCONNECTED
                        && !WifiControlManager.instance.isPowerSaveEnabled()) {
                    showUploadWarningDialog()
                }
            }
        })


        // A level below 30 disables the button in any status. Recovery re-enables it only in IDLE.
        // The tip is shown with whatever text it last held; the IDLE status branch is where the
        // charge hint is written.
        viewModel.batteryData.observe(this, Observer<BatteryStatus> {
            if (it != null) {
                if (it.level < 30) {
                    applyButtonState(getString(R.string.update_low_power), false)
                    tv_error_tip.show()
                } else if (viewModel.statusData.value == UpgradeStatus.IDLE) {
                    applyButtonState(getString(R.string.down_and_update), true)
                    tv_error_tip.hide()
                }
            }
        })



        val penManager = TeemoService.instance.coreManager
        penManager.blueManager.btGetConfigCompleteUI.observe(this, Observer<Boolean> {
            if (null != it) {
                logDebug("version=" + penManager.version + ", toVersion=" + deviceVersion?.toVersion)
                // Success is inferred when penManager.version equals the target toVersion.
                // This observer fires on every non-null connection value.
                if (penManager.version == deviceVersion?.toVersion) {
                    viewModel.resultData.postValue(0)
                }
            }
        })

        // Sent once per onCreate, so a recreated activity reports opening again.
        APIManager.getInstance().sendPingback(Page.tr_ota.name, Tag.tr_ota_open.name, Op.auto.name)
    }

    override fun onResume() {
        super.onResume()
        logDebug("onResume")
        // Keeps the display on while the screen is visible; onPause clears the flag.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        val penManager = TeemoService.instance.coreManager
        // Covers a pen that already runs the target version. The upgradeSuccess latch stops
        // repeated success handling.
        if (penManager.version == deviceVersion?.toVersion) {
            viewModel.resultData.postValue(0)
        }
        PingbackManager.getInstance(this).pingPage(Page.tr_ota, Tag.M_GJSJYMZS)
    }

    /**
     * An enabled button means nothing is being transferred, so the bar is reset to 0/0 and the
     * progress, loading, size and BLE-tip views are hidden. A disabled button only greys the label
     * and leaves those views as they are.
     */
    private fun applyButtonState(text: String, isEnabled: Boolean) {
        btn_update.text = text
        btn_update.isEnabled = isEnabled
        if (isEnabled) {
            btn_update.setTextColor(Color.parseColor("#ffffff"))
            pb_update.progress = 0
            pb_update.max = 0
            pb_update.hide()
            install_loading.hide()
            tv_package.hide()
            tv_switch_to_ble.hide()
        } else {
            btn_update.setTextColor(Color.parseColor("#C1C1C7"))
        }
    }

    override fun onPause() {
        super.onPause()
        logDebug("onPause")
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }


    /**
     * With null info, only the current version is shown and btn_update gets no click handler.
     * Otherwise the upgrade panel is filled in and the handler below decides whether an update may
     * start.
     */
    private fun showVersionInfo(versionInfo: DeviceVersion?) {
        if (versionInfo == null) {
            val zhiyinVersion = UserManager.getInstance().getZhiyinOsVer()
            if (zhiyinVersion.isNullOrEmpty()) {
                tv_version.text = TimeUtils.getString(R.string.current_version)+"："+TeemoService.instance.coreManager.version
            } else {
                tv_version.text = TimeUtils.getString(R.string.current_version)+"："+zhiyinVersion
            }
            cl_version.show()
            cl_upgrade_content.hide()
        } else {
            // Kept for onWifiConnected, which restarts prepareUpgrade with it. waitingForWifi can
            // only become true in this branch's click handler, so the !! there always meets a
            // value set here.
            pendingVersion = versionInfo
            val zhiyinVersion = UserManager.getInstance().getZhiyinOsVer()
            if (zhiyinVersion.isNullOrEmpty()) {
                tv_version.text = versionInfo.toVersion
                tv_version_new.text = versionInfo.toVersion
            } else {
                tv_version.text = "ZhiyinOS " + versionInfo.version
                tv_version_new.text = "ZhiyinOS " + versionInfo.version
            }

            val fileSize = FileUtils2.formatMb(versionInfo.fileSize)
            tv_version_size.text = TimeUtils.getString(R.string.version_size)+" " + fileSize
            cl_upgrade_content.show()
            cl_version.hide()

            tv_content_upgrade.text = versionInfo.updateContent
            tv_upgrade_tip.show()
            btn_update.show()

            // The checks run in order and any of them can stop the start: a Wi-Fi link on a model
            // other than c1_max, a disconnected pen, a blocking pen state, then an OTG connection.
            // Only when all pass is the button disabled and prepareUpgrade called.
            btn_update.setOnClickListener {

                TeemoService.instance.checkSyncingSession()
                // Only the c1_max model name sets this. It enables the Wi-Fi callbacks below and
                // allows starting while Wi-Fi is connected.
                waitingForWifi = PenModelHelper.toDeviceModelName(BlueManager.getInstance().deviceName) == "c1_max"
                val btn = btn_update

                // Pinged only for the fresh-download label, not for retries.
                if (btn.text == getString(R.string.down_and_update)) {
                    PingbackManager.getInstance(this@DeviceUpdateActivity).pingPage(Page.tr_ota, Tag.M_DJGJSJXZ)
                }

                if (!waitingForWifi && WifiControlManager.instance.state == WifiState.WIFI_CONNECTED) {
                    toast(getString(R.string.can_not_update_on_wifi))
                    return@setOnClickListener
                }

                // Compared with false, not null, so an unknown connection state lets the click
                // through.
                if (viewModel.connectedData.value == false) {
                    if (!WifiControlManager.instance.isConnecting()
                            && WifiControlManager.instance.state == WifiState.WIFI_DISCONNECTED &&
                            !WifiControlManager.instance.isPowerSaveEnabled()) {
                        showUploadWarningDialog()
                    }
                    return@setOnClickListener
                }

                // Proceeds only when showPenStateWarning finds no blocking pen state (it shows its dialog otherwise).
                if (!showPenStateWarning(getString(R.string.perform_firmware_update))) {
                    if (UserManager.getInstance().isConnectedOtg()) {
                        CommonDialog.Builder(this@DeviceUpdateActivity)
                                .setTitle(getString(R.string.update_disconnect_otg))
                                .setKnowButton(getString(R.string.know), object : CommonDialog.ButtonClickListener {
                                    override fun onClick(dialog: CommonDialog, inputText: String) {
                                        dialog.dismiss()
                                    }
                                })
                                .create().show()
                        return@setOnClickListener
                    }
                    APIManager.getInstance().sendPingback(Page.tr_ota.name, Tag.tr_ota_update_click.name, Op.click.name)
                    tv_error_tip.hide()
                    tv_switch_to_ble.hide()
                    btn.isEnabled = false

                    // The bar starts in percent units for the download; the progress observer
                    // later switches max to the file size.
                    pb_update.progress = 0
                    pb_update.max = 100
                    pb_update.show()
                    viewModel.prepareUpgrade(versionInfo)
                }
            }
        }
    }


    /**
     * In IDLE the screen closes, unless alert is 1 and the pen is connected. FINISH always closes.
     * Every other status means work is under way and leads to a dialog.
     */
    override fun onBackPressed() {
        when (viewModel.statusData.value) {
            UpgradeStatus.IDLE -> {
                if (deviceVersion?.alert == 1 && BlueManager.getInstance().connectionState == State.STATE_CONNECTED) {
                    toast(getString(R.string.force_firmware_update_back))
                } else {
                    finish()
                }

                return
            }
            UpgradeStatus.FINISH -> {
                finish()
                return
            }
            else -> {}
        }
        // With alert 1, the dialog cannot be cancelled and only offers acknowledgement, so the
        // user stays on the screen.
        if (deviceVersion?.alert == 1) {
            CommonDialog.Builder(this)
                    .setTitle(getString(R.string.press_back_when_force_firmware_update))
                    .setCancelable(false)
                    .setKnowButton(getString(R.string.know), object : CommonDialog.ButtonClickListener {
                        override fun onClick(dialog: CommonDialog, inputText: String) {
                            dialog.dismiss()
                        }
                    })
                    .create().show()
            return
        }
        val listener = object : CommonDialog.ButtonClickListener {
            override fun onClick(dialog: CommonDialog, inputText: String) {
                dialog.dismiss()
                viewModel.cancelUpgrade()
                viewModel.penManager.clearTask()
                // uploadFinish with resumeOffset and flag 0x01, followed by finish, runs 200 ms
                // later on the main looper, after cancelUpgrade and clearTask have already
                // returned.
                viewModel.handler.postDelayed({
                    viewModel.penManager.uploadFinish(viewModel.resumeOffset, 0x01)
                    finish()
                }, 200)

            }
        }
        CommonDialog.Builder(this)
                .setTitle(getString(R.string.edit_cancle_update_warn))
                .setEditable("", false)
                .setPositiveButton(getString(R.string.sure), listener)
                .setNegativeButton(getString(R.string.cancel), object : CommonDialog.ButtonClickListener {
                    override fun onClick(dialog: CommonDialog, inputText: String) {
                        dialog.dismiss()
                    }
                })
                .create().show()
    }

    /**
     * Colours characters 2 to 4 (end index 5 is exclusive) of the try_ble_upgrade text. The string
     * must be at least 5 characters long, or setSpan throws.
     */
    private fun highlightBleTip() {
        val msg = SpannableString(getString(R.string.try_ble_upgrade))
        msg.setSpan(ForegroundColorSpan(Color.parseColor("#FF7B11")), 2, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        tv_switch_to_ble.text = msg
    }

    /**
     * Survives activity recreation and owns the whole transfer: the download, the request to the
     * pen, the upload thread and the listeners. It registers its OTA and connection listeners in
     * init, and onCleared removes them after cancelling any running step.
     */
    class ViewModel(application: Application) : AndroidViewModel(application) {
        /**
         * Read only by the cancel path in onBackPressed, where it is passed to uploadFinish.
         */
        var resumeOffset = 0
        /**
         * Set by the upload thread from the file length. onProgress posts progress only once this
         * is positive.
         */
        var fileLength = 0L

        val percentData = MutableLiveData<Int>()

        val statusData: MutableLiveData<UpgradeStatus> = MutableLiveData()


        val connectedData = MutableLiveData<Boolean>()

        private var downloadId = 0
        /**
         * One fixed file shared by the download, the MD5 checks, the checksum and the upload.
         * setForceReDownload makes each new download overwrite it.
         */
        private val otaFilePath = File(FileUtils2.getFileRoot(), "ota.zip").absolutePath
        val penManager: StickManager = TeemoService.instance.coreManager

        /**
         * Payload bytes per OTA package, derived from the Bluetooth MTU. It is read once at
         * construction, so a later MTU change does not reach this ViewModel.
         */
        val packetSize = penManager.blueManager.MTU - 26

        /**
         * Sender-queue depth above which the upload thread waits. onProgress wakes the thread once
         * the queue is at or below this value.
         */
        val maxQueueSize = 10

        val resultData = MutableLiveData<Int>()
        /**
         * Bond checks left for disconnects during pen installation. onDownloadFinish resets it to
         * 20.
         */
        var retryLeft = 20

        var progressData = MutableLiveData<UploadProgress>()

        /**
         * The same LiveData that StickManager exposes, not a copy owned by this ViewModel.
         */
        val batteryData: MutableLiveData<BatteryStatus> = StickManager.getInstance().batteryStatus

        /**
         * OtaPackRequestTask cancels the previous thread before assigning a new one, so only the
         * latest thread keeps its run flag set.
         */
        var uploadThread: UploadThread? = null

        /**
         * Monitor shared by the upload thread, which waits on it, and by onProgress and cancel,
         * which notify it.
         */
        val uploadLock = Any()

        /**
         * Start offset of the last packet queued; onProgress declares the upload finished when the
         * pen reports exactly this offset. OtaPackRequestTask sets it to uid, the thread sets it
         * to -1 on start, and then to the real value after queuing the final batch. It is separate
         * from the activity's own lastOffset.
         */
        var lastOffset = 0

        private val uploadCallback: OTAListener = OtaProgressListener(this)

        /**
         * Runs on the main looper. stateListener sends message 1 on each disconnect.
         */
        val handler = object : Handler(Looper.getMainLooper()) {
            override fun handleMessage(msg: Message?) {
                super.handleMessage(msg)
                when (msg?.what) {
                    1 -> {
                        logDebug("handler connect failed upgradeStatus.value=" + statusData.value + " ")
                        // Once the pen has finished receiving, each disconnect spends one of the
                        // remaining bond checks. In any other status, a disconnect cancels the
                        // upgrade.
                        when (statusData.value) {
                        //下载完成
                            UpgradeStatus.STICK_DOWNLOAD_FINISH -> {
                                logDebug("retry connect " + retryLeft)
                                if (retryLeft > 0) {
                                    penManager.blueManager.isBonded()
                                    retryLeft--
                                }
                            }
                            else -> {
                                cancelUpgrade()
                            }
                        }
                    }
                }
            }
        }

        /**
         * Translates Bluetooth state changes into connectedData values. Every disconnect also
         * sends message 1 to the handler.
         */
        private val stateListener = object : ConnectStateListener {
            override fun onStateChange(device: BluetoothDevice?, newState: State) {
                if (newState == State.STATE_DISCONNECTED) {
                    connectedData.postValue(false)
                    handler.sendEmptyMessage(1)
                } else if (newState == State.STATE_CONNECTED) {
                    connectedData.postValue(true)
                }
            }

        }

        init {
            // statusData stays null until this posted value is dispatched on the main thread.
            statusData.postValue(UpgradeStatus.IDLE)
            penManager.setOtaListener(uploadCallback)
            penManager.blueManager.registerResultListener(stateListener)
        }



        /**
         * Reuses ota.zip when its MD5 already equals versionInfo.md5, skipping the download. Any
         * other case, including a missing file, downloads again.
         */
        fun prepareUpgrade(versionInfo: DeviceVersion) {
            val file = File(otaFilePath)
            if (file.exists()) {
                val md5 = Md5Util.getFileMd5(file)
                if (md5 == versionInfo.md5) {
                    requestOtaToStick(versionInfo)
                    return
                }
            }
            downloadPackage(versionInfo)
        }

        private fun requestOtaToStick(versionInfo: DeviceVersion) {
            statusData.postValue(UpgradeStatus.SEND_PACKAGE_REQUEST)
            // A checksum failure ends in DOWNLOAD_FAIL, so the user can retry from the download
            // button.
            val checksum = try {
                FileChecksum.computeChecksum(otaFilePath)
            } catch (e: RuntimeException) {
                logError("checksum failed ${e.message}")
                statusData.postValue(UpgradeStatus.DOWNLOAD_FAIL)
                return
            }
            val timestamp = App.getInstance()?.lastTimestamp!!

            // Only the low 16 bits go into the request. For example, a timestamp of 0x12345 gives
            // 0x2345.
            val version = (timestamp and 0xFFFF).toInt()
            val data = OtaPushData(
                    version,
                    versionInfo.fromVersion,
                    versionInfo.toVersion,
                    versionInfo.fileSize.toInt(),
                    checksum)

            logDebug("requestOTAToStick data = $data")

            // The pen's reply arrives as onOTAPackReq on OtaProgressListener, which starts the
            // upload thread.
            penManager.sendRequestUploadOTA(data)
        }

        fun cancelUpgrade() {
            logDebug("cancelUpgrade")
            // Does nothing to the transfer when status is still null. The < test relies on enum
            // order: statuses before UPLOADFINISH also drop queued OTA data and reset connection
            // priority, while later ones keep them. Any run-in-progress speed is reported as
            // unfinished.
            statusData.value?.let { status ->
                //取消下载
                if (status == UpgradeStatus.DOWNLOAD && downloadId > 0) {
                    FileDownloader.getImpl().clear(downloadId, otaFilePath)
                }
                uploadThread?.cancel()
                if (status < UpgradeStatus.UPLOADFINISH) { // 取消升级
                    TeemoService.instance.coreManager.clearOtaData()
                    penManager.blueManager.resetConnectionPriority()
                }
                statusData.postValue(UpgradeStatus.IDLE)
                reportTransferSpeed(false)
            }
            handler.sendEmptyMessage(2)
        }

        /**
         * Cancels first, so the upload thread is stopped before the listeners are detached.
         */
        override fun onCleared() {
            super.onCleared()
            logDebug("onCleared")
            cancelUpgrade()
            penManager.setOtaListener(null)
            handler.removeMessages(1)
            penManager.blueManager.unregisterResultListener(stateListener)
        }

        /**
         * Streams ota.zip starting at startRequestLength, the byte count the pen reports as
         * received. A repeated pack request therefore continues from that offset.
         */
        inner class UploadThread(private val startRequestLength: Int) : Thread() {

            private var threadRun = true

            override fun run() {
                super.run()
                // -1 ensures no progress value can match before the final packet has been queued.
                lastOffset = -1
                upload(startRequestLength)
            }

            /**
             * Clears the run flag and wakes the thread if it is waiting. The loop checks the flag
             * after each batch, so a batch already read is still queued.
             */
            fun cancel() {
                threadRun = false
                synchronized(uploadLock) {
                    (uploadLock as Object).notifyAll()
                }
            }

            fun upload(fromOffset: Int) {
                statusData.postValue(UpgradeStatus.UPLOAD)
                penManager.blueManager.requestConnectionPriority()
                var raf: RandomAccessFile? = null
                try {
                    raf = RandomAccessFile(otaFilePath, "r")
                    fileLength = raf.length()
                    val readPackageStart = 1
                    // Packets remaining, numbered from 1. With packetSize 100, 1,000 bytes left
                    // gives end 10, and 1,001 bytes gives 11.
                    val readPackageEnd = Math.ceil((raf.length() - fromOffset).toDouble() / packetSize).toInt() - 1 + readPackageStart
                    val readPackageCount = readPackageEnd - readPackageStart + 1
                    logDebug("ota upload packageStart=$readPackageStart, packageEnd=$readPackageEnd, packageCount=$readPackageCount")

                    if (fromOffset > 0) {
                        raf.seek(fromOffset.toLong())
                    }

                    // Reads at most 100 packets per batch.
                    val maxReadPackage = if (readPackageCount > 100) 100 else readPackageCount
                    val readBuffer = ByteArray(packetSize * maxReadPackage)

                    var packageIndex = readPackageStart
                    var readLength = fromOffset
                    do {
                        val readCount = raf.read(readBuffer)

                        if (readCount > 0) {
                            val otaPackages = buildOtaPackages(packageIndex, readLength, readBuffer, readCount)
                            readLength += readCount
                            val data = ArrayList(otaPackages)
                            penManager.uploadOTA(data)
                            packageIndex += otaPackages.size
                            lastIndex += otaPackages.size

                            // Every packet is queued, so the thread records the last packet's
                            // start offset, which onProgress waits for, and stops without
                            // throttling.
                            if (packageIndex > readPackageEnd) {
                                lastOffset = data.last().offset
                                logDebug("lastOffset = $lastOffset")
                                break
                            }

                            // Throttle until the sender queue drains
                            synchronized(uploadLock) {
                                val queueSize = penManager.getOtaSenderQueueSize()
                                logDebug("upload getOtaSenderQueueSize = $queueSize")
                                // Waits only when more than maxQueueSize packages are queued.
                                // onProgress or cancel wakes it.
                                if (queueSize > maxQueueSize) {
                                    (uploadLock as Object).wait()
                                }
                                logDebug("uploadLock notify")
                            }
                            logDebug("threadRun = $threadRun")

                        }

                        // End of file (-1) or cancellation ends the loop.
                        if (readCount == -1 || !threadRun) {
                            break
                        }
                    } while (true)

                } catch (e: Exception) {
                    // Any exception is logged and ends the upload. No status is posted here.
                    LogHelper.logThrowable(e)
                } finally {
                    raf?.close()
                }
            }
        }

        private var startTime = 0L
        private var startIndex = 0
        /**
         * Counts packages queued since resetCounters. startIndex is only ever set to 0.
         */
        private var lastIndex = 0

        fun resetCounters() {
            startTime = System.currentTimeMillis()
            startIndex = 0
            lastIndex = 0
        }

        /**
         * Reports once per run: it needs the startTime set by resetCounters and zeroes it
         * afterwards. Each package counts as packetSize plus 4 bytes, so 50 packages of 100 bytes
         * in 2,000 ms give 104*50*1000/2000 = 2,600 bytes/s.
         */
        fun reportTransferSpeed(end: Boolean = true) {

            if (startTime > 0) {
                val endTime = System.currentTimeMillis()
                logDebug(" startTime:$startTime,startIndex:$startIndex,lastIndex:$lastIndex,endTime:$endTime")
                if (startTime > 0) {
                    val elapsed = endTime - startTime
                    val countIndex = (lastIndex - startIndex).toFloat()
                    val speed = (packetSize + 4) * countIndex * 1000 / elapsed.toFloat()
                    val transferSpeed = FileUtils2.formatKbOrMb(speed.toLong())
                    logMarked("countIndex:$countIndex" + "[" + startIndex + "-" + lastIndex + "]" + " speed:" + transferSpeed + " avInterval:" + elapsed.toFloat() / countIndex + " elapsed:" + elapsed + " end:" + end)

                    val map = HashMap<String, String>()
                    // Drops the last two characters of the formatted speed before sending it as
                    // "rate".
                    val transferSpeedStr = transferSpeed.substring(0, transferSpeed.length - 2)
                    map.put("rate", transferSpeedStr)
                    map.put("elapsed", elapsed.toString())

                    APIManager.getInstance().sendPingback(Page.tr_BLE.name, Tag.ble_data_upload.name, Op.auto.name, map)
                }
                startTime = 0
            }
        }

        @Keep
        data class UploadProgress(val offset: Int, val fileSize: Int)

        /**
         * Splits one read batch into packages with consecutive indices and offsets. For example,
         * 250 bytes at index 5, offset 0 and packetSize 100 give (5,0,100), (6,100,100) and
         * (7,200,50).
         */
        private fun buildOtaPackages(startIndex: Int, fileOffset: Int, buffer: ByteArray, readCount: Int): ArrayList<OTAPackage> {
            val arrayList = ArrayList<OTAPackage>()
            var index = startIndex
            var offset = fileOffset
            var readLength = 0
            while (readLength < readCount) {
                var currentLength = packetSize
                val remain = readCount - readLength
                if (remain < packetSize) {
                    currentLength = remain
                }
                // Every package carries a full packetSize array. A short last chunk leaves the
                // tail zero-filled, while length records the real byte count.
                val data = ByteArray(packetSize)
                System.arraycopy(buffer, readLength, data, 0, currentLength)

                val pkg = OTAPackage(index, offset, currentLength, data)
                arrayList.add(pkg)

                offset += currentLength
                readLength += currentLength
                index++

            }
            return arrayList
        }

        fun downloadPackage(versionInfo: DeviceVersion) {

            downloadId = FileDownloader.getImpl()
                    .create(versionInfo.url)
                    .setPath(otaFilePath)
                    .setForceReDownload(true)
                    .setCallbackProgressTimes(100)
                    .setListener(object : FileDownloadSampleListener() {

                        override fun progress(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {
                            super.progress(task, soFarBytes, totalBytes)
                            // Long arithmetic keeps soFarBytes*100 from overflowing Int for files
                            // above about 21 MB.
                            percentData.postValue((soFarBytes.toLong() * 100 / totalBytes).toInt())
                        }

                        override fun completed(task: BaseDownloadTask?) {
                            super.completed(task)
                            percentData.postValue(100)
                            statusData.postValue(UpgradeStatus.DOWNLOADFINISH)
                            logDebug("downloadfile file_md5=${Md5Util.getFileMd5(File(otaFilePath))} , remote_md5=${versionInfo.md5}" )
                            // The MD5 is checked again after the download. On a mismatch the file
                            // stays, and the next prepareUpgrade downloads it again because its
                            // MD5 still differs.
                            if (Md5Util.getFileMd5(File(otaFilePath)) != versionInfo.md5) {
                                logError("MD5不匹配")
                                statusData.postValue(UpgradeStatus.DOWNLOAD_FAIL)
                            } else {
                                // Zeroed so that cancelUpgrade no longer tries to clear a finished
                                // download.
                                downloadId = 0
                                requestOtaToStick(versionInfo)
                            }
                        }

                        override fun error(task: BaseDownloadTask?, e: Throwable?) {
                            super.error(task, e)
                            logError("downlaod failed ${e?.message}")
                            downloadId = 0
                            statusData.postValue(UpgradeStatus.DOWNLOAD_FAIL)
                        }
                    }).start()
            // Posted after start() returns; the listener's own states arrive later through the
            // same postValue queue.
            statusData.postValue(UpgradeStatus.DOWNLOAD)
        }
    }

    /**
     * Declaration order is part of the behaviour. cancelUpgrade and the connection observer
     * compare with <, so every entry after UPLOADFINISH, including the failure and Wi-Fi states,
     * counts as past that point.
     */
    enum class UpgradeStatus{
        IDLE,
        DOWNLOAD, // 下载
        DOWNLOADFINISH,//下载完成
        SEND_PACKAGE_REQUEST,
        PACKAGE_RES,
        UPLOAD,
        UPLOADFINISH, // 发送音笔完成
        STICK_DOWNLOAD_FINISH, //音笔安装完成
        FINISH,
        DOWNLOAD_FAIL,
        UPLOAD_FAILED,
        WIFI_OPEN,
        WIFI_OPEN_FAILED,
        WIFI_DISCONNECTED
    }

    /**
     * Speed-sampling state used only by the progress observer, separate from the ViewModel's
     * lastOffset. It lives in the activity, so recreation resets it.
     */
    var lastProgressTime = 0L

    var lastOffset = 0

    var bytesPerSecond = 0

    /**
     * Gates all three Wi-Fi callbacks below. It is set on each click of the update button.
     */
    private var waitingForWifi = false

    private var pendingVersion: DeviceVersion? = null

    companion object {

        /**
         * Stores info under the "info" key read back in onCreate; null leads to the version-only
         * view.
         */
        fun createIntent(context: Context, info: DeviceVersion?): Intent {
            val intent = Intent(context, DeviceUpdateActivity::class.java)
            intent.putExtra("info", info)
            return intent
        }
    }

    private fun showUploadWarningDialog() {
        // The dialog field is never reset. Once created, later calls show the same instance again.
        if (dialog != null) {
            dialog?.show()
            return
        }

        // Confirming opens PickActivity and closes this screen; cancelling only closes it.
        val confirmClick = object : CommonDialog.ButtonClickListener {
            override fun onClick(dialog: CommonDialog, inputText: String) {

                dialog.dismiss()
                startActivity(Intent(this@DeviceUpdateActivity, PickActivity::class.java))
                finish()

            }
        }

        val cancelClick = object : CommonDialog.ButtonClickListener {
            override fun onClick(dialog: CommonDialog, inputText: String) {
                dialog.dismiss()
                finish()
            }
        }

        // Not cancelable, so the user must press one of the two buttons.
        dialog = CommonDialog.Builder(this@DeviceUpdateActivity).setTitle(getString(R.string.upload_disconnect_warm))
                .setEditable("", false)
                .setPositiveButton(getString(R.string.sure), confirmClick)
                .setCancelable(false)
                .setNegativeButton(getString(R.string.cancel), cancelClick)
                .create()

        dialog!!.show()
    }

    override fun showWifiDisconnectedToast() {
        CommonDialog.Builder(this)
                .setTitle(getString(R.string.wifi_disconnected))
                .setKnowButton(getString(R.string.know), object : CommonDialog.ButtonClickListener {
                    override fun onClick(dialog: CommonDialog, inputText: String) {
                        dialog.dismiss()
                        // Acknowledging starts HomeActivity in a fresh task, which clears this
                        // screen and every other activity in that task.
                        startActivity(Intent(this@DeviceUpdateActivity, HomeActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
                        finish()
                    }
                }).create().show()
    }

    override fun onWifiConnectFail() {
        super.onWifiConnectFail()
        // Acts only for the Wi-Fi path and only while status is WIFI_OPEN; failures at any other
        // stage are ignored.
        if (waitingForWifi) {
            if (viewModel.statusData.value == UpgradeStatus.WIFI_OPEN) {
                viewModel.statusData.postValue(UpgradeStatus.WIFI_OPEN_FAILED)
            }
        }
    }

    override fun onWifiConnected() {
        super.onWifiConnected()
        // A Wi-Fi link established while in WIFI_OPEN restarts the flow from prepareUpgrade, which
        // reuses ota.zip if its MD5 still matches.
        if (waitingForWifi) {
            if (viewModel.statusData.value == UpgradeStatus.WIFI_OPEN) {
                // 重新开始下载升级
                viewModel.prepareUpgrade(pendingVersion!!)
            }
        }
    }

    override fun onWifiDisconnected() {
        super.onWifiDisconnected()
        // Only a drop during UPLOAD is reported. The upload thread itself is not cancelled here.
        if (waitingForWifi) {
            if (viewModel.statusData.value == UpgradeStatus.UPLOAD) {
                viewModel.statusData.postValue(UpgradeStatus.WIFI_DISCONNECTED)
            }
        }
    }

    /**
     * Receives the pen's OTA callbacks and holds the ViewModel strongly; onCleared detaches it.
     * onOTAPackReq hops to the main looper, while the other callbacks post LiveData values
     * directly from the calling thread.
     */
    class OtaProgressListener(val viewModel: ViewModel) : OTAListener {
        private val handler = Handler(Looper.getMainLooper())

        override fun onOTAPackReq(uid: Int, receivedCount: Int) {
            handler.post(OtaPackRequestTask(this, uid, receivedCount))
        }

        override fun onDownloadFinish(uid: Int) {
            logVerbose(this, "onDownloadFinish uid=${uid}")
            viewModel.statusData.postValue(UpgradeStatus.STICK_DOWNLOAD_FINISH)
            // The pen has received everything, so the high connection priority requested at upload
            // start is released and the bond-check budget is refilled.
            viewModel.penManager.blueManager.resetConnectionPriority()

            viewModel.retryLeft = 20
        }

        override fun onUpgradeResult(uid: Int, status: Int) {
            logVerbose(this, "onUpgradeResult status=${status}")
            viewModel.statusData.postValue(UpgradeStatus.FINISH)
            // Every result, success or failure, arrives together with FINISH.
            viewModel.resultData.postValue(status)
        }

        override fun onProgress(progress: Int) {
            // No progress is posted before the upload thread has read the file length.
            if (viewModel.fileLength > 0) {
                viewModel.progressData.postValue(ViewModel.UploadProgress(progress, viewModel.fileLength.toInt()))
            }

            // Wake the waiting upload thread once the sender queue has drained enough
            synchronized(viewModel.uploadLock) {
                val otaSenderQueueSize = viewModel.penManager.getOtaSenderQueueSize()
                logDebug(this, "getOtaSenderQueueSize = $otaSenderQueueSize")
                if (otaSenderQueueSize <= viewModel.maxQueueSize) {
                    (viewModel.uploadLock as java.lang.Object).notifyAll()
                    logDebug(this, "uploadLock notifyAll")
                }
            }

            // A match with the last packet's start offset marks the end. For example, a 1,050-byte
            // file in 100-byte packets finishes when 1,000 is reported.
            if (progress == viewModel.lastOffset) {
                viewModel.statusData.postValue(UpgradeStatus.UPLOADFINISH)
                logDebug(this, "uploadFinish uid=${viewModel.lastOffset}")
                viewModel.penManager.uploadFinish(viewModel.lastOffset)
                viewModel.reportTransferSpeed()
            }
        }

        override fun onFailed() {
            viewModel.statusData.postValue(UpgradeStatus.UPLOAD_FAILED)
        }
    }

    class OtaPackRequestTask(val outer: OtaProgressListener, val uid: Int, val receivedCount: Int) : Runnable {
        /**
         * Runs on the main looper for each pack request. It drops data still queued from a running
         * upload, restarts the speed counters, and replaces any upload thread with one starting at
         * receivedCount.
         */
        override fun run() {
            logVerbose(outer, "onOTAPackReq uid=${uid} receivedCount=${receivedCount} ")
            if (outer.viewModel.statusData.value == UpgradeStatus.UPLOAD) {
                outer.viewModel.penManager.clearOtaData()
            }
            outer.viewModel.statusData.postValue(UpgradeStatus.PACKAGE_RES)
            TeemoService.getInstance().coreManager.increaseSleepTime()
            // The new thread overwrites this with -1 as soon as it runs.
            outer.viewModel.lastOffset = uid
            outer.viewModel.resetCounters()
            outer.viewModel.uploadThread?.cancel()
            outer.viewModel.uploadThread = outer.viewModel.UploadThread(receivedCount)
            outer.viewModel.uploadThread?.start()
        }

    }

    /**
     * Each of the five listener classes here only dismisses the dialog it is given.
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
