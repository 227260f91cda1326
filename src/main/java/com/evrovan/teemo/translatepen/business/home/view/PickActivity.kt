/*
 * Lets the user pick a nearby pen or remote from a Bluetooth scan list and hands the choice to
 * PickViewModel, whose LiveData streams drive what the screen shows. onCreate wires observers for
 * the device list, scan status, connection status, connected address and toasts, which switch
 * between the scanning, result and empty panels. A StickManager connection stream and a
 * handshake-state stream decide when the screen closes or moves on to the remote control page.
 * When Bluetooth or location is off, the activity asks the system and re-enters retryScanFlow once
 * the user returns. A device tapped while Bluetooth was off is kept in selectedDevice and is
 * selected once the list shows up again. MyAdapter labels each scanned device from its tag and
 * marks the row whose address matches the connected address.
 */
package com.evrovan.teemo.translatepen.business.home.view

import android.Manifest
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.google.zxing.integration.android.IntentIntegrator
import com.evrovan.teemo.bluetooth.BlueManager
import com.evrovan.teemo.bluetooth.PenModelHelper
import com.evrovan.teemo.bluetooth.penconfig.PenConfigFactory
import com.evrovan.teemo.log.util.WrapLinearLayoutManager
import com.evrovan.teemo.log.util.hide
import com.evrovan.teemo.log.util.logDebug
import com.evrovan.teemo.log.util.logInfo
import com.evrovan.teemo.log.util.logVerbose
import com.evrovan.teemo.log.util.setStatusBar
import com.evrovan.teemo.log.util.show
import com.evrovan.teemo.log.util.toast
import com.evrovan.teemo.translatepen.Page
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.hardware.HardwareFacade
import com.evrovan.teemo.translatepen.ServerConfig
import com.evrovan.teemo.translatepen.Tag
import com.evrovan.teemo.translatepen.business.BaseActivity
import com.evrovan.teemo.translatepen.business.cancelpair.OpenBluetoothActivity
import com.evrovan.teemo.translatepen.business.controller.RemoteControlActivity
import com.evrovan.teemo.translatepen.business.help.HelpActivity
import com.evrovan.teemo.translatepen.business.qrcode.view.CustomCaptureActivity
import com.evrovan.teemo.translatepen.business.setting.view.FeedbackActivity
import com.evrovan.teemo.translatepen.common.view.CommonDialog
import com.evrovan.teemo.translatepen.hardware.bluetooth.S1E1HandshakeDialogState
import com.evrovan.teemo.translatepen.hardware.bluetooth.S1E1HandshakeDialogStateData
import com.evrovan.teemo.translatepen.hardware.bluetooth.ScannedDevice
import com.evrovan.teemo.translatepen.hardware.bluetooth.State
import com.evrovan.teemo.translatepen.manager.RemoteController
import com.evrovan.teemo.translatepen.manager.StickManager
import com.evrovan.teemo.translatepen.pingback.PingbackManager
import com.evrovan.teemo.translatepen.util.PermissionRequester
import com.evrovan.teemo.translatepen.util.ToastUtil
import kotlinx.android.synthetic.main.activity_pick.*
import java.util.ArrayList

class PickActivity : BaseActivity() {

    companion object {

        /**
         * Builds the launch intent. onCreate reads isStart back, and when it is true,
         * finishWithResult also opens HomeActivity before closing.
         */
        fun buildIntent(context : Context,isStart: Boolean) : Intent {
            val intent = Intent(context,PickActivity::class.java)
            intent.putExtra("isStart",isStart)
            return intent
        }
    }

