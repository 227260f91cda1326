/*
 * Runs the sign-in screen and watches the USB OTG state while it is open. Each login button sends
 * an analytics ping. It then either hands loginListener to a third-party login from the view model
 * or opens PhoneActivity for a result. A successful result on either route picks the next screen
 * from the user's active flag, updates the database for the user id and finishes. onCreate
 * registers a broadcast receiver and an OtgManager listener, and onDestroy removes both. OTG
 * connect and disconnect dialogs are shown on the app's top activity.
 */
package com.evrovan.teemo.translatepen.business.login.view

import android.Manifest
import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.hardware.usb.UsbManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.support.v7.app.AppCompatActivity
import android.view.View

import com.evrovan.passportsdk.IResponseUIListener
import com.evrovan.passportsdk.LoginManagerFactory
import com.evrovan.teemo.k.util.d
import com.evrovan.teemo.k.util.e
import com.evrovan.teemo.log.util.setStatusBar
import com.evrovan.teemo.k.util.toast
import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.Op
import com.evrovan.teemo.translatepen.Page
import com.evrovan.teemo.translatepen.Tag
import com.evrovan.teemo.translatepen.analytics.APIManager
import com.evrovan.teemo.translatepen.business.home.view.DeviceSelectActivity
import com.evrovan.teemo.translatepen.business.home.view.HomeActivity
import com.evrovan.teemo.translatepen.business.login.view.LoginViewModel
import com.evrovan.teemo.translatepen.business.otg.OtgManager
import com.evrovan.teemo.translatepen.business.otg.OtgReceiver
import com.evrovan.teemo.translatepen.hardware.otg.OtgManagerState
import com.evrovan.teemo.translatepen.hardware.otg.OtgStateListener
import com.evrovan.teemo.translatepen.common.view.CommonDialog
import com.evrovan.teemo.translatepen.manager.UserManager
import com.evrovan.teemo.translatepen.room.DatabaseUpdate
import com.tbruyelle.rxpermissions2.RxPermissions

import io.reactivex.functions.Consumer

import kotlinx.android.synthetic.main.activity_login.*

import org.json.JSONObject

class LoginActivity : AppCompatActivity(), View.OnClickListener {

    lateinit var loginViewModel: LoginViewModel
    /**
     * Created in registerOtg, which onCreate always calls, so unregisterOtg in onDestroy always
     * has a receiver to remove.
     */
    var otg: OtgReceiver? = null
    /**
     * The one OTG dialog being tracked. Each new connect or disconnect dialog dismisses the
     * previous one first, and its Know button sets this back to null.
     */
    var otgDialog: CommonDialog? = null

    companion object {
        /**
         * Only builds the Intent. The caller must start it.
         */
        fun start(context: Context): Intent {
            return Intent(context, LoginActivity::class.java)
        }
    }

    /**
     * Tells the phone-login result apart in onActivityResult. Any other request code is passed on
     * to LoginManagerFactory.
     */
    private val REQUEST_CODE_PHONE= 10001

