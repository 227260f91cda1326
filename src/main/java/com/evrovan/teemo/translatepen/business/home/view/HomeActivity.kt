/*
 * Hosts the main screen: a two-page pager with the home list at index 0 and the user page at index
 * 1, two alternative bottom tab bars, and a record menu dialog opened from a bottom button.
 * onCreate registers the USB receiver and the OTG, Bluetooth and sync listeners, and onDestroy
 * removes each of them. OTG sync runs through messageHandler: once the OTG proxy reports
 * CONNECT_SUCCESS, a delayed check starts sync only if the sync callback has set otgReady, and
 * otherwise it polls again every 2 s until a retry message clears the queued check. Tab switches
 * play Lottie animations and swap in static drawables partway through, gated by four shared
 * pending flags. Each menu item is routed by its string tag, checking phone recording, free space,
 * Wi‑Fi, Bluetooth and service state before it starts a recording, simultaneous interpretation,
 * chat or import.
 */
package com.evrovan.teemo.translatepen.business.home.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Dialog
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.Parcelable
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatDelegate
import android.text.TextUtils
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.animation.Animation
import android.view.animation.DecelerateInterpolator
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.airbnb.lottie.LottieAnimationView
import com.evrovan.teemo.bluetooth.PenModelHelper
import com.evrovan.teemo.bluetooth.penconfig.HomeRecordMenu
import com.evrovan.teemo.log.util.hide
import com.evrovan.teemo.log.util.makeInvisible
import com.evrovan.teemo.log.util.logDebug
import com.evrovan.teemo.log.util.logError
import com.evrovan.teemo.log.util.setStatusBar
import com.evrovan.teemo.log.util.show
import com.evrovan.teemo.log.util.toast
import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.Op
import com.evrovan.teemo.translatepen.Page
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.Tag
import com.evrovan.teemo.translatepen.analytics.APIManager
import com.evrovan.teemo.translatepen.business.BaseActivity
import com.evrovan.teemo.translatepen.business.filetrans.importoutermedia.FileReceiverActivity
import com.evrovan.teemo.translatepen.business.filetrans.importoutermedia.ImportInstructionActivity
import com.evrovan.teemo.translatepen.business.home.view.fragment.HomeFragment
import com.evrovan.teemo.translatepen.business.home.view.fragment.MainViewPagerAdapter
import com.evrovan.teemo.translatepen.business.home.view.fragment.TransferStatePresenter
import com.evrovan.teemo.translatepen.business.home.view.fragment.UserFragment
import com.evrovan.teemo.translatepen.business.home.viewmodel.HomeViewModel
import com.evrovan.teemo.translatepen.common.view.CommonDialog
import com.evrovan.teemo.translatepen.common.view.ShrinkRelativeLayout
import com.evrovan.teemo.translatepen.hardware.HardwareFacade
import com.evrovan.teemo.translatepen.hardware.wifi.SocketState
import com.evrovan.teemo.translatepen.hardware.bluetooth.ConnectStateListener
import com.evrovan.teemo.translatepen.hardware.bluetooth.State
import com.evrovan.teemo.translatepen.hardware.otg.OtgManagerState
import com.evrovan.teemo.translatepen.hardware.otg.OtgStateListener
import com.evrovan.teemo.translatepen.hardware.wifi.WifiState
import com.evrovan.teemo.translatepen.manager.AbstractRecordingHandler
import com.evrovan.teemo.translatepen.manager.LocationHelper
import com.evrovan.teemo.translatepen.manager.RecordManager
import com.evrovan.teemo.translatepen.manager.RecordingManager
import com.evrovan.teemo.translatepen.manager.ServiceCallback
import com.evrovan.teemo.translatepen.manager.TeemoService
import com.evrovan.teemo.translatepen.manager.UserManager
import com.evrovan.teemo.translatepen.pingback.PingbackManager
import com.evrovan.teemo.translatepen.room.RecordType
import com.evrovan.teemo.translatepen.room.Session
import com.evrovan.teemo.translatepen.util.LocaleUtil
import com.evrovan.teemo.translatepen.util.NetworkUtils
import com.evrovan.teemo.translatepen.util.PermissionRequester
import com.evrovan.teemo.translatepen.util.TimeUtils

import kotlinx.android.synthetic.main.activity_main.*

import java.util.Locale

/**
 * Handles clicks on both tab bars and on the record menu button, dispatching by view id in
 * onClick. It is also the edit-mode listener that onAttachFragment sets on every HomeFragment.
 */
class HomeActivity : BaseActivity(), View.OnClickListener, HomeFragment.EditModeListener {

    /**
     * Set by initViewModel, which onCreate calls before any other code reads the model.
     */
    lateinit var viewModel: HomeViewModel
    /**
     * Filled by initBottomTabs with exactly two entries. updateTabSelection keeps only the entry
     * at currentTab visible and hides the other.
     */
    private lateinit var bottomTabs: Array<BottomTab>
    /**
     * Chooses which tab bar set is shown (0 or 1). It is separate from the pager page, which is
     * read from fl_content_ral.currentItem.
     */
    private var currentTab = 0
    /**
     * Written only by logScreenMetrics.
     */
    private var screenHeight = 0
    /**
     * The single OTG notice dialog. Each new notice first dismisses the one held here and then
     * replaces it, so at most one notice is open through this field.
     */
    private var otgDialog: CommonDialog? = null
    /**
     * Kept up to date by bluetoothListener and seeded in onCreate. The menu handlers use it to
     * choose between phone recording or interpretation (false) and the pen paths (true).
     */
    private var bluetoothConnected: Boolean = false

    /**
     * Set in onClick when a tab switch starts. An animator update listener clears each flag once
     * it has swapped in the static drawable. The flags are shared by both tab bar sets.
     */
    private var homeActivePending : Boolean = false
    private var homeNormalPending : Boolean = false
    private var myActivePending : Boolean = false
    private var myNormalPending : Boolean = false

    /**
     * Distance in pixels that animateMenuOpen and animateMenuClose slide the menu. It is assigned
     * at the end of initBottomTabs and stays 0 before that.
     */
    private var displayHeight = 0

    /**
     * Holds the last edit mode reported by HomeFragment through onEditModeChanged. While it is
     * true, onResume hides the transfer bar instead of showing it.
     */
    private var transferCenterShown : Boolean = false
    /**
     * Created in initBottomTabs. showTransferCenter and hideTransferCenter read it, so neither may
     * run before that point.
     */
    private lateinit var transferCenterController : TransferStatePresenter

    private var sessions = ArrayList<Session>()

    /**
     * The what codes for messageHandler: 102 runs the OTG readiness check and 103 cancels pending
     * checks.
     */
    private val otgCheckWhat = 102
    private val otgRetryWhat = 103

    /**
     * The tab index extra is read only by handleSkipTabIntent, which runs from onNewIntent. It
     * therefore switches the page only when an existing instance receives the intent again.
     */
    companion object {
        fun createIntent(context : Context) : Intent {
            return Intent(context,HomeActivity::class.java)
        }
        fun createIntentWithTab(context : Context, tab : Int) : Intent {
            val intent = Intent(context,HomeActivity::class.java)
            intent.putExtra("skip_tab_index",tab)
            return intent
        }
    }