    /**
     * Assigned in onCreate before any observer or click listener that reads it is registered.
     */
    lateinit var viewModel : PickViewModel
    /**
     * Device tapped while Bluetooth was off, which pendingSelect selects once the list refreshes.
     * It is cleared on connection status 0, on back press, when finishing with a result and when
     * opening the remote control page.
     */
    var selectedDevice : ScannedDevice? = null
    private var isStartMode = false
    /**
     * Set just before CustomCaptureActivity starts and reset in onResume. While it is true,
     * device-list updates are dropped, so the list and panels keep their state while the camera
     * screen is in front.
     */
    var cameraLaunched = false
        private set
    /**
     * The one handshake dialog this screen keeps a handle on. showConfirmDialog replaces it and
     * dismissDialog clears it.
     */
    private var dialog : CommonDialog? = null
    val handler = Handler()
    /**
     * Reads selectedDevice when it runs, not when it is posted, so a device cleared during the
     * delay is not selected.
     */
    private val pendingSelect = Runnable {
        selectedDevice?.let { viewModel.selectItem(it) }
    }
    fun showLoading() {
    }

    fun hideLoading() {
    }

    fun showNetError() {
    }

    fun showError() {
    }

    fun showEmpty() {
    }

    fun showContent() {
    }

    fun onRetry() {
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pick)
        setStatusBar(this, Color.WHITE, "light")
        // From API 23 the root layout's top margin is set to the height returned by
        // getStatusBarHeight.
        if (android.os.Build.VERSION.SDK_INT >= 23) {
            val topMargin = getStatusBarHeight(this)
            cl_pick_parent.apply {
                val layoutParams = this.layoutParams as ViewGroup.MarginLayoutParams
                layoutParams.topMargin = topMargin
            }
        }
        isStartMode = intent.getBooleanExtra("isStart", false)
        // ViewModelProviders returns the same PickViewModel for this activity across configuration
        // changes, so scan state survives a rotation.
        viewModel = ViewModelProviders.of(this).get(PickViewModel::class.java)
        rv_list.layoutManager = WrapLinearLayoutManager(this)
        // The outer if has no braces, so its body is the whole inner if/else. A tap therefore does
        // nothing while an address is recorded as connected and viewModel.connected is false. With
        // Bluetooth on, the tap selects the device at once; otherwise the device is parked, and
        // the enable request returns under code 222.
        val adapter = MyAdapter {
            if (TextUtils.isEmpty(viewModel.connectedAddress.value) || viewModel.connected)
                if (viewModel.isBluetoothOn()){
                    viewModel.selectItem(it)
                }else{
                    selectedDevice = it
                    requestEnableBluetooth(222)
                }
        }
        rv_list.adapter = adapter
        viewModel.registerStateListeners()

        viewModel.deviceList.observe(this, object : Observer<ArrayList<ScannedDevice>> {
            override fun onChanged(result: ArrayList<ScannedDevice>?) {
                // A null list, or a camera screen in front, leaves everything untouched; the next
                // emission after onResume repaints.
                if (result == null || cameraLaunched) return

                this@PickActivity.logDebug("observe size = ${result?.size}")
                // The first non-empty list swaps the scanning panel for the result panel, switches
                // animations and hides the empty panel. Checking isShown keeps the animations from
                // restarting on every refresh.
                if (result!!.isNotEmpty()) {
                    if (!cl_scan_result.isShown) {
                        cl_scan_result.show()
                        cl_scan_start.hide()
                        cl_scan_anim.playAnimation()
                        lv_scan_anim.cancelAnimation()
                        cl_empty.hide()
                    }
                    adapter?.updateData(result)
                    // With more than one device, the serial-number prompt fades in over 1000 ms
                    // and stays fully visible because of fillAfter.
                    if (result!!.size > 1) {
                        if (!tv_sn_prompt.isShown) {
                            val alphaAnimation = AlphaAnimation(0f, 1f)
                            alphaAnimation.duration = 1000
                            alphaAnimation.fillAfter = true
                            tv_sn_prompt.startAnimation(alphaAnimation)
                            tv_sn_prompt.show()
                        }
                    } else if (result!!.size < 1) {
                        tv_sn_prompt.hide()
                    }
                } else {
                    // An empty list returns to the scanning panel and stops the prompt's animation
                    // before hiding it.
                    if (cl_scan_result.isShown) {
                        cl_scan_result.hide()
                        cl_scan_start.show()
                        cl_scan_anim.cancelAnimation()
                        lv_scan_anim.playAnimation()
                    }
                    if (tv_sn_prompt.isShown) {
                        tv_sn_prompt.clearAnimation()
                        tv_sn_prompt.hide()
                    }
                }

                // A scanned device whose address equals the Bluetooth controller's current device
                // is passed to selectItem on every emission.
                val selectedDevice = result?.firstOrNull { it.ble.address == viewModel.bluetoothController.device?.address }
                if (selectedDevice != null) {
                    viewModel.selectItem(selectedDevice)
                } else if (this@PickActivity.selectedDevice != null) {
                    handler.removeCallbacks(pendingSelect)
                    handler.postDelayed(pendingSelect, 500)
                }
            }
        })