    private val otgListener = object : OtgStateListener {
        override fun onStateChange(preState: OtgManagerState, curState: OtgManagerState) {
            // Handler() binds to the Looper of whichever thread calls onStateChange, so the when
            // block runs later on that same thread.
            Handler().post {
                // Only NOT_CONNECT opens a dialog. The other two states are just logged.
                when (curState) {
                    OtgManagerState.NOT_CONNECT -> {
                        e("OTG未连接")
                        showOtgDisconnectDialog()
                    }
                    OtgManagerState.CONNECT_SUCCESS -> e("OTG已连接")
                    OtgManagerState.NOT_SUPPORT -> d("你的手机不支持OTG")
                }
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        setStatusBar(this,Color.WHITE,"light")
        // Asked before anything else is set up. A denial is only logged and does not block login.
        requestPermission()
        loginViewModel = ViewModelProviders.of(this).get(LoginViewModel::class.java)
        tv_other.setOnClickListener {
            APIManager.getInstance().sendPing(Page.tr_userlogin.name, Tag.wechat_login.name, Op.click.name)
            // If the view model returns null, the click only sends the ping. Results may also come
            // back through onActivityResult, which hands them to the same loginListener.
            loginViewModel.weixin()?.login(this, null, loginListener, true)
        }
        tv_login_weibo.setOnClickListener {
            APIManager.getInstance().sendPing(Page.tr_userlogin.name, Tag.weibo_login.name, Op.click.name)
            loginViewModel.weibo()?.login(this, null, loginListener, true)
        }
        tv_login_qq.setOnClickListener {
            APIManager.getInstance().sendPing(Page.tr_userlogin.name, Tag.qq_login.name, Op.click.name)
            loginViewModel.qq()?.login(this, null, loginListener, true)
        }
        tv_login_phone.setOnClickListener {
            APIManager.getInstance().sendPing(Page.tr_userlogin.name, Tag.phone_login.name, Op.click.name)
            startActivityForResult(PhoneActivity.start(this),REQUEST_CODE_PHONE)
        }

        // A null toast value is skipped by the safe call.
        loginViewModel.toast.observe (this, Observer { it?.apply { toast(it) } })
        registerOtg()
        // The listener is added before disconnect(), so any state change that disconnect() reports
        // reaches otgListener.
        OtgManager.INSTANCE.addListener(otgListener)
        OtgManager.INSTANCE.disconnect()

        // Covers a launch caused by a USB attach broadcast. onNewIntent handles the same action
        // when an existing instance receives it.
        intent.run {
            if (this.action == UsbManager.ACTION_USB_DEVICE_ATTACHED)
                showOtgConnectDialog()
        }

        e("forceoffline=====" + UserManager.getInstance().forceOffline)
    }

    override fun onNewIntent(intent: Intent?) {
        intent?.run {
            if (this.action == UsbManager.ACTION_USB_DEVICE_ATTACHED)
                showOtgConnectDialog()
        }
        // setIntent is not called, so the activity's intent property keeps the intent it was
        // created with.
        super.onNewIntent(intent)
    }

    override fun onResume() {
        super.onResume()
        // The flag is cleared before the dialog is shown, so the notice appears once per
        // forced-offline event and not on every resume.
        if(UserManager.getInstance().forceOffline){
            UserManager.getInstance().forceOffline = false
            CommonDialog.Builder(this)
                    .setTitle(getString(R.string.logged_in_another))
                    .setKnowButton(getString(R.string.know), object : CommonDialog.ButtonClickListener{
                        override fun onClick(dialog: CommonDialog, inputText: String) {
                            dialog.dismiss()
                        }
                    })
                    .create().show()
        }
    }

    private fun registerOtg() {
        otg = OtgReceiver()
        val filter = IntentFilter()
        // Attach is not in this filter. It arrives as the launch or new intent instead.
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED)
        filter.addAction("com.evrovan.translatorpen.usb.USB_PERMISSION")
        registerReceiver(otg, filter)
    }

    private fun unregisterOtg() {
        unregisterReceiver(otg)
    }

    override fun onDestroy() {
        // This undoes what onCreate set up, so the singleton stops calling back into this activity
        // once it is destroyed.
        OtgManager.INSTANCE.removeListener(otgListener)
        unregisterOtg()
        super.onDestroy()
    }

    fun showOtgConnectDialog() {
        // Records that the phone supports OTG and reports Build.MODEL. Both the success and
        // failure callbacks only log.
        UserManager.getInstance().supportOtg = true
        APIManager.getInstance().postOtgWhitelist(this,Build.MODEL,{
            e("upload otg support model success")
        },{
            e("upload otg support model fail")
        })
        // After 200 ms the dialog is built on App.app's current top activity, which need not be
        // this one. If there is no top activity, nothing is shown.
        Handler().postDelayed ({
            App.app!!.topActivity?.let {
                val listener = object : CommonDialog.ButtonClickListener {
                    override fun onClick(dialog: CommonDialog, inputText: String) {
                        dialog.cancel()
                        otgDialog = null
                    }
                }
                d("show connect")
                otgDialog?.dismiss()
                // The title string comes from this activity's resources, while the dialog belongs
                // to the top activity.
                otgDialog =
                        CommonDialog.Builder(it)
                                .setTitle(getString(R.string.otg_has_connected))
                                .setEditable("", false)
                                .setKnowButton(getString(R.string.know), listener)
                                .create()
               otgDialog?.show()
            }

        },200)
    }

    /**
     * Same flow as the connect dialog, but with the disconnected title and no model report.
     */
    fun showOtgDisconnectDialog() {
        Handler().postDelayed ({
            App.app!!.topActivity?.let {
                val listener = object : CommonDialog.ButtonClickListener {
                    override fun onClick(dialog: CommonDialog, inputText: String) {
                        dialog.cancel()
                        otgDialog = null
                    }
                }
                d("show disconnect")
                otgDialog?.dismiss()
                otgDialog =
                        CommonDialog.Builder(it)
                                .setTitle(getString(R.string.otg_has_disconnected))
                                .setEditable("", false)
                                .setKnowButton(getString(R.string.know), listener)
                                .create()
                otgDialog?.show()
            }

        },200)
    }

    /**
     * Receives third-party login results, from the view model's login call or from
     * onActivityResult. A success passes the JSON to passportLoginSelf, and only a true status
     * moves on.
     */
    private val loginListener = object : IResponseUIListener {
        override fun onSuccess(result: JSONObject?) {
            result?.apply {
                loginViewModel.passportLoginSelf("weixin", this) { status, code, msg, userId ->
                    if (status) {
                        // Routing by active flag: 0 opens DeviceSelectActivity and 1 opens
                        // HomeActivity. For any other value, say 2, no screen is started, but the
                        // database update and finish still run.
                        if (UserManager.getInstance().getUserActive() ==0){
                            startActivity(Intent(this@LoginActivity,DeviceSelectActivity::class.java))
                        }else if (UserManager.getInstance().getUserActive() ==1){
                            startActivity(HomeActivity.createIntent(this@LoginActivity))
                        }

                        DatabaseUpdate.updateDatabase(UserManager.getInstance().userId )
                        finish()
                    }
                }
            }
        }

        // The view model is told about the failure first, then the SDK's message is shown.
        override fun onFail(code: Int, msg: String?) {
            loginViewModel.loginFail()
            toast(msg!!)
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Acts only when the phone screen returns RESULT_OK and sets the isLogin extra to true.
        // Every other combination, including other request codes, goes to LoginManagerFactory with
        // loginListener.
        if (requestCode == REQUEST_CODE_PHONE && resultCode == Activity.RESULT_OK) {
            if(data!=null&&data.getBooleanExtra("isLogin",false)){

                // Same active-flag routing as in loginListener.onSuccess.
                if (UserManager.getInstance().getUserActive() ==0){
                    startActivity(Intent(this@LoginActivity,DeviceSelectActivity::class.java))
                }else if (UserManager.getInstance().getUserActive() ==1){
                    startActivity(HomeActivity.createIntent(this@LoginActivity))
                }

                DatabaseUpdate.updateDatabase(UserManager.getInstance().userId )
                finish()
            }
        } else
            LoginManagerFactory.onActivityResultData(requestCode, resultCode, data, loginListener)
        // Runs after either branch.
        super.onActivityResult(requestCode, resultCode, data)

    }

    private fun requestPermission(){
        // RxPermissions emits a single boolean for the whole request. It is true only when all
        // five permissions are granted, so one denial gives false.
        RxPermissions(this)
                .request(Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.BLUETOOTH_ADMIN)
                .subscribe(Consumer {
                    d("request result = $it")
                    if (!it){
                        // Logged only. Nothing here asks for the permissions again.
                        d("ble转传功能需要定位权限,否则可能扫描不到设备")
                    }
                })
    }

    override fun onClick(p0: View?) {
        TODO("not implemented")
    }
}