    /**
     * The order matters. setContentView must come before any synthetic view access, initViewModel
     * before refreshSessions and checkStorage, and initBottomTabs before onResume touches
     * bottomTabs and transferCenterController.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Allows vector drawables to be loaded from resources on older platforms through the
        // support library.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        setContentView(R.layout.activity_main)
        setStatusBar(this, R.color._F2F3F7,"light")

        //状态栏fit
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            // On API 23 and above, the parent layout gets a top margin equal to the status bar
            // height, so the content starts below the bar.
            val statusBarHeight = getStatusBarHeight(this)
            (cl_home_parent.layoutParams as ViewGroup.MarginLayoutParams).topMargin = statusBarHeight
        }

        initViewModel()
        initBottomTabs()
        logScreenMetrics()
        // Registered here and unregistered in onDestroy. Every onCreate must be matched by an
        // onDestroy, or unregisterReceiver would fail.
        registerUsbReceiver()

        // The OTG listener is added before connect(), so a change to CONNECT_SUCCESS caused by
        // this connect reaches checkOtgState. The direct checkOtgState call covers a proxy that is
        // already connected.
        HardwareFacade.getOtgProxy().addListener(otgListener)
        // Sync start, finish and cancel callbacks toggle otgReady. This lets the queued OTG check
        // decide whether startSync may run.
        RecordManager.getInstance().addOnSyncListener(userStateListener)
        HardwareFacade.getOtgProxy().connect()
        checkOtgState()
        val intent = intent
        // A launch caused by a USB attach intent shows the connected notice. Later attach intents
        // go through onNewIntent instead.
        if (UsbManager.ACTION_USB_DEVICE_ATTACHED == intent.action) {
            showOtgConnectedDialog()
        }

        viewModel.refreshSessions()

        // The listener is added before the current state is read, so a change that happens right
        // after the read still updates bluetoothConnected.
        HardwareFacade.getBluetoothProxy().addConnectStateListener(bluetoothListener)
        bluetoothConnected = HardwareFacade.getBluetoothProxy().connectionState == State.STATE_CONNECTED   // a pen connected before Home opened

        LocationHelper.getLocation(this, true)

        // Forwards an intent that FileReceiverActivity packed into the launch intent, if there is
        // one.
        handleFileRedirect(intent)

        wifiState = WifiState.WIFI_DISCONNECTED
        // Bound to this activity's lifecycle. A value of "1" shows tab bar set 1, and any other
        // value, including null, shows set 0.
        UserManager.getInstance().fbcConfigData2.observe(this, otgStateObserver)
        viewModel.checkStorage()
        // When free space is low, a dialog that cannot be cancelled appears. Only its button
        // dismisses it.
        if (!TimeUtils.hasEnoughSpace()) {
            CommonDialog.Builder(this)
                .setCancelable(false)
                .setTitle(getString(R.string.recording_not_enough_space_title))
                .setContent(getString(R.string.home_not_enough_space))
                .setKnowButton(getString(R.string.i_know), object : CommonDialog.ButtonClickListener {
                    override fun onClick(dialog: CommonDialog, inputText: String) {
                        dialog.dismiss()
                    }
                })
                .create()
                .show()
        }
    }

    /**
     * getIntent() still returns the original launch intent, because setIntent is not called. The
     * new intent is used only for the USB check and the tab extra.
     */
    override fun onNewIntent(intent: Intent?) {
        val action = intent?.action
        if (action == UsbManager.ACTION_USB_DEVICE_ATTACHED) {
            showOtgConnectedDialog()
        }
        super.onNewIntent(intent)
        // Runs after super, and before the onResume that follows, so updateTabSelection in
        // onResume sees the page chosen here.
        handleSkipTabIntent(intent)
    }