        viewModel.scanStatus.observe(this, object : Observer<Int> {
            override fun onChanged(t: Int?) {
                if (t == null) return
                this@PickActivity.logInfo("scanning ======= $t")
                // Value 1 shows the scanning panel unless it is already shown. Value 3 shows the
                // selection-failed text. Any other value shows the no-pen text only when the list
                // is empty, no device is parked and the connect state is not STATE_CONNECTED. In
                // both non-1 branches, the scanning animation is stopped only when no device is
                // parked.
                when (t) {
                    1 -> {
                        this@PickActivity.logInfo("animation.start")
                        if (!cl_scan_start.isShown) {
                            cl_scan_start.show()
                            cl_scan_result.hide()
                            cl_empty.hide()
                            cl_scan_anim.cancelAnimation()
                            lv_scan_anim.playAnimation()
                        }
                    }
                    3 -> {
                        this@PickActivity.logInfo("animation.cancel")
                        if (selectedDevice == null) {
                            cl_scan_start.hide()
                            lv_scan_anim.cancelAnimation()
                        }
                        if (selectedDevice == null) {
                            cl_empty.show()
                            tv_empty_title.setText(getString(R.string.deviceselect_fail))
                            tv_empty_desc.setText(getString(R.string.deviceselect_reopen))
                        }
                    }
                    else -> {
                        this@PickActivity.logInfo("animation.cancel")
                        if (selectedDevice == null) {
                            cl_scan_start.hide()
                            lv_scan_anim.cancelAnimation()
                        }
                        if (viewModel.deviceList?.value != null) {
                            if (viewModel.deviceList?.value!!.size == 0 && selectedDevice == null && viewModel.connectState.value != State.STATE_CONNECTED) {
                                cl_empty.show()
                                tv_empty_title.setText(getString(R.string.deviceselect_nopen))
                                tv_empty_desc.setText(getString(R.string.deviceselect_blopen))
                            }
                        }
                    }
                }
            }
        })

        viewModel.connectionStatus.observe(this, object : Observer<Int> {
            override fun onChanged(t: Int?) {
                if (t == null) return
                when (t) {
                    // status 0 drops the device waiting to be connected
                    0 -> {
                        selectedDevice = null
                    }
                }
            }
        })
        // Every change rebinds the whole list, so the row with this address shows the progress bar
        // instead of the arrow.
        viewModel.connectedAddress.observe(this, Observer { adapter.setSelectedAddress(it) })
        viewModel.toastMessage.observe(this, object : Observer<String> {
            override fun onChanged(t: String?) {
                this@PickActivity.toast(t!!)
            }
        })

