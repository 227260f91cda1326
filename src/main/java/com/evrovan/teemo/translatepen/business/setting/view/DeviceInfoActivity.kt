/*
 * Shows and edits the settings of the connected pen: a looping product video, battery, storage,
 * version, serial number, volume, mute, recording options, auto shutdown and unbinding. onCreate
 * picks the visible rows from the device strategy in PenConfigFactory's config, wires the click
 * and switch listeners, and subscribes to DeviceInfoViewModel live data. Those emissions redraw
 * the screen directly or through refreshDeviceInfoView, clearDeviceInfoView and refreshSwitches,
 * which read their values from SettingSyncManager, UserManager and the view model. Connection,
 * WiFi, unbind and rebind callbacks from the parent activity redraw rows or close the screen, and
 * the MediaPlayer lives from onCreate until onDestroy.
 */
package com.evrovan.teemo.translatepen.business.setting.view

import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.SurfaceTexture
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.util.TypedValue
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import com.afollestad.materialdialogs.MaterialDialog
import com.evrovan.teemo.bluetooth.BlueManager
import com.evrovan.teemo.bluetooth.penconfig.DeviceInfoStrategy
import com.evrovan.teemo.bluetooth.penconfig.PenConfigFactory
import com.evrovan.teemo.log.util.dp2px
import com.evrovan.teemo.log.util.logDebug
import com.evrovan.teemo.log.util.logInfo
import com.evrovan.teemo.translatepen.Op
import com.evrovan.teemo.log.util.show
import com.evrovan.teemo.log.util.hide
import com.evrovan.teemo.log.util.toast
import com.evrovan.teemo.log.util.getLoadingDialog
import com.evrovan.teemo.log.util.setStatusBar
import com.evrovan.teemo.translatepen.Page
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.TRTestActivity
import com.evrovan.teemo.translatepen.Tag
import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.analytics.APIManager
import com.evrovan.teemo.translatepen.business.home.view.HomeActivity
import com.evrovan.teemo.translatepen.business.upgrade.DeviceUpdateActivity
import com.evrovan.teemo.translatepen.business.wifitrans.WifiTransferActivity
import com.evrovan.teemo.translatepen.common.view.CommonDialog
import com.evrovan.teemo.translatepen.common.view.CommonSelectDialog
import com.evrovan.teemo.translatepen.hardware.bluetooth.BatteryStatus
import com.evrovan.teemo.translatepen.hardware.bluetooth.StickState
import com.evrovan.teemo.translatepen.hardware.wifi.WifiState
import com.evrovan.teemo.translatepen.manager.SettingSyncManager
import com.evrovan.teemo.translatepen.manager.UserManager
import com.evrovan.teemo.translatepen.pingback.PingbackManager
import com.evrovan.teemo.translatepen.room.RecordMode
import com.evrovan.teemo.translatepen.room.RecordType
import com.evrovan.teemo.translatepen.util.LocaleUtil
import com.evrovan.teemo.translatepen.util.TimeUtils
import com.evrovan.teemo.translatepen.util.ToastUtils
import com.evrovan.teemo.wifi.WifiControlManager
import kotlinx.android.synthetic.main.activity_device_info.*
import java.util.HashMap
import java.util.Locale

class DeviceInfoActivity : DeviceInfoBleStateAwareActivity() {

    companion object {
        /**
         * Builds the intent that opens this screen; it carries no extras.
         */
        fun createIntent(context: Context) = Intent(context, DeviceInfoActivity::class.java)
    }

    /**
     * Created in onCreate; observers and listeners registered there use it, so it must be assigned
     * before any of them can fire.
     */
    lateinit var viewModel: DeviceInfoViewModel
    /**
     * Shown whenever infoLiveData emits a message and dismissed once the device config has been
     * read; cancelling it closes the screen.
     */
    lateinit var loadingDialog: MaterialDialog
    /**
     * Kept so that a later config-complete signal can dismiss the not-recording disconnect dialog;
     * the recording variant is not stored here.
     */
    private var disconnectDialog: CommonDialog? = null
    /**
     * Owned by this activity: created and prepared in onCreate, stopped and released in onDestroy.
     */
    var mediaPlayer: MediaPlayer? = null
        private set

    private var volume = 0

    /**
     * Preference keys passed to viewModel.setUserSetting for the light and auto-delete switches.
     */
    private val lightKey = "light"
    private val autoDeleteKey = "autodel"

    /*
        保存自动删除设置的key
     */
    fun getAutoDeleteKeyValue() = autoDeleteKey

    /**
     * Message codes for the handler below.
     */
    private val volumeMsgWhat = 100001
    private val progressMsgWhat = 100002

    private val retryCount = 5