    /**
     * Runs on the main looper, so otgReady and the OTG proxy are touched from one thread. For
     * example, with a connect at T, the first check runs at T+3 s. If it is not ready, checks
     * follow at T+5, T+7 and so on. The retry queued at T+13 is ahead in the queue of the check
     * due at the same time and removes it, which ends the polling.
     */
    private val messageHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            when (msg?.what) {
                otgCheckWhat -> {
                    // otgReady becomes true only after a sync callback reports finish or cancel.
                    // Until then, startSync is held back.
                    if (otgReady) {
                        HardwareFacade.getOtgProxy().startSync()
                    } else {
                        // Each failed check queues the next check 2 s later and a retry 10 s
                        // later. Retries that arrive after polling has stopped find nothing to
                        // remove.
                        sendEmptyMessageDelayed(otgCheckWhat, 2*1000)
                        sendEmptyMessageDelayed(otgRetryWhat, 10*1000)
                    }
                }

                otgRetryWhat -> {
                    // Removes only the queued check messages. Retry messages that are still
                    // pending stay in the queue.
                    removeMessages(otgCheckWhat)
                }
            }
        }
    }

    /**
     * Calls observeAllCount on every attached HomeFragment. Other fragments are skipped. An OTG
     * sync finish or cancel triggers it, so the home counts reflect the synced data.
     */
    private fun refreshHomeFragments() {
        val fragments = supportFragmentManager.fragments
        for (item in fragments) {
            when (item) {
                is HomeFragment -> item.observeAllCount()
            }
        }
    }

    /**
     * Queues a check only while the proxy reports CONNECT_SUCCESS and no check is already pending.
     * Repeated calls therefore never stack parallel polling loops. The first check runs 3 s later.
     */
    private fun checkOtgState() {
        logDebug("checkOtg ${HardwareFacade.getOtgProxy().state}" )
        if (HardwareFacade.getOtgProxy().state == OtgManagerState.CONNECT_SUCCESS && !messageHandler.hasMessages(otgCheckWhat)) {
            messageHandler.sendEmptyMessageDelayed(otgCheckWhat, 3*1000)
        }
    }

    /**
     * Starts false, so the first check after connecting polls until a sync callback reports finish
     * or cancel.
     */
    private var otgReady = false

    /**
     * Starts at 0, so the first back press is always more than 2 s after it and only shows the
     * exit toast.
     */
    private var lastBackPressTime : Long = 0

    /**
     * Removes every listener that onCreate added, so the hardware proxies and RecordManager stop
     * calling into a destroyed activity.
     */
    override fun onDestroy() {
        unregisterUsbReceiver()
        HardwareFacade.getOtgProxy().removeListener(otgListener)
        HardwareFacade.getBluetoothProxy().removeConnectStateListener(bluetoothListener)
        RecordManager.getInstance().removeOnSyncListener(userStateListener)
        // Clears the shared logout listener only if it is still this activity's finishListener. A
        // listener set by another instance is left in place.
        if (GeneralSetActivity.logoutListener === finishListener) GeneralSetActivity.logoutListener = null
        // Drops all pending OTG check and retry messages, so the handler does not call startSync
        // after destruction.
        messageHandler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    /**
     * Handles two actions: a USB permission result, which reconnects the OTG proxy once permission
     * is granted for a device, and device detachment. Attach events arrive as activity intents
     * instead.
     */
    private val usbReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // A null intent is ignored.
            intent?:return
            val action = intent.action
            logDebug("OtgReceiver: $action")
            if ("com.evrovan.translatorpen.USB_PERMISSION" == action ) {
                // The extra is cast to a nullable UsbDevice. If it is missing, the value is null
                // and no connect is attempted.
                val device = intent.getParcelableExtra<Parcelable>(UsbManager.EXTRA_DEVICE) as UsbDevice?
                val result =  intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)
                logDebug("USB request permission device: ${device?.deviceName} result: $result")
                if (result && device != null) {
                    HardwareFacade.getOtgProxy().connect()
                }
            } else if (UsbManager.ACTION_USB_DEVICE_DETACHED == action) {
                val device = intent.getParcelableExtra<Parcelable>(UsbManager.EXTRA_DEVICE) as UsbDevice?
                logDebug("USB device detached")
                // The OTG state and the notice depend on a top activity, because the notice is
                // shown on that activity. The proxy disconnect happens whether or not one exists.
                if (device != null) {
                    //拔出优盘的情况
                    if (App.getInstance()!!.getTopActivity() != null) {
                        UserManager.getInstance().setOtgConnected(false)
                        showOtgDisconnectedDialog()
                    }
                    HardwareFacade.getOtgProxy().disconnect()
                }
            }
        }
    }

    /**
     * The filter leaves out the attach action, which reaches this activity through onCreate and
     * onNewIntent instead.
     */
    private fun registerUsbReceiver() {
        val filter = IntentFilter()
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED)
        filter.addAction("com.evrovan.translatorpen.USB_PERMISSION")
        registerReceiver(usbReceiver, filter)
    }

    private fun unregisterUsbReceiver() {
        unregisterReceiver(usbReceiver)
    }

    /**
     * On CONNECT_SUCCESS it starts the readiness polling. Any other state stops pending checks so
     * that startSync is not called on a lost connection.
     */
    private val otgListener = object : OtgStateListener {
        override fun onStateChange(lastState: OtgManagerState, state: OtgManagerState) {
            if (state == OtgManagerState.CONNECT_SUCCESS) {
                checkOtgState()
            } else {
                messageHandler.removeMessages(otgCheckWhat)
            }
        }
    }

    /**
     * Tracks sync progress. onStart blocks the OTG check from starting another sync. Finish and
     * cancel both allow it again and refresh the home counts.
     */
    private val userStateListener = object : ServiceCallback {
        override fun onStart() {
            otgReady = false
        }
        override fun onFinish() {
            otgReady = true
            refreshHomeFragments()
        }
        override fun onCancel() {
            otgReady = true
            refreshHomeFragments()
        }
    }

    /**
     * Registered with the navigator as a logout listener in initBottomTabs. When triggered, it
     * finishes this activity.
     */
    private val finishListener : VoidCallback = object : VoidCallback {
        override fun onTriggered() {
            finish()
        }
    }

    /**
     * Only STATE_CONNECTED counts as connected. Every other state sets the flag to false.
     */
    private val bluetoothListener = object : ConnectStateListener {
        override fun onStateChange(device: BluetoothDevice?, state: State) {
            bluetoothConnected = when(state) {
                State.STATE_CONNECTED -> true
                else -> false
            }
        }
    }

    /**
     * Gets the activity-scoped HomeViewModel. It is initialised before its observers are set up.
     */
    fun initViewModel() {
        viewModel = ViewModelProviders.of(this).get(HomeViewModel::class.java)
        viewModel.initData()
        viewModel.initObservers()
    }

    /**
     * Builds both tab bar sets. Only set 1's Lottie views are sped up to 1.8x. It then attaches
     * the two pages and installs the icon handoff listeners.
     */
    private fun initBottomTabs() {
        transferCenterController = TransferStatePresenter(this, transferCenterBarGroupView )
        // index 0 is the standard bottom bar, index 1 the full-screen variant
        bottomTabs = Array(2) {
                if (it != 0) {
                    BottomTab(cl_bottom_my_tab_fbc,
                            cl_bottom_home_tab_fbc,
                            tv_home_my_fbc,
                            tv_home_record_fbc,
                            iv_home_record_fbc,
                            iv_home_my_fbc,
                            la_home_record_active_fbc.apply { setSpeed(1.8f) },
                            la_home_record_normal_fbc.apply { setSpeed(1.8f) },
                            la_home_my_normal_fbc.apply { setSpeed(1.8f) },
                            la_home_my_active_fbc.apply { setSpeed(1.8f) },
                            resources.getDrawable(R.drawable.btn_home_paper_normal_fbc),
                            resources.getDrawable(R.drawable.btn_home_paper_pressed_fbc),
                            resources.getDrawable(R.drawable.btn_home_my_normal_fbc),
                            resources.getDrawable(R.drawable.btn_home_my_pressed_fbc))
                } else {
                    BottomTab(cl_bottom_my_tab_std,
                            cl_bottom_home_tab_std,
                            tv_home_my_std,
                            tv_home_record_std,
                            iv_home_record_std,
                            iv_home_my_std,
                            la_home_record_active_std,
                            la_home_record_normal_std,
                            la_home_my_normal_std,
                            la_home_my_active_std,
                            resources.getDrawable(R.drawable.btn_home_paper_normal),
                            resources.getDrawable(R.drawable.btn_home_paper_pressed),
                            resources.getDrawable(R.drawable.btn_home_my_normal),
                            resources.getDrawable(R.drawable.btn_home_my_pressed))
                }
        }
        // Applies the starting colors and drawables for currentTab before the pager pages are
        // attached.
        updateTabSelection(currentTab)
        val fragments = ArrayList<Fragment>()
        fragments.add(HomeFragment())
        // The logout listener is registered between the two fragment creations. Its position has
        // no effect on the page order.
        HardwareFacade.getNavigator().addLogoutListener(finishListener)
        fragments.add(UserFragment())
        // Page 0 is HomeFragment and page 1 is UserFragment. Every currentItem check in this class
        // relies on that order. Scrolling is turned off, so pages change only in code.
        fl_content_ral.setAdapter(MainViewPagerAdapter(supportFragmentManager, fragments))
        fl_content_ral.setScrollEnabled(false)
        fl_content_ral.setCurrentItem(0, false)

        // Adds the icon handoff logic to each set. Set 0 hands off at 30% of the animation and set
        // 1 at 50%.
        bottomTabs.forEachIndexed { index, c ->
            val ratio = if(c == bottomTabs[0]) 0.3f else 0.5f
            c.homeActiveAnim.addAnimatorUpdateListener {
                // For example, on set 0 with homeActivePending true, the first frame at a fraction
                // of 0.3 or more swaps in the selected drawable and hides the animation. Clearing
                // the flag keeps later frames from repeating the swap.
                if (it.animatedFraction >= ratio && homeActivePending) {
                    c.homeIcon.setImageDrawable(c.homeSelectedDrawable)
                    c.homeIcon.show()
                    c.homeActiveAnim.hide()
                    homeActivePending = false
                }
            }

            c.homeNormalAnim.addAnimatorUpdateListener {
                if (it.animatedFraction >= ratio && homeNormalPending) {
                    c.homeIcon.setImageDrawable(c.homeNormalDrawable)
                    c.homeIcon.show()
                    c.homeNormalAnim.hide()
                    homeNormalPending = false
                }
            }

            c.myActiveAnim.addAnimatorUpdateListener {
                if (it.animatedFraction >= ratio && myActivePending) {
                    c.myIcon.setImageDrawable(c.mySelectedDrawable)
                    c.myIcon.show()
                    c.myActiveAnim.hide()
                    myActivePending = false
                }
            }

            c.myNormalAnim.addAnimatorUpdateListener {
                if (it.animatedFraction >= ratio && myNormalPending) {
                    c.myIcon.setImageDrawable(c.myNormalDrawable)
                    c.myIcon.show()
                    c.myNormalAnim.hide()
                    myNormalPending = false
                }
            }
            // The end listeners show the static icon and hide the animation even when no pending
            // flag triggered a handoff. This way a finished animation never leaves the icon
            // invisible.
            c.homeActiveAnim.addAnimatorListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator?) {
                    c.homeIcon.show()
                    c.homeActiveAnim.hide()
                }
            })
            c.homeNormalAnim.addAnimatorListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator?) {
                    c.homeIcon.show()
                    c.homeNormalAnim.hide()
                }
            })
            c.myActiveAnim.addAnimatorListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator?) {
                    c.myIcon.show()
                    c.myActiveAnim.hide()
                }
            })
            c.myNormalAnim.addAnimatorListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator?) {
                    c.myIcon.show()
                    c.myNormalAnim.hide()
                }
            })
        }
        // The full display height in pixels, used as the slide distance for the menu.
        displayHeight = windowManager.defaultDisplay.height
    }

    /**
     * Shows the chosen set and hides the other with INVISIBLE, so the hidden set keeps its layout
     * space. The icons and label colors follow the pager page, not the tab argument, and #FE6025
     * marks the active side.
     */
    private fun updateTabSelection(tab: Int) {
        currentTab = tab
        bottomTabs.forEachIndexed { _, container ->
            if (bottomTabs[tab] == container) {
                container.showTab()
                if(fl_content_ral.currentItem == 1)
                {
                    container.homeIcon.setImageDrawable(container.homeNormalDrawable)
                    container.myIcon.setImageDrawable(container.mySelectedDrawable)
                    container.homeLabel.setTextColor(Color.parseColor("#908F9D"))
                    container.myLabel.setTextColor(Color.parseColor("#FE6025"))
                }
                else {
                    container.homeIcon.setImageDrawable(container.homeSelectedDrawable)
                    container.myIcon.setImageDrawable(container.myNormalDrawable)
                    container.homeLabel.setTextColor(Color.parseColor("#FE6025"))
                    container.myLabel.setTextColor(Color.parseColor("#908F9D"))
                }

            } else {
                container.hideTab()
            }
        }
    }


    /**
     * Re-applies the static icons and colors for the current page. This also covers an icon left
     * invisible while a handoff animation was still running.
     */
    override fun onResume() {
        super.onResume()
        updateTabSelection(currentTab)
        viewModel.refreshSessions()
        UserManager.getInstance().setInBackground(false)
        // The transfer bar is shown only on page 0 and only while HomeFragment is not in edit
        // mode. In every other case it is hidden.
        if(fl_content_ral.currentItem == 0 && !transferCenterShown)
            showTransferCenter()
        else
            hideTransferCenter()
    }

    /**
     * Stores the pixel height in screenHeight and logs the width, height, density and dpi.
     */
    fun logScreenMetrics() {
        val metrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(metrics)
        val screenWidth = metrics.widthPixels
        screenHeight = metrics.heightPixels
        val density = metrics.density
        val densityDpi = metrics.densityDpi
        logDebug("Screen Ratio: [" + screenWidth + "x" + screenHeight
                + "],density=" + density + ",densityDpi=" + densityDpi)
        logDebug("Screen mDisplayMetrics: $metrics")
    }

    /**
     * Used as the action of the full-space dialog's button.
     */
    private fun cleanRecordings() {
        HardwareFacade.getNavigator().jumpToHome(this)
    }

    /**
     * Builds the extended record menu. The layout is chosen by the configured home record menu
     * type. For the China locale, the label font is 10 dp on a c1_max pen and 11 dp otherwise.
     * Other locales use 14 dp and a different color. A new dialog is built on each click of the
     * record button.
     */
    private fun createRecordMenuDialog(): Dialog {
        var dialog = Dialog(this, R.style.RecordMenuDialog)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        var dialogWindow = dialog.window
        dialogWindow?.setWindowAnimations(R.style.RecordMenuDialog)//设置窗口弹出动画
        val d1Visible = HardwareFacade.getCompatConfig().getHomeRecordMenu() == HomeRecordMenu.TR_C1MAX
        var resId: Int = if (d1Visible) R.layout.activity_record_menu_d1 else R.layout.activity_record_menu_more
        val font = if (PenModelHelper.toDeviceModelName(HardwareFacade.getBluetoothProxy().deviceName) == "c1_max") 10f else 11f
        val root: View = layoutInflater.inflate(resId, null)
        dialog.setContentView(root)
        HardwareFacade.getWifiClient().state
        // Locale.CHINA matches only the exact zh language and CN country pair. Any other locale
        // takes the 14 dp branch.
        if (LocaleUtil.currentLocale() == Locale.CHINA) {
            root.findViewById<TextView>(R.id.tv_menu_interview_more2).setTextColor(resources.getColor(R.color._908F9D))
            root.findViewById<TextView>(R.id.tv_menu_speech_more2).setTextColor(resources.getColor(R.color._908F9D))
            root.findViewById<TextView>(R.id.tv_menu_record_more2).setTextColor(resources.getColor(R.color._908F9D))
            root.findViewById<TextView>(R.id.tv_menu_simu_more2).setTextColor(resources.getColor(R.color._908F9D))
            root.findViewById<TextView>(R.id.tv_menu_chat_more2).setTextColor(resources.getColor(R.color._908F9D))
            root.findViewById<TextView>(R.id.tv_menu_interview_more2).setTextSize(TypedValue.COMPLEX_UNIT_DIP, font)
            root.findViewById<TextView>(R.id.tv_menu_speech_more2).setTextSize(TypedValue.COMPLEX_UNIT_DIP, font)
            root.findViewById<TextView>(R.id.tv_menu_record_more2).setTextSize(TypedValue.COMPLEX_UNIT_DIP, font)
            root.findViewById<TextView>(R.id.tv_menu_simu_more2).setTextSize(TypedValue.COMPLEX_UNIT_DIP, font)
            root.findViewById<TextView>(R.id.tv_menu_chat_more2).setTextSize(TypedValue.COMPLEX_UNIT_DIP, font)
        } else {
            root.findViewById<TextView>(R.id.tv_menu_interview_more2).setTextColor(resources.getColor(R.color._ff807f8e))
            root.findViewById<TextView>(R.id.tv_menu_speech_more2).setTextColor(resources.getColor(R.color._ff807f8e))
            root.findViewById<TextView>(R.id.tv_menu_record_more2).setTextColor(resources.getColor(R.color._ff807f8e))
            root.findViewById<TextView>(R.id.tv_menu_simu_more2).setTextColor(resources.getColor(R.color._ff807f8e))
            root.findViewById<TextView>(R.id.tv_menu_chat_more2).setTextColor(resources.getColor(R.color._ff807f8e))
            root.findViewById<TextView>(R.id.tv_menu_interview_more2).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
            root.findViewById<TextView>(R.id.tv_menu_speech_more2).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
            root.findViewById<TextView>(R.id.tv_menu_record_more2).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
            root.findViewById<TextView>(R.id.tv_menu_simu_more2).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
            root.findViewById<TextView>(R.id.tv_menu_chat_more2).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
        }
        // Every child of menus_wrapper gets the same handler, which dispatches on the child's tag.
        run {
            var i = 0
            val size = root.findViewById<ShrinkRelativeLayout>(R.id.menus_wrapper).childCount
            while (i < size) {
                root.findViewById<ShrinkRelativeLayout>(R.id.menus_wrapper).getChildAt(i).setOnClickListener(
                        View.OnClickListener { v ->
                            animateMenuClose(
                                root.findViewById<RelativeLayout>(R.id.layout_menu_more),
                                root.findViewById<RelativeLayout>(R.id.rela_content_view_more),
                                root.findViewById<ShrinkRelativeLayout>(R.id.menus_wrapper)
                            ) {
                                dialog.dismiss()
                            }
                            // Every child of menus_wrapper must carry a String tag, or this cast
                            // throws. Digit-only tags are record type codes. The other tags name
                            // the simultaneous, chat, import and phone record actions.
                            val tag = v.tag as String
                            val recordingInfo = RecordingManager.getRecordingInfo()
                            // While a phone recording runs, only warnings are shown. In this
                            // dialog, import and phone record taps do nothing in that case.
                            if(recordingInfo != null && recordingInfo.sourceType == AbstractRecordingHandler.SourceType.Phone) {
                                if (TextUtils.isDigitsOnly(tag))
                                {
                                    toast(getString(R.string.phone_recording_cannot_use_stick))
                                }
                                else if ("menu_simu" == tag)
                                {
                                    toast(getString(R.string.phone_recording_cannot_simultaneous))
                                }
                                else if ("menu_chat" == tag)
                                {
                                    toast(getString(R.string.phone_recording_cannot_translate))
                                }
                            }
                            else if (TimeUtils.hasEnoughSpace()) {
                                if (TextUtils.isDigitsOnly(tag)) {
                                    // A Wi‑Fi connection blocks recording. Without a pen
                                    // connection, a digit tag starts a phone recording instead of
                                    // a stick recording.
                                    if (HardwareFacade.getWifiProxy().state == WifiState.WIFI_CONNECTED) {
                                        toast(getString(R.string.can_not_record_on_wifi_c1max))
                                    } else if (!bluetoothConnected) {
                                        startRecording()
                                    } else {
                                        val state: Int = TeemoService.getInstance().state
                                        // With a recording already in progress, a stick memo only
                                        // shows a hint. Any other recording reopens its page
                                        // instead of starting a new one.
                                        if (recordingInfo != null) {
                                            if (recordingInfo.sourceType == AbstractRecordingHandler.SourceType.Stick && recordingInfo.recordType == RecordType.Memo) {
                                                toast(getString(R.string.stick_recording_memo_hint))
                                            } else {
                                                APIManager.getInstance().sendPingback(Page.tr_shorthand.name, Tag.open_shorthand_page.name, Op.click.name)
                                                RecordingManager.openCurrentRecordingPage(this@HomeActivity)
                                            }
                                        } else {

                                            val pingbackArguments = HashMap<String, String>()

                                            APIManager.getInstance().sendPingback(Page.tr_home_page.name, Tag.open_home_short_hand.name, Op.click.name)
                                            APIManager.getInstance().sendPingback(Page.tr_home.name, Tag.click_shorthand.name, Op.click.name)
                                            // parseInt is safe for the digit check above, but a
                                            // digit string too large for an Int would throw
                                            // NumberFormatException. The resulting code goes to
                                            // RecordType.fromCode.
                                            val recordType =  RecordType.fromCode(Integer.parseInt(tag))
                                            // Each known type adds a type argument for the
                                            // pingback sent after the recording starts. Music
                                            // sends no page ping. The else branch adds no type, so
                                            // that pingback goes out with an empty map.
                                            when(recordType) {
                                                RecordType.Common -> {
                                                    PingbackManager.getInstance(this@HomeActivity).pingPage(Page.tr_home_page, Tag.M_DJDH_LYSJ)
                                                    pingbackArguments["type"] = "normal"
                                                }
                                                RecordType.News -> {
                                                    PingbackManager.getInstance(this@HomeActivity).pingPage(Page.tr_home_page, Tag.M_DJDH_CFSJ)
                                                    pingbackArguments["type"] = "interview"
                                                }
                                                RecordType.Speech -> {
                                                    PingbackManager.getInstance(this@HomeActivity).pingPage(Page.tr_home_page, Tag.M_DJDH_YJSJ)
                                                    pingbackArguments["type"] = "speech"
                                                }
                                                RecordType.Music -> {
                                                    pingbackArguments["type"] = "music"
                                                }
                                                else -> {
                                                    PingbackManager.getInstance(this@HomeActivity).pingPage(Page.tr_home_page, Tag.M_DJDH_LYSJ)
                                                }
                                            }
                                            RecordingManager.startStickRecording(this@HomeActivity, recordType)
                                            APIManager.getInstance().sendPingback(Page.tr_home.name, Tag.home_create_record_item.name, Op.auto.name, pingbackArguments)
                                        }
                                    }
                                } else if (tag == "menu_simu") {
                                    PingbackManager.getInstance(this@HomeActivity).ping(Page.tr_home.name, Tag.click_synctranslate.name)
                                    PingbackManager.getInstance(this@HomeActivity).ping(Page.tr_home_page.name, Tag.open_home_simulInterpret.name)
                                    if (HardwareFacade.getWifiProxy().state == WifiState.WIFI_CONNECTED) {
                                        toast(getString(R.string.can_not_simulate_on_wifi_c1max))
                                    } else {
                                        val state: Int = TeemoService.getInstance().state
                                        if(recordingInfo != null && recordingInfo.sourceType == AbstractRecordingHandler.SourceType.Stick && recordingInfo.recordType == RecordType.Memo) {
                                            toast(getString(R.string.stick_recording_memo_hint))
                                        }
                                        else if (state == TeemoService.STATUS_RECORDING) {
                                            showTipDialog(getString(R.string.recording_cannot_simultaneous))
                                        } else if (state == TeemoService.STATUS_CHATTING) {
                                            showTipDialog(getString(R.string.chatting_cannot_simultaneous))
                                        } else if (!NetworkUtils.isNetworkAvailable()) {
                                            showTipDialog(getString(R.string.neterror_cannot_simultaneous))
                                        } else if (!bluetoothConnected) {
                                            // Without a pen, interpretation runs on the phone
                                            // after the record permission is granted. With a pen,
                                            // the navigator opens an activity with request code 1.
                                            startSimulInterpretation()
                                        } else {
                                            HardwareFacade.getNavigator().openActivityForResult(this@HomeActivity, 1)
                                        }
                                    }
                                } else if (tag == "menu_chat") {
                                    PingbackManager.getInstance(this@HomeActivity).ping(Page.tr_home.name, Tag.click_translate_dialog.name)
                                    PingbackManager.getInstance(this@HomeActivity).ping(Page.tr_home_page.name, Tag.open_home_translate_dialog.name)
                                    if (HardwareFacade.getWifiProxy().state == WifiState.WIFI_CONNECTED) {
                                        toast(getString(R.string.can_not_chat_on_wifi_c1max))
                                    } else {
                                        val mRecService = TeemoService.getInstance()
                                        val isRecording = mRecService.state == TeemoService.STATUS_RECORDING
                                        if (isRecording) {
                                            showTipDialog(getString(R.string.recording_cannot_translate))
                                        } else {
                                            HardwareFacade.getNavigator().jumpToBind(
                                                this@HomeActivity
                                            )
                                        }
                                    }
                                } else if (tag == "menu_import") {
                                    openImportInstructionPage()
                                } else if (tag == "menu_phone_record") {
                                    startRecordingChecked(false)
                                }
                            }
                            else {
                                if ("menu_import" == tag) {
                                    CommonDialog.Builder(this@HomeActivity)
                                        .setCancelable(false)
                                        .setTitle(getString(R.string.recording_not_enough_space_title))
                                        .setContent(getString(R.string.home_import_not_enough_space))
                                        .setKnowButton(getString(R.string.i_know), object : CommonDialog.ButtonClickListener {
                                            override fun onClick(dialog: CommonDialog, inputText: String) {
                                                dialog.dismiss()
                                            }
                                        }).create().show()
                                } else {
                                    CommonDialog
                                        .Builder(this@HomeActivity)
                                        .setCancelable(false)
                                        .setTitle(getString(R.string.recording_not_enough_space_title))
                                        .setContent(getString(R.string.recording_memory_low_not_start))
                                        .setKnowButton(getString(R.string.i_know), object : CommonDialog.ButtonClickListener {
                                            override fun onClick(dialog: CommonDialog, inputText: String) {
                                                dialog.dismiss()
                                            }
                                        })
                                        .create()
                                        .show()
                                }
                            }
                        }
                )
                i++
            }
        }
        // Disables the close button after the first tap, so a second tap cannot start another
        // close animation.
        root.findViewById<ImageView>(R.id.iv_recordmenu_close).setOnClickListener(View.OnClickListener {
                animateMenuClose(
                    root.findViewById<RelativeLayout>(R.id.layout_menu_more),
                    root.findViewById<RelativeLayout>(R.id.rela_content_view_more),
                    root.findViewById<ShrinkRelativeLayout>(R.id.menus_wrapper)
                ) {
                    dialog.dismiss()
                }
                root.findViewById<ImageView>(R.id.iv_recordmenu_close).isEnabled = false
            })

        HomeRecordMenuAnimator().animate(root.findViewById<ImageView>(R.id.iv_recordmenu_close), root.findViewById<RelativeLayout>(R.id.rela_content_view_more))
        // A backdrop tap runs the same close sequence and disables both the backdrop and the close
        // button.
        root.findViewById<RelativeLayout>(R.id.layout_menu_more).setOnClickListener(View.OnClickListener {
                animateMenuClose(
                    root.findViewById<RelativeLayout>(R.id.layout_menu_more),
                    root.findViewById<RelativeLayout>(R.id.rela_content_view_more),
                    root.findViewById<ShrinkRelativeLayout>(R.id.menus_wrapper)
                ) { dialog.dismiss() }
                root.findViewById<ImageView>(R.id.iv_recordmenu_close).isEnabled = false
                root.findViewById<RelativeLayout>(R.id.layout_menu_more).isEnabled = false
            })
        // Back presses and outside taps cancel the dialog at once, without the slide-out
        // animation.
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        // Widens the dialog window to the full screen width. The window of a newly created Dialog
        // is not null here, so the non-null assertion holds.
        val lp = dialogWindow!!.attributes // 获取对话框当前的参数值
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT
        dialogWindow.attributes = lp
        // The opening animation is set up here, before the caller calls show() on the returned
        // dialog.
        animateMenuOpen(
            root.findViewById<RelativeLayout>(R.id.layout_menu_more),
            root.findViewById<RelativeLayout>(R.id.rela_content_view_more),
            root.findViewById<ShrinkRelativeLayout>(R.id.menus_wrapper)
        )
        return dialog
    }

    /**
     * Builds the simpler menu used when neither a pen with the extended menu config nor the Wi‑Fi
     * socket is connected. Compared with the extended menu, its phone recording branch can reopen
     * the current recording and open import, and its stick path reopens any current recording
     * without the memo check.
     */
    private fun createSimpleRecordMenuDialog(): Dialog {
        var dialog = Dialog(this, R.style.RecordMenuDialog)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        var dialogWindow = dialog.window
        dialogWindow?.setWindowAnimations(R.style.RecordMenuDialog)//设置窗口弹出动
        val root: View = layoutInflater.inflate(R.layout.activity_record_menu, null)
        HardwareFacade.getWifiClient().state
        dialog.setContentView(root)
        run {
            var i = 0
            val size = root.findViewById<ShrinkRelativeLayout>(R.id.menus_wrapper).childCount
            while (i < size) {
                root.findViewById<ShrinkRelativeLayout>(R.id.menus_wrapper).getChildAt(i).setOnClickListener(
                        View.OnClickListener { v ->
                            animateMenuClose(
                                root.findViewById<RelativeLayout>(R.id.layout_menu),
                                root.findViewById<RelativeLayout>(R.id.rela_content_view),
                                root.findViewById<ShrinkRelativeLayout>(R.id.menus_wrapper)
                            ) {
                                dialog.dismiss()
                            }
                            val tag = v.tag as String
                            val recordingInfo = RecordingManager.getRecordingInfo()
                            if(recordingInfo != null && recordingInfo.sourceType == AbstractRecordingHandler.SourceType.Phone) {
                                // During a phone recording, tag "1" and the phone record tag both
                                // return to the running recording page.
                                if("1" == tag)
                                {
                                    RecordingManager.openCurrentRecordingPage(this@HomeActivity)
                                }
                                else if ("menu_phone_record" == tag)
                                {
                                    RecordingManager.openCurrentRecordingPage(this@HomeActivity)
                                }
                                else if (TextUtils.isDigitsOnly(tag))
                                {
                                    toast(getString(R.string.phone_recording_cannot_use_stick))
                                }
                                else if ("menu_simu" == tag)
                                {
                                    toast(getString(R.string.phone_recording_simu_hint))
                                }
                                else if ("menu_chat" == tag)
                                {
                                    toast(getString(R.string.phone_recording_cannot_translate))
                                }
                                else if ("menu_import" == tag)
                                {
                                    openImportInstructionPage()
                                }
                            }
                            else if (TimeUtils.hasEnoughSpace()) {
                                if (TextUtils.isDigitsOnly(tag)) {
                                    if (HardwareFacade.getWifiProxy().state == WifiState.WIFI_CONNECTED) {
                                        toast(getString(R.string.can_not_record_on_wifi))
                                    } else if (!bluetoothConnected) {
                                        startRecording()
                                    } else {
                                        val state: Int = TeemoService.getInstance().state
                                        // Any existing recording reopens its page. A stick memo
                                        // gets no separate hint here.
                                        if (RecordingManager.getRecordingInfo() != null) {
                                            APIManager.getInstance().sendPingback(Page.tr_shorthand.name, Tag.open_shorthand_page.name, Op.click.name)
                                            RecordingManager.openCurrentRecordingPage(this@HomeActivity)
                                        } else {
                                            APIManager.getInstance().sendPingback(Page.tr_home_page.name, Tag.open_home_short_hand.name, Op.click.name)
                                            APIManager.getInstance().sendPingback(Page.tr_home.name, Tag.click_shorthand.name, Op.click.name)
                                            val recordType =  RecordType.fromCode(Integer.parseInt(tag))
                                            when(recordType) {
                                                RecordType.Common -> {
                                                    PingbackManager.getInstance(this@HomeActivity).pingPage(Page.tr_home_page, Tag.M_DJDH_LYSJ)
                                                }
                                                RecordType.News -> {
                                                    PingbackManager.getInstance(this@HomeActivity).pingPage(Page.tr_home_page, Tag.M_DJDH_CFSJ)
                                                }
                                                RecordType.Speech -> {
                                                    PingbackManager.getInstance(this@HomeActivity).pingPage(Page.tr_home_page, Tag.M_DJDH_YJSJ)
                                                }
                                                else -> {
                                                    PingbackManager.getInstance(this@HomeActivity).pingPage(Page.tr_home_page, Tag.M_DJDH_LYSJ)
                                                }
                                            }
                                            RecordingManager.startStickRecording(this@HomeActivity, recordType)
                                        }
                                    }
                                } else if (tag == "menu_simu") {
                                    if (HardwareFacade.getWifiProxy().state == WifiState.WIFI_CONNECTED) {
                                        toast(getString(R.string.can_not_record_on_wifi))
                                    } else {
                                        PingbackManager.getInstance(this@HomeActivity).ping(Page.tr_home.name, Tag.click_synctranslate.name)
                                        PingbackManager.getInstance(this@HomeActivity).ping(Page.tr_home_page.name, Tag.open_home_simulInterpret.name)
                                        val state: Int = TeemoService.getInstance().state
                                        if (state == TeemoService.STATUS_RECORDING) {
                                            showTipDialog(getString(R.string.recording_cannot_simultaneous))
                                        } else if (state == TeemoService.STATUS_CHATTING) {
                                            showTipDialog(getString(R.string.chatting_cannot_simultaneous))
                                        } else if (!NetworkUtils.isNetworkAvailable()) {
                                            showTipDialog(getString(R.string.neterror_cannot_simultaneous))
                                        } else {
                                            if (!bluetoothConnected) {
                                                startSimulInterpretation()
                                            } else {
                                                HardwareFacade.getNavigator().openActivityForResult(this@HomeActivity, 1)
                                            }
                                        }
                                    }
                                } else if (tag == "menu_chat") {
                                    PingbackManager.getInstance(this@HomeActivity).ping(Page.tr_home.name, Tag.click_translate_dialog.name)
                                    PingbackManager.getInstance(this@HomeActivity).ping(Page.tr_home_page.name, Tag.open_home_translate_dialog.name)
                                    if (TeemoService.getInstance().state == TeemoService.STATUS_RECORDING) {
                                        showTipDialog(getString(R.string.recording_cannot_translate))
                                    } else {
                                        HardwareFacade.getNavigator().jumpToBind(
                                            this@HomeActivity
                                        )
                                    }
                                } else if (tag == "menu_import") {
                                    openImportInstructionPage()
                                } else if (tag == "menu_phone_record") {
                                    startRecordingChecked(false)
                                }
                            }
                            else {
                                if ("menu_import" == tag) {
                                    CommonDialog.Builder(this@HomeActivity)
                                        .setCancelable(false).setTitle(getString(R.string.recording_not_enough_space_title))
                                        .setContent(getString(R.string.home_import_not_enough_space))
                                        .setKnowButton(getString(R.string.i_know), object : CommonDialog.ButtonClickListener {
                                            override fun onClick(dialog: CommonDialog, inputText: String) {
                                                dialog.dismiss()
                                            }
                                        }).create().show()
                                } else {
                                    CommonDialog.Builder(this@HomeActivity)
                                        .setCancelable(false).setTitle(getString(R.string.recording_not_enough_space_title))
                                        .setContent(getString(R.string.recording_memory_low_not_start))
                                        .setKnowButton(getString(R.string.i_know), object : CommonDialog.ButtonClickListener {
                                            override fun onClick(dialog: CommonDialog, inputText: String) {
                                                dialog.dismiss()
                                            }
                                        }).create().show()
                                }
                            }
                        }
                )
                i++
            }
        }
        root.findViewById<ImageView>(R.id.iv_recordmenu_close).setOnClickListener(View.OnClickListener {
                animateMenuClose(
                    root.findViewById<RelativeLayout>(R.id.layout_menu),
                    root.findViewById<RelativeLayout>(R.id.rela_content_view),
                    root.findViewById<ShrinkRelativeLayout>(R.id.menus_wrapper)
                ) {
                    dialog.dismiss()
                }
                root.findViewById<ImageView>(R.id.iv_recordmenu_close).isEnabled = false
            })

        HomeRecordMenuAnimator().animate(root.findViewById<ImageView>(R.id.iv_recordmenu_close), root.findViewById<RelativeLayout>(R.id.rela_content_view))
        // Forwards backdrop taps to the close button's click handler, so both share one close
        // path.
        root.findViewById<RelativeLayout>(R.id.layout_menu).setOnClickListener(View.OnClickListener {
                root.findViewById<ImageView>(R.id.iv_recordmenu_close).performClick()
            })
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        val lp = dialogWindow!!.attributes // 获取对话框当前的参数值
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT
        dialogWindow.attributes = lp
        animateMenuOpen(root.findViewById<RelativeLayout>(R.id.layout_menu), root.findViewById<RelativeLayout>(R.id.rela_content_view), root.findViewById<ShrinkRelativeLayout>(R.id.menus_wrapper))
        return dialog
    }

    /**
     * The backdrop fades from 0 to 1 over 150 ms. The content slides up from displayHeight pixels
     * below to its place over 300 ms. For example, with a height of 1920, it starts 1920 px down.
     */
    private fun animateMenuOpen(backdrop: View, content: View, menus: View) {
        backdrop.alpha = 0f
        backdrop.animate().alpha(1f).duration = 150
        val contentAnim = TranslateAnimation(
                Animation.ABSOLUTE, 0f,
                Animation.ABSOLUTE, 0f,
                Animation.ABSOLUTE, displayHeight.toFloat(),
                Animation.ABSOLUTE, 0f)
        contentAnim.duration = 300
        contentAnim.interpolator = DecelerateInterpolator(1f)
        content.startAnimation(contentAnim)
        val buttonAnim = TranslateAnimation( //动画效果
                Animation.ABSOLUTE, 0f,
                Animation.ABSOLUTE, 0f,
                Animation.ABSOLUTE, displayHeight.toFloat(),
                Animation.ABSOLUTE, 0f)
        buttonAnim.duration = 300
        buttonAnim.interpolator = DecelerateInterpolator(1f)
        // The menus are made visible 100 ms later and run the same slide, so they rise just behind
        // the content.
        Handler(Looper.getMainLooper()).postDelayed(Runnable {
            menus.visibility = View.VISIBLE
            menus.startAnimation(buttonAnim)
        }, 100)
    }

    /**
     * The reverse of animateMenuOpen: content and menus slide down by displayHeight over 300 ms
     * while the backdrop fades out over 150 ms. The dismiss callback runs only when the menus
     * slide ends.
     */
    private fun animateMenuClose(backdrop: View, content: View, menus: View, dismiss: () -> Unit) {
        val contentAnim = TranslateAnimation( //动画效果
                Animation.ABSOLUTE, 0f,
                Animation.ABSOLUTE, 0f,
                Animation.ABSOLUTE, 0f,
                Animation.ABSOLUTE, displayHeight.toFloat())
        contentAnim.duration = 300 //设置动画持续时间
        contentAnim.interpolator = DecelerateInterpolator(1f)
        content.startAnimation(contentAnim)
        val buttonAnim = TranslateAnimation( //动画效果
                Animation.ABSOLUTE, 0f,
                Animation.ABSOLUTE, 0f,
                Animation.ABSOLUTE, 0f,
                Animation.ABSOLUTE, displayHeight.toFloat())
        buttonAnim.duration = 300 //设置动画持续时间
        buttonAnim.interpolator = DecelerateInterpolator(1f)
        buttonAnim.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}
            override fun onAnimationEnd(animation: Animation) {
                dismiss()
            }

            override fun onAnimationRepeat(animation: Animation) {}
        })
        menus.startAnimation(buttonAnim)
        backdrop.alpha = 1f
        backdrop.animate().alpha(0f).duration = 150
    }

    /**
     * While this is true, showWifiDisconnectedToast calls the BaseActivity version. Because it is
     * reset to true after every call, a false value suppresses exactly one toast.
     */
    private var baseCallEnabled = true

    override fun showWifiDisconnectedToast() {
        if (baseCallEnabled) {
            super.showWifiDisconnectedToast()
        }
        baseCallEnabled = true
    }

    /**
     * Uploads the device model only when the config supports OTG and no upload has been recorded.
     * The flag is set before the request, so later calls skip the upload whether the request
     * succeeded or not.
     */
    fun handlePermission() {
        val config = HardwareFacade.getCompatConfig()
        if (config.isSupportOtg() && !UserManager.getInstance().isOtgModelUploaded()) {
            UserManager.getInstance().setOtgModelUploaded(true)
            APIManager.getInstance().postOtgWhitelist(this, Build.MODEL, {
                logError("upload otg support model success")
            }, {
                logError("upload otg support model fail")
            })
        }
    }

    /**
     * Marks OTG as connected and uploads the device model on every call, with no uploaded flag.
     * After 200 ms it shows the notice on whichever activity is then on top, or shows nothing if
     * there is none.
     */
    fun showOtgConnectedDialog() {
        UserManager.getInstance().setOtgConnected(true)
        APIManager.getInstance().postOtgWhitelist(this, Build.MODEL, {
            logError("upload otg support model success")
        }, {
            logError("upload otg support model fail")
        })

        Handler().postDelayed({
            val activity = App.getInstance()!!.getTopActivity()
            activity?.let {
                val listener = object : CommonDialog.ButtonClickListener {
                    override fun onClick(dialog: CommonDialog, inputText: String) {
                        dialog.dismiss()
                    }
                }
                UserManager.getInstance().setOtgConnected(true)
                logDebug("show connect")
                otgDialog?.dismiss()
                otgDialog = CommonDialog.Builder(it)
                        .setTitle(getString(R.string.otg_has_connected))
                        .setEditable("", false)
                        .setKnowButton(getString(R.string.know), listener)
                        .create()
                otgDialog?.show()
            }
        }, 200)
    }

    /**
     * Shows the disconnected notice on the top activity after 200 ms. It replaces any OTG notice
     * currently held in otgDialog.
     */
    fun showOtgDisconnectedDialog() {
        Handler().postDelayed({
            val activity = App.getInstance()!!.getTopActivity()
            activity?.let {
                val listener = object : CommonDialog.ButtonClickListener {
                    override fun onClick(dialog: CommonDialog, inputText: String) {
                        dialog.dismiss()
                    }
                }
                logDebug("show disconnect")
                otgDialog?.dismiss()
                otgDialog = CommonDialog.Builder(it)
                        .setTitle(getString(R.string.otg_has_disconnected))
                        .setEditable("", false)
                        .setKnowButton(getString(R.string.know), listener)
                        .create()
                otgDialog?.show()
            }
        }, 200)
    }

    private fun openImportInstructionPage() {
        PingbackManager.getInstance(this).pingPage(Page.tr_home_page, Tag.M_DJDH_DRWJ);
        // The intent is built from the application context and started from this activity.
        val intent = ImportInstructionActivity.createIntent(applicationContext)
        startActivity(intent)
    }

    /**
     * Same as startRecordingChecked(false).
     */
    fun startRecording() {
        startRecordingChecked(false)
    }

    /**
     * Starts a phone recording once the record permission is granted. The denied callback is
     * empty, so a refusal does nothing here.
     */
    fun startRecordingChecked(isOpenMemo: Boolean) {
        val requester = PermissionRequester()
        requester.requestRecordPermission(this, 4, {
            // 102: the microphone is held by another app
            if (RecordingManager.startPhoneRecording(this, isOpenMemo) == 102) {
                toast(getString(R.string.other_app_is_recording))
            }
        }, {})
    }

    /**
     * Starts simultaneous interpretation only after the record permission is granted. A refusal
     * does nothing.
     */
    fun startSimulInterpretation() {
        val requester = PermissionRequester()
        requester.requestRecordPermission(this, 6, {
            RecordingManager.startSimultaneous(this)
        }, {})
    }

    /**
     * Acts only when the redirect flag is set and a nested intent exists. The target is started
     * only if it resolves to an activity in this app's own package. Its component is pinned to
     * that activity, and all four URI grant flags are cleared from it.
     */
    private fun handleFileRedirect(intent: Intent) {
        logDebug("vb", "HomeActivity handleRedirect")
        if (intent.getBooleanExtra(FileReceiverActivity.getRedirectKey(), false)) {
            val target = intent.getParcelableExtra<Intent>(FileReceiverActivity.getRedirectIntentKey()) ?: return
            val component = target.resolveActivity(packageManager)
            if (component == null || component.packageName != packageName) {
                return
            }
            target.component = component
            target.flags = target.flags and (Intent.FLAG_GRANT_READ_URI_PERMISSION or
                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION or
                    Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION or
                    Intent.FLAG_GRANT_PREFIX_URI_PERMISSION).inv()
            startActivity(target)
        }
    }

    /**
     * A null view is ignored. A tab click acts only when it leaves the other page. A click on the
     * current page's tab does nothing.
     */
    override fun onClick(v: View?) {
        if(v == null)
            return
        if(v.id == R.id.cl_bottom_home_tab_std || v.id == R.id.cl_bottom_home_tab_fbc) {
            // From the user page to home, the static icons go invisible while the home active and
            // my normal animations play. The update listeners then swap in the static drawables at
            // the set's threshold, using the pending flags set here.
            if(fl_content_ral.currentItem == 1) {
                fl_content_ral.setCurrentItem(0, false)
                showTransferCenter()
                myNormalPending = true
                homeActivePending = true
                bottomTabs[currentTab].myLabel.setTextColor(Color.parseColor("#908F9D"))
                bottomTabs[currentTab].homeLabel.setTextColor(Color.parseColor("#FE6025"))
                bottomTabs[currentTab].homeIcon.makeInvisible()
                bottomTabs[currentTab].myIcon.makeInvisible()
                bottomTabs[currentTab].homeActiveAnim.show()
                bottomTabs[currentTab].homeNormalAnim.hide()
                bottomTabs[currentTab].myNormalAnim.show()
                bottomTabs[currentTab].myActiveAnim.hide()
                bottomTabs[currentTab].homeActiveAnim.playAnimation()
                bottomTabs[currentTab].myNormalAnim.playAnimation()
            }
        }
        else if(v.id == R.id.cl_bottom_my_tab_std || v.id == R.id.cl_bottom_my_tab_fbc) {
            // The mirror of the home branch: it logs the user page view, switches to page 1, hides
            // the transfer bar and plays the my active and home normal animations.
            if(fl_content_ral.currentItem == 0) {
                PingbackManager.getInstance(this).pingPage(Page.tr_me_center, Tag.tr_me_page)
                fl_content_ral.setCurrentItem(1, false)
                hideTransferCenter()
                myActivePending = true
                homeNormalPending = true
                bottomTabs[currentTab].homeLabel.setTextColor(Color.parseColor("#908F9D"))
                bottomTabs[currentTab].myLabel.setTextColor(Color.parseColor("#FE6025"))
                bottomTabs[currentTab].homeIcon.makeInvisible()
                bottomTabs[currentTab].myIcon.makeInvisible()
                bottomTabs[currentTab].myActiveAnim.show()
                bottomTabs[currentTab].myNormalAnim.hide()
                bottomTabs[currentTab].homeNormalAnim.show()
                bottomTabs[currentTab].homeActiveAnim.hide()
                bottomTabs[currentTab].homeNormalAnim.playAnimation()
                bottomTabs[currentTab].myActiveAnim.playAnimation()
            }
        }
        else if(v.id == R.id.iv_home_recordmenu) {
            val context : Context = this
            PingbackManager.getInstance(context).ping(Page.tr_home_page.name, Tag.open_home_bottom_add_function.name)
            // A null LiveData value counts as not full. When space is full, the dialog's button
            // sends the user to the home screen through cleanRecordings.
            if (viewModel.isSpaceFull.value == true ) {
                CommonDialog.Builder(context).setTitle(getString(R.string.full_space_tip))
                        .setKnowButton(getString(R.string.to_clean), object : CommonDialog.ButtonClickListener{
                            override fun onClick(dialog: CommonDialog, inputText: String) {
                                cleanRecordings()
                                dialog.dismiss()
                            }
                        })
                        .create().show()
            } else {
                // The extended menu is used when a pen is connected with the extended menu config,
                // or when the Wi‑Fi socket is connected. Otherwise the simple menu is used.
                val mIsNetConnected = HardwareFacade.getWifiClient().state == SocketState.STATE_CONNECTED
                if ((HardwareFacade.getBluetoothProxy().connectionState == State.STATE_CONNECTED && HardwareFacade.getCompatConfig().getHomeRecordMenu() == HomeRecordMenu.TR_C1MAX) || mIsNetConnected) {
                    createRecordMenuDialog().show()
                } else {
                    createSimpleRecordMenuDialog().show()
                }
            }
        }
    }

    /**
     * A HomeFragment in batch mode handles the back press first. Otherwise, two presses within 2 s
     * quit. For example, a first press at 10 000 ms stores the time. A press at 11 500 quits,
     * since 1500 ≤ 2000. A press at 12 500 would only show the toast again.
     */
    override fun onBackPressed() {
        val fragments = supportFragmentManager.fragments
        for (item in fragments) {
            when (item) {
                is HomeFragment -> {
                    if (item.cancelBatchMode()) {
                        return
                    }
                }
            }
        }
        if (System.currentTimeMillis() - lastBackPressTime > 2 * 1000) {
            toast(getString(R.string.press_agagin_exit))
            lastBackPressTime = System.currentTimeMillis()
            return
        } else {
            val app = App.getInstance()!!
            app.quit()
            finish()
        }
    }

    /**
     * If a sync is pending when the activity pauses, the sync state is set to 1.
     */
    override fun onPause() {
        super.onPause()
        if (UserManager.getInstance().hasPendingSync()) {
            UserManager.getInstance().setSyncState(1)
        }
    }

    /**
     * Switches the visible tab bar set based on the observed config string. Only "1" selects set
     * 1.
     */
    private val otgStateObserver = object : Observer<String> {
        override fun onChanged(value: String?) {
            handleSwitch(value)
        }

        fun handleSwitch(value: String?) {
            when (value) {
                "1" -> {
                    updateTabSelection(1)
                }
                else -> {
                    updateTabSelection(0)
                }
            }
        }
    }

    /**
     * Edit mode hides the transfer bar and the whole bottom bar, and leaving it restores both. The
     * mode is stored so that onResume keeps the bar hidden while editing.
     */
    override fun onEditModeChanged(editMode: Boolean) {
        transferCenterShown = editMode
        if(editMode){
            hideTransferCenter()
            cl_home_bottoms.hide()
        }
        else {
            showTransferCenter()
            cl_home_bottoms.show()
        }
    }

    /**
     * Sets this activity as the listener on every HomeFragment attached, including fragments
     * restored after recreation.
     */
    override fun onAttachFragment(fragment: Fragment) {
        when (fragment) {
            is HomeFragment -> fragment.setEditModeListener(this)
        }
    }

    private fun showTransferCenter() {
        transferCenterController.showBarGroup()
    }

    private fun hideTransferCenter() {
        transferCenterController.hideBarGroup()
    }

    /**
     * Groups one tab bar's views and its four static drawables. The Lottie views play the
     * transitions in onClick, and the drawables replace them at the handoff point.
     */
    private class BottomTab(
            private val myTabLayout: View,
            private val homeTabLayout: View,
            val myLabel: TextView,
            val homeLabel: TextView,
            val homeIcon: ImageView,
            val myIcon: ImageView,
            val homeActiveAnim: LottieAnimationView,
            val homeNormalAnim: LottieAnimationView,
            val myNormalAnim: LottieAnimationView,
            val myActiveAnim: LottieAnimationView,
            val homeNormalDrawable: Drawable,
            val homeSelectedDrawable: Drawable,
            val myNormalDrawable: Drawable,
            val mySelectedDrawable: Drawable) {

        fun showTab() {
            homeTabLayout.visibility = View.VISIBLE
            myTabLayout.visibility = View.VISIBLE
        }

        /**
         * INVISIBLE keeps the hidden bar's layout space, so switching sets does not shift the
         * layout.
         */
        fun hideTab() {
            homeTabLayout.visibility = View.INVISIBLE
            myTabLayout.visibility = View.INVISIBLE
        }
    }

    /**
     * Only indexes 0 and 1 switch the page, and the default -1 leaves it unchanged. Icons, colors
     * and pending flags are not touched here. The onResume that follows calls updateTabSelection
     * and reads the new page.
     */
    private fun handleSkipTabIntent(intent : Intent?) {
        val tab = intent?.getIntExtra("skip_tab_index",-1)
        if (fl_content_ral != null && tab != -1) {
            if (tab!! < 2) {
                fl_content_ral.setCurrentItem(tab)
            }
        }
    }
}