        // Captured once so the observer below can tell how long the screen has been open.
        val startTime = System.currentTimeMillis()
        StickManager.getInstance().connected.observe(this, object : Observer<Boolean> {
            override fun onChanged(t: Boolean?) {
                if (t == null) return
                BlueManager.getInstance().deviceName
                val isConnected = t
                // A disconnect reported more than 1000 ms after onCreate closes the screen through
                // finishWithResult. A false that arrives sooner, such as the value LiveData
                // already holds when the observer attaches, is ignored.
                if (!isConnected) {
                    if (System.currentTimeMillis() - startTime > 1000) {
                        finishWithResult()
                    }
                }
            }
        })

        // Goes to HomeActivity rather than back and restores the view model's scan listener before
        // finishing. When a device is connected, RemoteController.finishRecording is also called
        // with an empty callback.
        btn_pick_close.setOnClickListener {
            startActivity(HomeActivity.createIntent(this@PickActivity))
            viewModel.addScanListener()
            finish()
            if(viewModel.connected){
                RemoteController.finishRecording(false, true) {
                }
            }
        }
        btn_pick_qr_code_scan.setOnClickListener {
            checkCameraPermissionAndScan()
        }
        // Stopping before starting restarts a scan that may still be running.
        tv_rescan.setOnClickListener {
            viewModel.stopScan()
            viewModel.startScan()
        }
        // Same restart, also hiding the empty panel straight away.
        tv_retry_empty.setOnClickListener {
            cl_empty.hide()
            viewModel.stopScan()
            viewModel.startScan()
        }

        tv_not_found.setOnClickListener {
            openHelpPage()
        }

        tv_empty_nofind.setOnClickListener {
            openHelpPage()
        }

        // five taps on the animation or the title open the feedback page
        var colClickTime = 0L
        var colClickCount = 0
        // Both views share colClickTime and colClickCount. A tap counts only when more than 10000
        // ms have passed since the feedback page last opened, and because colClickTime starts at
        // 0, the first five taps always count. Example: five taps open feedback, taps in the next
        // ten seconds are ignored, and five more are then needed.
        lv_scan_anim.setOnClickListener {
            if (System.currentTimeMillis() - colClickTime > 10000) {
                colClickCount++
                if (colClickCount == 5) {
                    startActivity(FeedbackActivity.newIntent(this))
                    colClickTime = System.currentTimeMillis()
                    colClickCount = 0
                }
            }
        }
        // Same counter and rule as the animation's listener, so taps on the two views add up.
        tv_pick_title2.setOnClickListener {
            if (System.currentTimeMillis() - colClickTime > 10000) {
                colClickCount++
                if (colClickCount == 5) {
                    startActivity(FeedbackActivity.newIntent(this))
                    colClickTime = System.currentTimeMillis()
                    colClickCount = 0
                }
            }
        }

        // Every handshake state ends with onDisconnected on the Bluetooth manager, either at once
        // or after the user taps the dialog's know button.
        HardwareFacade.getBluetoothManager().handshakeState.observe(this, object : Observer<S1E1HandshakeDialogStateData>{
            override fun onChanged(data: S1E1HandshakeDialogStateData?) {
                data?.let {
                    when(it.state) {
                        // The dialog cannot be cancelled, so only its button reaches the callback.
                        S1E1HandshakeDialogState.WaitConfirm -> {
                            val title = getString(R.string.remoter_wait_confirm_dialog_title)
                            val content = getString(R.string.remoter_wait_confirm_dialog_content, it.deviceType)
                            showConfirmDialog(title, content) {
                                HardwareFacade.getBluetoothManager().onDisconnected()
                            }
                        }

                        // Dismisses any waiting dialog, then leaves for the remote control page
                        // with the reported device type.
                        S1E1HandshakeDialogState.Success -> {
                            dismissDialog()
                            openRemoteControlPage(it.deviceType)
                            HardwareFacade.getBluetoothManager().onDisconnected()
                        }

                        S1E1HandshakeDialogState.ErrorRefused -> {
                            dismissDialog()
                            val content = getString(R.string.remoter_refuse_toast_content)
                            this@PickActivity.toast(content)
                            HardwareFacade.getBluetoothManager().onDisconnected()
                        }

                        S1E1HandshakeDialogState.ErrorBindOther -> {
                            val title = getString(R.string.remoter_fail_dialog_title)
                            // deviceType fills both format arguments of the message.
                            val content = getString(R.string.remoter_bind_other_dialog_content, it.deviceType, it.deviceType)
                            showConfirmDialog(title, content) {
                                HardwareFacade.getBluetoothManager().onDisconnected()
                            }
                        }

                        S1E1HandshakeDialogState.ErrorOther -> {
                            dismissDialog()
                            HardwareFacade.getBluetoothManager().onDisconnected()
                        }

                    }
                }
            }
        })

