/*
 * Shows the user's profile screen. It inflates the layout, fills the avatar and nickname from the
 * user LiveData in MyViewModel, and gives each row a click handler that sends an analytics ping
 * and then opens another activity. A Bluetooth state listener is registered in initViewModel; each
 * connect or disconnect posts showOTG to the main thread, and onDestroyView unregisters it and
 * drops pending posts. onActivityResult applies a name or avatar returned by the user-info screen.
 * mainView must be assigned before initView runs, because showOTG reads it.
 */
package com.evrovan.teemo.translatepen.business.home.view.fragment

import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.bluetooth.BluetoothDevice
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.constraint.ConstraintLayout
import android.support.v4.app.Fragment
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.bumptech.glide.Glide
import com.evrovan.teemo.bluetooth.State
import com.evrovan.teemo.bluetooth.StateListener
import com.evrovan.teemo.k.util.e
import com.evrovan.teemo.k.util.hide
import com.evrovan.teemo.k.util.show
import com.evrovan.teemo.translatepen.Op
import com.evrovan.teemo.translatepen.Page
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.Tag
import com.evrovan.teemo.translatepen.analytics.APIManager
import com.evrovan.teemo.translatepen.business.chat.view.ChatActivity
import com.evrovan.teemo.translatepen.business.home.view.GeneralSetActivity
import com.evrovan.teemo.translatepen.business.home.view.HelpAndFeedbackActivity
import com.evrovan.teemo.translatepen.business.home.view.LogoutListener
import com.evrovan.teemo.translatepen.business.home.view.OtgSupportActivity
import com.evrovan.teemo.translatepen.business.home.view.UserInfoActivity
import com.evrovan.teemo.translatepen.business.home.view.WebVersionActivity
import com.evrovan.teemo.translatepen.common.view.RoundImageView
import com.evrovan.teemo.translatepen.manager.TeemoService
import com.evrovan.teemo.translatepen.manager.UserManager
import java.io.File

class MyFragment : Fragment() {
    companion object {
        /**
         * This is shared by every instance and has no default, so setLogoutListeners must be
         * called before the general-settings row is clicked; reading it earlier throws
         * UninitializedPropertyAccessException.
         */
        lateinit   var logoutListener: LogoutListener
        fun setLogoutListeners(listener: LogoutListener) {
            logoutListener = listener
        }
    }