    /**
     * Posts progressMsgWhat back to itself every 50 ms to poll the player position, leaving the
     * main loop idle in between. It stops once the front still image is hidden or the movie row is gone.
     */
    private val handler = object : Handler() {
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            when (msg?.what) {
                // Clears any queued copies of this message and resets the volume field to zero.
                volumeMsgWhat -> {
                    removeMessages(volumeMsgWhat)
                    volume = 0
                }
                progressMsgWhat -> {
                    if (rl_device_movie.visibility == View.GONE) return
                    mediaPlayer?.let {
                        // A player that has been released or is in an error state can throw here;
                        // the position then counts as 0, so polling simply continues.
                        val p = try {
                            it.currentPosition
                        } catch (e: Exception){
                            e.printStackTrace()
                            0
                        }
                        // Once playback is past 100 ms the video has a frame to show, so the still
                        // image placed over it is hidden. Example: at 80 ms the image stays and
                        // another poll is queued for 50 ms later.
                        if (p > 100) {
                            iv_device_sitck_front.visibility = View.INVISIBLE
                        }
                    }
                    if (iv_device_sitck_front.visibility == View.INVISIBLE) {
                        removeMessages(progressMsgWhat)
                    } else sendEmptyMessageDelayed(progressMsgWhat, 50)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_device_info)
        setStatusBar(Color.WHITE, "light")
        // The header title uses the model's display name from the pen config.
        header_tv_title.text = getString(R.string.manage, PenConfigFactory.createConfig().displayName)
        iv_header_right.hide()
        header_bottom_line.hide()

        iv_header_left.setOnClickListener {
            finish()
        }
        // When the pen is reached over WiFi, unbinding needs the WiFi password typed into a
        // dialog. Otherwise the view model unbinds without a password.
        cancel_pair.setOnClickListener {
            if (WifiControlManager.instance.state == WifiState.WIFI_CONNECTED) {
                showEditDialog(
                    title = getString(R.string.please_input_wifi_password),
                    action = object : Function1<String, Unit> {
                        override fun invoke(password: String) {
                            viewModel.unbind(password)
                        }
                    }
                )
            } else {
                unbindDevice()
            }
        }

        // Plays the model-specific video bundled as a raw resource of this app, addressed through
        // an android.resource URI.
        var uri = Uri.parse("android.resource://" + packageName + "/" + PenConfigFactory.createConfig().subConfig.videoRes)
        logDebug("deviceinfo uri "+uri +" , ur path " + uri?.path)

        val deviceInfoUIStrategy = PenConfigFactory.createConfig().subConfig
        // Each device strategy shows its own set of rows. Later code, such as updateWifiState and
        // the ability checks below, can change some of them again, so the final layout depends on
        // the order of these calls.
        when(deviceInfoUIStrategy.deviceInfoStrategy) {
            DeviceInfoStrategy.DIS_TR2 -> {
                cl_tr2down_view.show()
                cl_c1down_view.hide()
                cl_nolight.hide()
                cl_aigo_space_manage.hide()
                cl_battery_manage.hide()
                cl_c2_wifi.hide()
            }
            DeviceInfoStrategy.DIS_C1 -> {
                cl_tr2down_view.hide()
                cl_c1down_view.show()
                cl_nolight.show()
                cl_aigo_space_manage.hide()
                cl_battery_manage.hide()
                cl_c2_wifi.hide()
            }
            DeviceInfoStrategy.DIS_C1PRO -> {
                cl_battery_manage.hide()
                cl_aigo_space_manage.hide()
                cl_tr2down_view.hide()
                cl_c1down_view.show()
                cl_nolight.show()
                cl_c2_wifi.show()
            }
            DeviceInfoStrategy.DIS_C2 -> {
                cl_battery_manage.hide()
                cl_aigo_space_manage.hide()
                cl_tr2down_view.hide()
                cl_c1down_view.show()
                cl_nolight.show()
                cl_auto_shutdown.show()
                cl_c2_wifi.hide()
            }
            DeviceInfoStrategy.DIS_C1MAX -> {
                // For this model the video and still image are resized to 150 x 182 dp. The values
                // are converted with the system display metrics rather than this activity's
                // resources.
                iv_device_sitck.layoutParams.width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 150f, Resources.getSystem().getDisplayMetrics()).toInt()
                iv_device_sitck.layoutParams.height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 182f, Resources.getSystem().getDisplayMetrics()).toInt()
                iv_device_sitck_front.layoutParams.width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 150f, Resources.getSystem().getDisplayMetrics()).toInt()
                iv_device_sitck_front.layoutParams.height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 182f, Resources.getSystem().getDisplayMetrics()).toInt()
                cl_record_type.hide()
                cl_record_mode.hide()
                view_device_line8.hide()
                cl_c2_wifi.hide()
                cl_nolight.hide()
            }
            // This strategy has no video, version, volume or mute rows. It shows its own storage
            // and battery rows instead.
            DeviceInfoStrategy.DIS_UNION -> {
                rl_device_movie.hide()
                cl_version.hide()
                cl_down_view.hide()
                cl_nolight.show()
                cl_aigo_space_manage.show()
                cl_battery_manage.show()
                rl_device_volume.hide()
                rl_device_mute.hide()
                cl_c2_wifi.hide()
            }
        }
        // The DIS_C2 strategy gets the split noise-reduction rows (recording and microphone);
        // every other strategy gets the single row.
        var isS2 = (deviceInfoUIStrategy.deviceInfoStrategy == DeviceInfoStrategy.DIS_C2)
        updateNsVisibility(isS2)
        uri?.let {
            // Loops the video forever. prepare() runs synchronously here, so a bad data source
            // throws inside onCreate.
            mediaPlayer = MediaPlayer().apply {
                isLooping = true
                setDataSource(this@DeviceInfoActivity, it)
                setOnPreparedListener(object : MediaPlayer.OnPreparedListener {
                    // Starts playback and the position polling that later hides the still image.
                    override fun onPrepared(mp: MediaPlayer?) {
                        mediaPlayer?.start()
                        handler.sendEmptyMessage(progressMsgWhat)
                    }
                })
                prepare()
            }

            // Keeps the SurfaceTexture and the Surface built on it across detach and reattach of
            // the TextureView, so the player keeps the same output target.
            iv_device_sitck.surfaceTextureListener = object : TextureView.SurfaceTextureListener {
                private var surfaceTexture: SurfaceTexture? = null
                private var playerSurface: Surface? = null

                override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture?, width: Int, height: Int) {

                }

                override fun onSurfaceTextureUpdated(surface: SurfaceTexture?) {

                }

                // Returning false keeps the TextureView from releasing the SurfaceTexture, which
                // lets the cached texture above be reused after the view is detached. When the
                // activity is going away, the Surface is released and the TextureView releases the
                // texture.
                override fun onSurfaceTextureDestroyed(surface: SurfaceTexture?): Boolean {
                    if (isFinishing || isChangingConfigurations) {
                        playerSurface?.release()
                        playerSurface = null
                        surfaceTexture = null
                        return true
                    }
                    return false
                }

                // On first availability the new texture is cached. On a later attach the cached
                // texture is put back into the view, so the player's existing Surface stays valid.
                override fun onSurfaceTextureAvailable(surface: SurfaceTexture?, width: Int, height: Int) {
                    surfaceTexture.let {
                        if (it == null) {
                            surfaceTexture = surface
                        } else {
                            iv_device_sitck.surfaceTexture = it
                        }
                    }
                    mediaPlayer?.let {
                        // The Surface wrapping the cached texture is created only once and then
                        // handed to the player on every attach.
                        if (playerSurface == null) {
                            playerSurface = Surface(surfaceTexture)
                        }
                        it.setSurface(playerSurface)
                    }
                }
            }
        }

        // Tints the volume seek bar thumb black.
        findViewById<SeekBar>(R.id.sb_device_volume_seekbar).thumb.setColorFilter(Color.parseColor("#000000"), PorterDuff.Mode.SRC_ATOP)

        viewModel = ViewModelProviders.of(this).get(DeviceInfoViewModel::class.java)
        // Asks the view model for the free space on the device; the result arrives through
        // freeSpaceLiveData.
        viewModel.loadFreeSpace()

        // A false value (BLE disconnected) only matters when the pen is not reachable over WiFi
        // either. A bound pen gets a blocking dialog, and its wording depends on whether a
        // recording is running or paused. Confirming the dialog closes the screen. An unbound pen
        // closes the screen at once. In both cases the info rows are blanked. A true value
        // refreshes them.
        viewModel.connectedLiveData.observe(this, Observer {
            if (it != null) {
                if (!it && WifiState.WIFI_CONNECTED != WifiControlManager.instance.state) {
                    if (isDeviceBound()) {
                        // No dialog is shown while an unbind is in progress, or while WiFi is
                        // anything other than fully disconnected and not connecting, because those
                        // flows close or update the screen themselves.
                        if (!isUnbinding()
                            && WifiControlManager.instance.state == WifiState.WIFI_DISCONNECTED
                            && !WifiControlManager.instance.isConnecting()) {
                            if (stickState != StickState.RECORDING && stickState != StickState.PAUSED) {
                                disconnectDialog = CommonDialog.Builder(this)
                                    .setContent(getString(R.string.ble_trans_disconnect))
                                    .setCancelable(false)
                                    .setPositiveButton(getString(R.string.know), object : CommonDialog.ButtonClickListener {
                                        override fun onClick(dialog: CommonDialog, inputText: String) {
                                            dialog.dismiss()
                                            finish()
                                        }
                                    }).create()
                                disconnectDialog!!.show()
                            } else {
                                CommonDialog.Builder(this)
                                    .setContent(getString(R.string.ble_trans_disconnect_when_recording))
                                    .setCancelable(false)
                                    .setPositiveButton(getString(R.string.know), object : CommonDialog.ButtonClickListener {
                                        override fun onClick(dialog: CommonDialog, inputText: String) {
                                            dialog.dismiss()
                                            finish()
                                        }
                                    }).create().show()
                            }
                        }
                    } else {
                        finish()
                    }
                    clearDeviceInfoView()
                } else {
                    refreshDeviceInfoView()
                }
            }
        })

        loadingDialog = getLoadingDialog("")
        loadingDialog.setOnCancelListener { finish() }

        // Below 20 % the battery text turns red. The same value fills both battery labels, and the
        // icon also reflects the charging state.
        viewModel.batteryLiveData.observe(this, Observer {
            if (it != null) {
                if (it.level < 20) {
                    tv_battery.setTextColor(Color.parseColor("#FF3B30"))
                } else {
                    tv_battery.setTextColor(Color.parseColor("#000000"))
                }
                tv_battery.text = "${it.level}%"
                tv_battery_value.text = "${it.level}%"
                iv_battery.setImageResource(getBatteryIconRes(it))
            }
        })
        // A non-null upgrade info shows the new-version badge; null hides it.
        viewModel.versionLiveData.observe(this, Observer {
            logDebug("deviceUpgradeInfo = $it")
            if (it == null) {
                iv_new.hide()
            }
            if (it != null) {
                iv_new.show()
            }
        })
        // A true value means the device config has been read, so the rows are refreshed and any
        // loading or disconnect dialog is closed.
        viewModel.penManager.blueManager.btGetConfigCompleteUI.observe(this, Observer {
            if (it != null) {
                logDebug("btGetConfigCompleteUI = $it")
                if (it) {
                    refreshDeviceInfoView()
                    loadingDialog.dismiss()
                    disconnectDialog?.dismiss()
                }
            }
        })
        viewModel.infoLiveData.observe(this, Observer {
            if (it != null) {
                loadingDialog.setContent(it)
                loadingDialog.show()
            }
        })
        viewModel.freeSpaceLiveData.observe(this, Observer {
            if (it != null) {
                tv_space_value.text = android.text.format.Formatter.formatFileSize(this, it)
                tv_aigo_space_value.text = android.text.format.Formatter.formatFileSize(this, it)
                // 524288000 bytes is 500 MiB; less free space than that is drawn in orange.
                if (it < 524288000L) {
                    tv_space_value.setTextColor(Color.parseColor("#FF7B11"))
                    tv_aigo_space_value.setTextColor(Color.parseColor("#FF7B11"))
                } else {
                    tv_space_value.setTextColor(Color.parseColor("#908F9D"))
                    tv_aigo_space_value.setTextColor(Color.parseColor("#908F9D"))
                }
            }
        })
        cl_version.setOnClickListener{
            PingbackManager.getInstance(this)
                .pingPage(Page.tr_device_manage_page, Tag.M_LYBGLGJGL)
            // Without a version read from the pen, the update screen is not opened. Otherwise it
            // gets the current upgrade info, which may be null.
            if (viewModel.penManager.version == null) {
                toast(getString(R.string.device_version_not_get))
            } else {
                startActivity(DeviceUpdateActivity.createIntent(this, viewModel.versionLiveData.value))
            }
        }

        // The device stores volume from 1, while the seek bar counts from 0. Example: a stored
        // volume of 3 puts the thumb at progress 2.
        val volume_index = SettingSyncManager.getInstance().volumeAmr()
        sb_device_volume_seekbar.progress = volume_index - 1

        sb_device_volume_seekbar.setOnSeekBarChangeListener(object: SeekBar.OnSeekBarChangeListener {
            // The volume is sent only when the user lets go of the thumb, not on every step.
            // Example: progress 2 is sent as volume 3, together with the current mute state.
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                val volume = seekBar?.progress
                logDebug("onStopTrackingTouch progress = ${volume}")
                if (volume != null) {
                    val v = (volume.toInt() + 1).toByte()

                    logDebug("progress change")
                    viewModel.updateVolume(v, switch_mute.isChecked)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {

            }

        })

        // The mute switch is on exactly when the device's tip volume is 0.
        switch_mute.isChecked = SettingSyncManager.getInstance().volumeTip() == 0.toByte()
        // Toggling mute logs the analytics event and sends the current volume together with the
        // new mute state, using the same +1 shift as the seek bar.
        switch_mute.setOnCheckedChangeListener { _, isChecked ->
            trackSilentMode(isChecked)
            logDebug("mute change")
            viewModel.updateVolume((sb_device_volume_seekbar.progress + 1).toByte(), isChecked)
        }

        refreshDeviceInfoView()

        // Hidden entry to the test screen. A title click counts only if more than 10 seconds have
        // passed since lastClickTime, which is set only when the test screen opens. The fifth
        // counted click opens it and resets the count.
        var lastClickTime: Long = 0
        var clickCount = 0
        header_tv_title.isEnabled = false
        header_tv_title.setOnClickListener {
            val curClickTime = System.currentTimeMillis();
            if (curClickTime - lastClickTime > 10 * 1000) {
                clickCount++;
                if (clickCount == 5) {
                    startActivity(Intent(this, TRTestActivity::class.java))
                    clickCount = 0;
                    lastClickTime = System.currentTimeMillis()
                }
            }
        }

        // Auto delete is stored only through the view model. The light switch also updates
        // SettingSyncManager through saveLightSetting.
        switch_autodel.setOnCheckedChangeListener { compoundButton, checked ->
            viewModel.setUserSetting(getAutoDeleteKeyValue(), checked)
        }

        switch_iflight.setOnCheckedChangeListener { compoundButton, checked ->
            saveLightSetting(checked)
        }

        cl_space_manage.setOnClickListener {
            PingbackManager.getInstance(this).pingWithParams(Page.tr_device_manage_page.name, Tag.device_space_manager_setting.name, HashMap())
            startActivity(SpaceManagerActivity.createIntent(this))
        }

        cl_aigo_space_manage.setOnClickListener {
            PingbackManager.getInstance(this).pingWithParams(Page.tr_device_manage_page.name, Tag.device_space_manager_setting.name, HashMap())
            startActivity(SpaceManagerActivity.createIntent(this))
        }

        // 设备能力控制是否显示
        if (SettingSyncManager.getInstance().recordTypeAbility() == 1 && deviceInfoUIStrategy.deviceInfoStrategy != DeviceInfoStrategy.DIS_C1MAX) {
            cl_record_type.visibility = View.VISIBLE
        } else {
            cl_record_type.visibility = View.GONE
        }

        if (SettingSyncManager.getInstance().recordModeAbility() == 1 && deviceInfoUIStrategy.deviceInfoStrategy != DeviceInfoStrategy.DIS_C1MAX) {
            cl_record_mode.visibility = View.VISIBLE
        } else {
            cl_record_mode.visibility = View.GONE
        }

        cl_record_type.setOnClickListener {
            PingbackManager.getInstance(this)
                .pingPage(Page.tr_device_manage_page, Tag.M_LYBGLMRLY)
            // Request codes 1 and 2 are handled alike in onActivityResult: a successful result
            // refreshes the switch labels.
            startActivityForResult(RecordSettingActivity.createRecordTypeIntent(this), 1)
        }

        cl_ns_not_c2.setOnClickListener {
            PingbackManager.getInstance(this)
                .pingPage(Page.tr_device_manage_page, Tag.M_LYBGLJZFS)

            startActivityForResult(RecordSettingActivity.createNoiseReductionIntent(this), 2)
        }

        cl_ns_c2_record.setOnClickListener {
            startActivityForResult(RecordSettingActivity.createNoiseReductionIntent(this), 2)
        }
        cl_ns_c2_micro.setOnClickListener {
            // Opens the same noise-reduction screen, passing the MICROPHONE_NS_TYPE ordinal as the
            // mode to edit.
            startActivityForResult(RecordSettingActivity.createNoiseReductionIntent(this, RecordSettingActivity.NSModeType.MICROPHONE_NS_TYPE.ordinal), 2)
        }

        cl_c2_wifi.setOnClickListener {
            PingbackManager.getInstance(this)
                .pingPage(Page.tr_device_manage_page, Tag.M_WFCSDJ)
            startActivity(Intent(this, WifiTransferActivity::class.java))
        }

        cl_auto_shutdown.setOnClickListener {
            showAutoShutdownDialog()
        }

        refreshSwitches()

        // Resets the view model's device state before messageLiveData is observed below. Every
        // message then re-reads the switches.
        viewModel.resetDeviceState()

        viewModel.messageLiveData.observe(this, Observer {
            refreshSwitches()
        })

        // Locale.CHINA is zh_CN exactly, so other Chinese locales also hide the description.
        if ( Locale.CHINA != LocaleUtil.currentLocale()) { // 如果不是中文，则隐藏录音类型description
            tv_record_type_desc.visibility = View.GONE
        } else {
            tv_record_type_desc.visibility = View.VISIBLE
        }

        tv_device_sn.setOnClickListener {
            // Copies the serial number in its spaced form, which is the same text shown on screen
            // after the "SN: " prefix.
            val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val formattedSn = getFormattedSn()
            clipboard.primaryClip = ClipData.newPlainText(formattedSn, formattedSn)
            ToastUtils.showShort(this, TimeUtils.getString(R.string.full_text_copied_sn))
        }
    }

    /**
     * The view model encodes unbinding in unbindState. Here 2 counts as not bound, and 1 as an
     * unbind in progress.
     */
    private fun isDeviceBound() = viewModel.unbindState != 2

    private fun isUnbinding() = viewModel.unbindState == 1

    private fun unbindDevice() = viewModel.unbind()

    /** A dialog with an input field; the confirm button hands the typed text to action. */
    private fun showEditDialog(title: String, action: (String) -> Unit) {
        CommonDialog.Builder(this).setTitle(title).setEditable("", true)
            .setNegativeButton(getString(R.string.cancel), object : CommonDialog.ButtonClickListener {
                override fun onClick(dialog: CommonDialog, content: String) = dialog.dismiss()
            })
            .setPositiveButton(getString(R.string.sure), object : CommonDialog.ButtonClickListener {
                override fun onClick(dialog: CommonDialog, content: String) {
                    dialog.dismiss()
                    action(content)
                }
            }).create().show()
    }

    /**
     * The DIS_C2 strategy shows the noise-reduction group with separate recording and microphone
     * entries; others show the single entry.
     */
    private fun updateNsVisibility(isS2: Boolean) {
        if (isS2) {
            cl_ns_c2.show()
            cl_ns_not_c2.hide()
        } else {
            cl_ns_c2.hide()
            cl_ns_not_c2.show()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Settings screens opened for a result report OK after a change, so only then are the
        // labels re-read.
        if (Activity.RESULT_OK == resultCode) {
            refreshSwitches()
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Record settings changed on the device, so the info rows are redrawn.
     */
    override fun onRecordSettingsChanged() {
        super.onRecordSettingsChanged()
        refreshDeviceInfoView()
    }

    /**
     * The rows fall back to "- -" placeholders while the device is gone.
     */
    override fun onDeviceDisconnected() {
        super.onDeviceDisconnected()
        clearDeviceInfoView()
    }

    /**
     * Saves the light preference through the view model and mirrors it into SettingSyncManager as
     * 1 or 0.
     */
    private fun saveLightSetting(checked: Boolean) {
        logDebug("manual setUserSet checked=====$checked")
        viewModel.setUserSetting(lightKey, checked)
        SettingSyncManager.getInstance().updateLightSwitch(if (checked) 1 else 0)
    }

    /**
     * Re-reads every switch and label from stored settings without sending anything to the device.
     * The safe-call operators let this run even if a view is absent from the layout.
     */
    private fun refreshSwitches() {
        switch_autodel?.isChecked = UserManager.getInstance().autoDelete() == 1
        val checked = UserManager.getInstance().lightSwitch() == 1
        switch_iflight?.isChecked = checked

        // 录音类型与降噪模式
        if (SettingSyncManager.getInstance().recordTypeAbility() == 1) {
            //c2
            if (PenConfigFactory.createConfig().modelName == "c2_525") {
                val recordType = RecordType.fromCode(UserManager.getInstance().recordType())
                tv_record_type.text = when(recordType) {
                    RecordType.Common -> getString(R.string.record_type_normal)
                    RecordType.News -> getString(R.string.controller_interview)
                    RecordType.Training -> getString(R.string.controller_training)
                    RecordType.Meeting -> getString(R.string.controller_meeting)
                    RecordType.Music -> getString(R.string.controller_music)
                    else -> getString(R.string.record_type_normal)
                }
            } else {
                val recordType = RecordType.fromCode(UserManager.getInstance().recordType())
                tv_record_type.text = when(recordType) {
                    RecordType.Common -> getString(R.string.record_type_normal)
                    RecordType.News -> getString(R.string.record_type_interview)
                    RecordType.Speech -> getString(R.string.record_type_speech)
                    else -> getString(R.string.record_type_normal)
                }
            }
        }

        if (SettingSyncManager.getInstance().recordModeAbility() == 1) {
            val recordMode = RecordMode.fromCode(UserManager.getInstance().recordMode())
            // Only RecordMode.HIGH gets the stronger noise-reduction label; any other mode shows
            // the normal one.
            tv_record_mode.text = when(recordMode) {
                RecordMode.HIGH -> getString(R.string.noisereduce_type_better)
                else -> getString(R.string.noisereduce_type_normal)
            }
        }

        if (PenConfigFactory.createConfig().modelName == "c2_525") {
            val hours = SettingSyncManager.getInstance().autoPowerOffSync
            // Zero or a negative number of hours means the device never shuts down by itself.
            // Example: 6 shows the "hours" label filled with 6.
            tv_auto_shutdown_value.text = if (hours <= 0) {
                getString(R.string.device_forever)
            } else {
                getString(R.string.device_power_off_hours, hours)
            }
        }
    }

    /**
     * Sends a click ping naming whether silent mode was turned on or off.
     */
    private fun trackSilentMode(isOn: Boolean) {
        if (isOn) {
            APIManager.getInstance().sendPing(Page.tr_device_manager.name, Tag.click_silent_open.name, Op.click.name)
        } else {
            APIManager.getInstance().sendPing(Page.tr_device_manager.name, Tag.click_silent_close.name, Op.click.name)
        }
    }

    /**
     * Picks an icon in 10 % steps, with a separate icon set while charging (charging == 1).
     * Example: level 45 gives ic_battery_40 when charging and icon_state_cell_40 otherwise. Levels
     * below 20 share the lowest icon, and 100 or more the full one. A null status shows the full
     * non-charging icon.
     */
    private fun getBatteryIconRes(batteryStatus: BatteryStatus?): Int {
        if (null == batteryStatus) return R.drawable.icon_state_cell_100
        if (batteryStatus.charging == 1)
            return when {
                batteryStatus.level < 20 -> R.drawable.ic_battery_10
                batteryStatus.level < 30 -> R.drawable.ic_battery_20
                batteryStatus.level < 40 -> R.drawable.ic_battery_30
                batteryStatus.level < 50 -> R.drawable.ic_battery_40
                batteryStatus.level < 60 -> R.drawable.ic_battery_50
                batteryStatus.level < 70 -> R.drawable.ic_battery_60
                batteryStatus.level < 80 -> R.drawable.ic_battery_70
                batteryStatus.level < 90 -> R.drawable.ic_battery_80
                batteryStatus.level < 100 -> R.drawable.ic_battery_90
                else -> R.drawable.ic_battery_100
            }
        return when {
            batteryStatus.level < 20 -> R.drawable.icon_state_cell_10
            batteryStatus.level < 30 -> R.drawable.icon_state_cell_20
            batteryStatus.level < 40 -> R.drawable.icon_state_cell_30
            batteryStatus.level < 50 -> R.drawable.icon_state_cell_40
            batteryStatus.level < 60 -> R.drawable.icon_state_cell_50
            batteryStatus.level < 70 -> R.drawable.icon_state_cell_60
            batteryStatus.level < 80 -> R.drawable.icon_state_cell_70
            batteryStatus.level < 90 -> R.drawable.icon_state_cell_80
            batteryStatus.level < 100 -> R.drawable.icon_state_cell_90
            else -> R.drawable.icon_state_cell_100
        }
    }

    private fun getFormattedSn(): String {
        // Uses the serial number synced from the device. When that is empty and the pen is reached
        // over WiFi, the Bluetooth device name stands in. Otherwise the text is "- -".
        var sn =
            if (SettingSyncManager.getInstance().deviceInfo().sn().isEmpty()) {
                if (WifiControlManager.instance.state == WifiState.WIFI_CONNECTED && !TextUtils.isEmpty(BlueManager.getInstance().deviceName)) {
                    BlueManager.getInstance().deviceName ?: "- -"
                } else {
                    "- -"
                }
            } else SettingSyncManager.getInstance().deviceInfo().sn()
        // Only a 16-character value is grouped, as four blocks of four: "ABCD1234EFGH5678" becomes
        // "ABCD 1234 EFGH 5678". Other lengths are returned unchanged.
        if (sn.length == 16) {
            // 4 -4 -4 -4
            val sb = StringBuilder()
            sb.append(sn.substring(0, 4))
            sb.append(" ")
            sb.append(sn.substring(4, 8))
            sb.append(" ")
            sb.append(sn.substring(8, 12))
            sb.append(" ")
            sb.append(sn.subSequence(12, 16))
            sn = sb.toString()
        }
        return sn
    }

    /*
        刷新版本、蓝牙、SN、电量和音量信息
     */
    private fun refreshDeviceInfoView() {
        // Prefers the OS version stored in UserManager and falls back to the version the pen
        // manager read. The shown text is then sent as the version ping.
        val deviceVersionStr = UserManager.getInstance().getZhiyinOsVer()
        if (deviceVersionStr == null || deviceVersionStr.isEmpty()) {
            tv_version_value?.text = viewModel.penManager.version
        } else{
            tv_version_value?.text = deviceVersionStr
        }

        val params = HashMap<String, String>()
        params["version"] = tv_version_value?.text.toString()
        APIManager.getInstance().sendPing(Page.tr_device_manage_page.name, Tag.device_version.name, Op.auto.name, params);

        val device = viewModel.penManager.blueManager.connectBleDevice
        device?.name

        // The Bluetooth row shows recordPenName from the pen config.
        val batteryScope = PenConfigFactory.createConfig().recordPenName

        tv_ble_value.text = batteryScope.toString()

        tv_device_sn.text = "SN: ${getFormattedSn()}"

        iv_arrow.show()
        // With no battery value yet, the label shows 100 %, but the icon comes from the null
        // status.
        val battery = viewModel.batteryLiveData.value?.level ?: 100
        iv_battery.setImageResource(getBatteryIconRes(viewModel.batteryLiveData.value))

        if (battery < 20) {
            tv_battery.setTextColor(Color.parseColor("#FF3B30"))
        } else {
            tv_battery.setTextColor(Color.parseColor("#000000"))
        }
        tv_battery.text = "$battery%"

        // Volume and mute rows are synced only on models that support translation.
        if (PenConfigFactory.createConfig().isTranslateSupported) {
            val volume_tip = SettingSyncManager.getInstance().volumeTip()
            val volume_amr = SettingSyncManager.getInstance().volumeAmr()
            logDebug("volume_tip = ${volume_tip.toInt()}, volume_amr=${volume_amr.toInt()}" )
            switch_mute.isChecked = volume_tip == 0.toByte()

            val volume = volume_amr - 1
            // The stored volume is shifted to the 0-based seek bar scale and applied only when it
            // is in range and differs. Example: a stored 0 gives -1 and is skipped.
            if (volume >= 0 && volume <= sb_device_volume_seekbar.max && sb_device_volume_seekbar.progress != volume) {
                sb_device_volume_seekbar.progress = volume
            }

        }

        // Each refresh ends by asking the view model to report the device info.
        viewModel.reportDeviceInfo()


    }

    /**
     * Blanks the connection-dependent rows and hides the arrow and new-version badge. The safe
     * calls allow it to run during teardown.
     */
    private fun clearDeviceInfoView() {
        tv_ble_value?.text = "${TimeUtils.getString(R.string.bluetooth)}：- -"
        tv_battery?.text = "- -"
        tv_version_value?.text = "- -"
        tv_device_sn?.text = "SN: - -"
        iv_arrow?.visibility = View.INVISIBLE
        iv_new?.hide()
    }

    override fun onResume() {
        super.onResume()
        //刷新设备信息
        refreshDeviceInfoView()

        // Battery is requested again only while BLE is connected; the answer arrives through
        // batteryLiveData.
        if ((viewModel.connectedLiveData.value == true)) {
            viewModel.penManager.getBattery() //再刷新电量数据
        }

        // The new-version badge here follows the app-wide hasNewVersion flag, not versionLiveData.
        if (App.getInstance()?.hasNewVersion == true) {
            iv_new?.show()
        } else {
            iv_new?.hide()
        }

        if (WifiState.WIFI_CONNECTED == WifiControlManager.instance.state) {
            updateWifiState(true)
        } else {
            updateWifiState(false)
        }

        PingbackManager.getInstance(this).pingWithParams(Page.tr_device_manage_page.name, Tag.device_manager_setting.name, HashMap())

        // Also resyncs storage space on every resume.
        viewModel.syncStorageSpace()
    }

    /**
     * Stops and releases the player that onCreate built, and detaches the view model's state
     * listener.
     */
    override fun onDestroy() {
        super.onDestroy()
        viewModel.unregisterStateListener()
        mediaPlayer?.stop()
        mediaPlayer?.release()
    }

    /**
     * Does nothing on models without WiFi. Over WiFi, the unpair and battery rows are hidden,
     * along with rows per strategy. The WiFi row moves up with a zero top margin, and the
     * placeholder is shown. Without WiFi, unpair, version and the lower row come back with an 8 dp
     * margin.
     */
    private fun updateWifiState(isWifiConnected: Boolean) {
        if ((PenConfigFactory.createConfig().isWifiSupported)) {
            if (isWifiConnected) {
                tv_wifi_status?.text = getString(R.string.wifi_connected)
                cancel_pair?.visibility = View.GONE

                cl_battery_manage?.visibility = View.GONE

                val deviceInfoUIStrategy = PenConfigFactory.createConfig().subConfig
                when(deviceInfoUIStrategy.deviceInfoStrategy) {
                    DeviceInfoStrategy.DIS_C1PRO -> {
                        cl_version?.visibility = View.GONE
                        cl_down_view?.visibility = View.GONE
                    }
                    DeviceInfoStrategy.DIS_C2 -> {
                        cl_aigo_space_manage?.hide()
                        cl_space_manage?.hide()
                    }
                    DeviceInfoStrategy.DIS_C1MAX -> {
                        cl_aigo_space_manage?.hide()
                        cl_space_manage?.hide()
                    }
                    else -> {}
                }

                (cl_c2_wifi.layoutParams as ViewGroup.MarginLayoutParams).topMargin = 0
                placeholder?.visibility = View.VISIBLE

                // Over WiFi the info rows are redrawn right away, since BLE callbacks may not
                // arrive.
                refreshDeviceInfoView()

                cl_nolight?.hide()
            } else {
                tv_wifi_status?.text = getString(R.string.wifi_not_connected)
                cancel_pair?.visibility = View.VISIBLE

                cl_battery_manage?.visibility = View.GONE
                cl_version?.visibility = View.VISIBLE
                cl_down_view?.visibility = View.VISIBLE

                (cl_c2_wifi.layoutParams as ViewGroup.MarginLayoutParams).topMargin = 8f.dp2px();
                placeholder?.visibility = View.GONE
            }
        }
    }

    override fun onWifiConnected() {
        super.onWifiConnected()
        updateWifiState(true)
    }

    override fun onWifiDisconnected() {
        super.onWifiDisconnected()
        updateWifiState(false)
    }

    /**
     * Confirming clears the task and restarts at the home screen, so no earlier screen stays
     * behind this one.
     */
    override fun showWifiDisconnectedToast() {
        CommonDialog.Builder(this).setContent(getString(R.string.wifi_disconnected)).setPositiveButton(getString(R.string.know), object : CommonDialog.ButtonClickListener {
            override fun onClick(dialog: CommonDialog, inputText: String) {
                dialog.dismiss()
                startActivity(Intent(this@DeviceInfoActivity, HomeActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
                finish()
            }
        }).setCancelable(false).create().show()
    }

    /**
     * After a rebind or unbind finishes, this screen closes.
     */
    override fun onRebindFinished() {
        super.onRebindFinished()
        finish()
    }

    override fun onUnbindFinished() {
        super.onUnbindFinished()
        finish()
    }

    /**
     * Shows the WiFi setup guide; confirming it closes this screen.
     */
    override fun showWifiSettingGuide() {
        CommonDialog.Builder(this)
                .setContent(getString(R.string.wifi_setting_guide)).setPositiveButton(getString(R.string.button_know), object : CommonDialog.ButtonClickListener {
                    override fun onClick(dialog: CommonDialog, inputText: String) {
                        dialog.dismiss()
                        finish()
                    }
                }).create().show()
    }

    /**
     * Offers 3, 6, 12 or 24 hours or never, with the current label preselected. The choice is
     * posted to the server, and only on success is it stored locally and shown.
     */
    private fun showAutoShutdownDialog() {
        val optionItems = listOf(
            getString(R.string.device_power_off_hours, 3),
            getString(R.string.device_power_off_hours, 6),
            getString(R.string.device_power_off_hours, 12),
            getString(R.string.device_power_off_hours, 24),
            getString(R.string.device_forever))

        val old = tv_auto_shutdown_value.text.toString()

        CommonSelectDialog(
            this,
            getString(R.string.device_auto_shutdown),
            old,
            optionItems,
            CommonSelectDialog.Style.HOOK) {
                // "Never" maps to 0 hours. Any other label loses its last two characters and the
                // rest is parsed as the hour count, so the label format must put the number first
                // followed by exactly two characters; anything else makes toInt throw.
                val hours = if (it == getString(R.string.device_forever)) {
                    0
                } else {
                    it.substring(0, it.length - 2).toInt()
                }
                // The success and failure callbacks switch to the UI thread before touching views
                // or showing toasts.
                APIManager.getInstance().postUserSetting(this@DeviceInfoActivity, "autoPowerOff", hours, {
                    UserManager.getInstance().updateAutoPowerOffHours(hours)
                    SettingSyncManager.getInstance().updateAutoPowerOff(hours)
                    runOnUiThread{
                        // Here it is the label the user picked, so the row shows exactly the
                        // chosen option.
                        tv_auto_shutdown_value.text = it
                        toast(getString(R.string.setting_successfully))
                        logInfo("postuserset autopoweroff success")
                    }
                }, { errorMsg ->
                    runOnUiThread{
                        toast(getString(R.string.setting_failed))
                    }
                    logInfo("postuserset autopoweroff fail")
                })
            }.apply {
                setCancelable(true)
            }.show()
    }
}