        // true retries the scan flow after 200 ms, false sends the user to OpenBluetoothActivity
        // and closes this screen, and null is ignored.
        BlueManager.getInstance().scanResultLiveData.observe(this, object : Observer<Boolean>{
            override fun onChanged(t: Boolean?) {
                when (t) {
                    true -> {
                        handler.postDelayed({
                            retryScanFlow()
                        }, 200)
                    }
                    false -> {
                        startActivity(OpenBluetoothActivity.createIntent(this@PickActivity))
                        finish()
                    }
                    null -> {}
                }

            }

        })
    }

    /**
     * The runtime request is only made from API 23 (M). Below that, or once permission is granted,
     * the capture screen opens directly and device-list updates pause through cameraLaunched.
     */
    private fun checkCameraPermissionAndScan() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            // The answer comes back in onRequestPermissionsResult under the same request code.
            requestPermissions(arrayOf(Manifest.permission.CAMERA), 0x10001)
        } else {
            cameraLaunched = true
            CustomCaptureActivity.start(this)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode == 0x10001) {
            // An empty grantResults counts as a denial and shows the permission advice, just as a
            // refusal does.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                cameraLaunched = true
                CustomCaptureActivity.start(this)
            } else {
                PermissionRequester().showPermissionAdvice(this, 5)
            }
        }
    }

    /**
     * Dismisses any previous dialog first, so the field holds at most one.
     */
    private fun showConfirmDialog(title: String, content: String, callback: () -> Unit){
        dialog?.dismiss()
        val know = getString(R.string.know)
        dialog = CommonDialog.Builder(this@PickActivity)
                .setCancelable(false)
                .setTitle(title)
                .setContent(content)
                .setKnowButton(know, object : CommonDialog.ButtonClickListener{
                    override fun onClick(dialog: CommonDialog, inputText: String) {
                        // The field is cleared before dismissing, so a later dismissDialog does
                        // not act on this closed dialog again.
                        this@PickActivity.dialog = null
                        dialog.dismiss()
                        callback()
                    }
                })
                .create()
        dialog?.show()
    }

    private fun dismissDialog() {
        dialog?.dismiss()
        dialog = null
    }

    /**
     * Clears the parked device, returns result code 101 with isconnected set to true, opens
     * HomeActivity in start mode and restores the scan listener. Finishing is delayed 2000 ms
     * unless BlueManager reports the device as connectable, in which case the delay is 0.
     */
    private fun finishWithResult() {
        selectedDevice = null
        val intent = Intent()
        intent.putExtra("isconnected", true)
        setResult(101, intent)
        if (isStartMode)
            startActivity(HomeActivity.createIntent(this))
        viewModel.addScanListener()
        Handler(Looper.getMainLooper()).postDelayed({
            finish()
        }, if (BlueManager.getInstance().isConnectable()) 0 else 2000)
    }

    /**
     * Clears the parked device and restores the scan listener before handing over to
     * RemoteControlActivity and closing.
     */
    private fun openRemoteControlPage(deviceType: String) {
        selectedDevice = null
        startActivity(RemoteControlActivity.createIntent(this, deviceType))
        viewModel.addScanListener()
        finish()
    }

    private fun openHelpPage() {
        // The current pen config's help path is appended directly to the server URL, with no
        // separator added between them.
        val url = ServerConfig.getRecServerUrl() + PenConfigFactory.createConfig().subConfig.helpPath
        val intent = HelpActivity.createIntent(this, url)
        startActivity(intent)
    }

    /**
     * Stops scanning and drops the parked device before leaving. A connected device also gets
     * RemoteController.finishRecording.
     */
    override fun onBackPressed() {
        viewModel.stopScan()
        selectedDevice = null
        if(viewModel.connected){
            RemoteController.finishRecording(false, true) {
            }
        }
        super.onBackPressed()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        logVerbose(this, "onActivityResult :requestCode=$requestCode; resultCode=$resultCode")
        super.onActivityResult(requestCode, resultCode, data)
        // Codes 111 and 222 come from the Bluetooth enable request and the location settings
        // screen. Either way the flow is checked again 500 ms later, whatever the result code. Any
        // other code is parsed as a QR scan result, and its text, if any, is shown in a long
        // toast.
        if (111 == requestCode || 222 == requestCode)
            handler.postDelayed({
                run {
                    retryScanFlow()
                }
            }, 500)
        else {
            val result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data)
            result?.apply {
                run {
                    if (null != this.getContents()) {
                        val content = this.getContents()
                        ToastUtil.showLong(this@PickActivity, content)
                    }
                }
            }
        }
    }

    /**
     * With Bluetooth off, it asks to enable it under 111. With Bluetooth on but hasConnectedPen
     * false, it shows the location dialog under 222. Otherwise a scan starts. Both codes return
     * here through onActivityResult whatever the user chose, so declining Bluetooth asks again;
     * the location dialog's cancel button stops the cycle without scanning.
     */
    private fun retryScanFlow() {
        if (viewModel.isBluetoothOn()) {
            if (!viewModel.hasConnectedPen()) {
                requestEnableLocation(222)
            } else {
                viewModel.startScan()
            }
        } else {
            requestEnableBluetooth(111)
        }
    }

    override fun onDestroy() {
        // Drops pendingSelect and the delayed retries posted on this handler, so none of them runs
        // after the activity is destroyed.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // Returning from the capture screen, or from any other screen, lets device-list updates
        // through again.
        cameraLaunched = false
        // Reports a page view on every resume, not just on first open.
        PingbackManager.getInstance(this).pingPage(Page.HardwareConnect, Tag.M_XZWDSBZX)
    }

    private fun requestEnableBluetooth(requestCode: Int) {
        logDebug("request Enable Bluetooth")
        val enableBtIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
        startActivityForResult(enableBtIntent, requestCode)
    }

    /**
     * The positive button opens the system location settings for a result under requestCode.
     * Cancel only dismisses, so no retry follows.
     */
    private fun requestEnableLocation(requestCode: Int) {
        logDebug("request Enable Location")

        val tip  = getString(R.string.scan_need_position_tip)
        val toOpen = getString(R.string.to_open)
        val cancel = getString(R.string.cancel)
        var dialog = CommonDialog.Builder(this)
                .setTitle(tip)
                .setPositiveButton(toOpen, object :CommonDialog.ButtonClickListener{
                    override fun onClick(dialog: CommonDialog, inputText: String) {
                        val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                        startActivityForResult(intent, requestCode)
                        dialog.dismiss()
                    }
                })
                .setNegativeButton(cancel, object : CommonDialog.ButtonClickListener{
                    override fun onClick(dialog: CommonDialog, inputText: String) {
                        dialog.dismiss()
                    }
                })
                .create()
        dialog.show()
    }

    /**
     * Copies each scan list it receives into its own list in updateData and reports row taps
     * through onClick.
     */
    class MyAdapter(private val mDataset: ArrayList<ScannedDevice> = ArrayList(), val onClick : (ScannedDevice) -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {


        /**
         * Address of the device being connected, matched against each device's ble address during
         * binding.
         */
        private var selectedAddress : String? = null
        override fun onCreateViewHolder(parent : ViewGroup, viewType : Int) : RecyclerView.ViewHolder{
            return createSimpleViewHolder(parent, viewType)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            bindSimpleViewHolder(holder as SimpleViewHolder, position)
        }

        fun createSimpleViewHolder(parent : ViewGroup, viewType : Int) : SimpleViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_layout_pick, parent, false)
            return SimpleViewHolder(view)
        }

        /**
         * With exactly one row and a non-empty tag, tags that PenModelHelper reports as 540, 530,
         * 541 or 531 show originName, and other tags show the config's displayName, both with no
         * suffix. Otherwise the suffix is the tag's last four characters, or deviceName when the
         * tag is null. Those four models then show originName-suffix, while others show
         * displayName-suffix when both tag and suffix are non-empty, and the ble name when either
         * is empty. Example: with one row and a null tag, the else branch runs with deviceName as
         * suffix.
         */
        fun bindSimpleViewHolder(viewHolder : SimpleViewHolder, position: Int){
            val device = mDataset[position]
            val count = itemCount
            val tag = device.tag
            var suffix = device.deviceName

            if(count == 1 && !tag.isNullOrEmpty()) {
                if ((PenModelHelper.isModel540(tag) || PenModelHelper.isModel530(tag) || PenModelHelper.isModel541(tag) || PenModelHelper.isModel531(tag))) {
                    viewHolder.content.text = device.originName
                } else {
                    viewHolder.content.text = PenConfigFactory.createConfig(tag!!).displayName
                }
            }else {
                // show the last four characters of the tag after the name
                if(tag != null) {
                    // A tag shorter than four characters is used whole. A tag of length 12 yields
                    // characters 8 to 11.
                    suffix = tag.takeLast(4)
                }
                if ((PenModelHelper.isModel540(tag) || PenModelHelper.isModel530(tag) || PenModelHelper.isModel541(tag) || PenModelHelper.isModel531(tag)) ) {
                    viewHolder.content.text = device.originName + "-" + suffix

                } else{
                    if (!tag.isNullOrEmpty()) {
                        if(!suffix.isNullOrEmpty()) {
                            viewHolder.content.text = PenConfigFactory.createConfig(tag!!).displayName + "-" + suffix
                        }else{
                            viewHolder.content.text = device.ble.name
                        }
                    } else {
                        viewHolder.content.text = device.ble.name
                    }
                }
            }

            // The row matching selectedAddress swaps its arrow for a progress bar, and every other
            // row shows the arrow.
            val address = device.ble.address
            if (selectedAddress == address) {
                viewHolder.arrow.visibility = View.GONE
                viewHolder.progress.visibility = View.VISIBLE
            } else {
                viewHolder.arrow.visibility = View.VISIBLE
                viewHolder.progress.visibility = View.GONE
            }
            viewHolder.itemView.setOnClickListener{
                onClick(device)
            }

        }

        override fun getItemCount() : Int {
            return mDataset.size
        }

        fun setSelectedAddress(address: String?) {
            selectedAddress = address
            notifyDataSetChanged()
        }

        /**
         * Replaces the contents rather than the list reference, then redraws every row.
         */
        fun updateData(_newData : ArrayList<ScannedDevice>){
            mDataset.clear();
            mDataset.addAll(_newData)
            notifyDataSetChanged()
        }

        /**
         * Looks up the three views once per holder, so binding only sets their text and
         * visibility.
         */
        class SimpleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val content : TextView
            val arrow : ImageView
            val progress : ProgressBar
            init {
                content = itemView.findViewById(R.id.tv_title)
                arrow = itemView.findViewById(R.id.iv_arrow)
                progress = itemView.findViewById(R.id.progressbar)
            }
        }
    }
}