    lateinit var viewModel: MyViewModel
    lateinit var mainView: View
    /**
     * Request code passed to startActivityForResult for the user-info screen and matched again in
     * onActivityResult.
     */
    private val USERINFO_NAME: Int = 300

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_my, null)
        // Stored before initView, because showOTG and the click wiring read mainView rather than
        // the fragment's view, which is still null at this point.
        mainView = view
        initViewModel()
        initView()
        return view
    }

    private fun initViewModel() {
        viewModel = ViewModelProviders.of(this).get(MyViewModel::class.java)
        viewModel.getUserInfo()
        // LiveData delivers values only once the fragment is at least started, after onCreateView
        // has returned, so view!! is set by then.
        viewModel.syncUserinfo.observe(this, Observer { user ->
            if (user != null) {
                // An empty head or the literal text "null" leaves the current avatar image
                // unchanged.
                if (!TextUtils.isEmpty(user.head) && !"null".equals(user.head)) {
                    Glide.with(this@MyFragment).load(user.head).into(view!!.findViewById<RoundImageView>(R.id.iv_my_userinfo_head))
                }
                view!!.findViewById<TextView>(R.id.tv_my_userinfo_name).setText(user.nickName)
                // Names over 20 characters replace the full text just set; for example, a
                // 25-character name shows only characters 0 to 19.
                if(user.nickName.length>20){
                    view!!.findViewById<TextView>(R.id.tv_my_userinfo_name).setText(user.nickName.substring(0,20))
                }
            }
        })
        // Paired with the unregister call in onDestroyView; without it the service would keep
        // calling a listener whose views are gone.
        TeemoService.getInstance().stickManager.blueManager.registerBluetoothState(listener)
    }

    private fun initView() {
        showOTG()
        // Every row below sends its ping first and then starts its activity; context!! throws if
        // the fragment is detached.
        mainView.findViewById<ConstraintLayout>(R.id.cl_my_otg).setOnClickListener {
            APIManager.getInstance().sendPing(Page.tr_me_center.name, Tag.tr_me_page_otg.name, Op.click.name)
            startActivity(Intent(this@MyFragment.context!!, OtgSupportActivity::class.java))
        }
        mainView.findViewById<ConstraintLayout>(R.id.cl_my_web).setOnClickListener {
            APIManager.getInstance().sendPing(Page.tr_me_center.name, Tag.tr_me_page_computer.name, Op.click.name)
            startActivity(Intent(this@MyFragment.context!!, WebVersionActivity::class.java))
        }
        mainView.findViewById<ConstraintLayout>(R.id.cl_my_userinfo).setOnClickListener {
            APIManager.getInstance().sendPing(Page.tr_me_center.name, Tag.tr_me_page_nickname.name, Op.click.name)
            // The result comes back to onActivityResult under USERINFO_NAME.
            startActivityForResult(UserInfoActivity.start(this@MyFragment.context!!, UserManager.getInstance().userId, UserManager.getInstance().userName, false), USERINFO_NAME)
        }
        mainView.findViewById<ConstraintLayout>(R.id.cl_my_help).setOnClickListener {
            APIManager.getInstance().sendPing(Page.tr_me_center.name, Tag.tr_me_page_help_feedback.name, Op.click.name)
            startActivity(Intent(this@MyFragment.context!!, HelpAndFeedbackActivity::class.java))
        }
        mainView.findViewById<ConstraintLayout>(R.id.cl_my_general).setOnClickListener {
            APIManager.getInstance().sendPing(Page.tr_me_center.name, Tag.tr_me_page_common_setting.name, Op.click.name)
            APIManager.getInstance().sendPing(Page.tr_other_page.name, Tag.click_app_setting.name, Op.click.name)
            startActivity(GeneralSetActivity.start(this@MyFragment.context!!, logoutListener))
        }
    }

    /**
     * No methods are overridden; it only moves work from the Bluetooth callback thread onto the
     * main thread.
     */
    internal val handler: Handler = object : Handler(Looper.getMainLooper()) {

    }
    /**
     * Holds the last reported state; it is written on the callback's thread, before any UI work is
     * posted.
     */
    internal var bleState: State = State.STATE_DISCONNECTED
    private val listener = object : StateListener {
        override fun onStateChange(device: BluetoothDevice?, state: State) {
            bleState = state
            e(this, "onStateChange state=" + state)
            handler.post {
                run {
                    // Both handled states re-check the OTG row, and any other state is ignored.
                    when (state) {
                        State.STATE_CONNECTED -> {
                            showOTG()
                        }
                        State.STATE_DISCONNECTED -> {
                            showOTG()
                        }
                    }
                }
            }
        }
    }

    internal fun showOTG() {
        // Pen model "tr2" hides the OTG row, and any other value shows it.
        if (UserManager.getInstance().getPenModel().equals("tr2")) {
            hide(mainView.findViewById<ConstraintLayout>(R.id.cl_my_otg))
        } else {
            show(mainView.findViewById<ConstraintLayout>(R.id.cl_my_otg))
        }
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onDestroyView() {
        TeemoService.getInstance().stickManager.blueManager.unregisterBluetoothState(listener)
        // Drops showOTG posts still queued, so they cannot run after the view is torn down.
        handler.removeCallbacksAndMessages(null)
        super.onDestroyView()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK) {
            // A result with code 100 opens ChatActivity only when its "isconnected" extra is true;
            // a missing or false extra does nothing.
            if (requestCode == 100) {
                val isconnected = data?.getBooleanExtra("isconnected", false)
                if (isconnected == true) {
                    startActivity(Intent(this@MyFragment.context!!, ChatActivity::class.java))
                }
            } else if (requestCode == USERINFO_NAME) {
                // With null data, both values are null, so the empty checks below skip both
                // updates.
                val username = data?.getStringExtra("username")
                val headpic = data?.getStringExtra("headpic")
                if (!TextUtils.isEmpty(username)) {
                    view!!.findViewById<TextView>(R.id.tv_my_userinfo_name).setText(username)
                }
                if (!TextUtils.isEmpty(headpic)) {
                    // A leading "/" is treated as a local file path and loaded as a File; any
                    // other value is passed to Glide as a string, such as a URL.
                    if (headpic!!.startsWith("/")) {
                        e(this, "homepic", "load local path======================")
                        var file: File = File(headpic)
                        Glide.with(this@MyFragment).load(file).into(view!!.findViewById<RoundImageView>(R.id.iv_my_userinfo_head))
                    } else {
                        Glide.with(this@MyFragment).load(headpic!!).into(view!!.findViewById<RoundImageView>(R.id.iv_my_userinfo_head))
                    }
                }
            }

        }
    }
}
