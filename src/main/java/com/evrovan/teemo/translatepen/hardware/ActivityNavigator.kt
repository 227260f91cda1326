/*
 * Implements HardwareViewRouter as a stateless singleton. Each route builds an intent, either from
 * the target activity's own factory method or as a plain explicit Intent, and starts it right
 * away. Routes that take a requestCode use startActivityForResult, so the result comes back to the
 * caller's onActivityResult with that code. addLogoutListener is the only member that starts
 * nothing: it stores a callback on GeneralSetActivity.
 */
package com.evrovan.teemo.translatepen.hardware

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.support.v4.app.Fragment
import com.evrovan.teemo.translatepen.business.cancelpair.OpenBluetoothActivity
import com.evrovan.teemo.translatepen.business.chat.view.ChatActivity
import com.evrovan.teemo.translatepen.business.home.view.GeneralSetActivity
import com.evrovan.teemo.translatepen.business.home.view.HelpAndFeedbackActivity
import com.evrovan.teemo.translatepen.business.home.view.OtgSupportActivity
import com.evrovan.teemo.translatepen.business.home.view.PickActivity
import com.evrovan.teemo.translatepen.business.home.view.UserInfoActivity
import com.evrovan.teemo.translatepen.business.home.view.VoidCallback
import com.evrovan.teemo.translatepen.business.memo.view.MemoListActivity
import com.evrovan.teemo.translatepen.business.setting.view.DeviceInfoActivity
import com.evrovan.teemo.translatepen.business.setting.view.SpaceManagerActivity
import com.evrovan.teemo.translatepen.business.shorthand.view.ShorthandDetailActivity
import com.evrovan.teemo.translatepen.business.simultaneous.SimultaneousActivity
import com.evrovan.teemo.translatepen.business.upgrade.DeviceUpdateActivity
import com.evrovan.teemo.translatepen.hardware.view.DeviceVersion
import com.evrovan.teemo.translatepen.hardware.view.HardwareViewRouter
import com.evrovan.teemo.translatepen.manager.SpeedUpItem
import com.evrovan.teemo.translatepen.room.Session

object ActivityNavigator : HardwareViewRouter() {
    override fun jumpToHome(context: Context) {
        // The home route opens SpaceManagerActivity. The intent flags are left to its factory; a
        // non-Activity context needs FLAG_ACTIVITY_NEW_TASK on the intent to start an activity.
        val intent = SpaceManagerActivity.createIntent(context)
        context.startActivity(intent)
    }

    override fun openActivityForResult(activity: Activity, requestCode: Int) {
        // SimultaneousActivity.start only returns the intent here, and the launch happens on the
        // next line so a result can be delivered.
        val intent = SimultaneousActivity.start(activity)
        activity.startActivityForResult(intent, requestCode)
    }

    override fun jumpToBind(context: Context) {
        // The bind route uses ChatActivity's default intent, while jumpToFileDetail uses the same
        // activity with an id and a title.
        val intent = ChatActivity.createDefaultIntent(context)
        context.startActivity(intent)
    }

    override fun jumpToFileDetail(context: Context, id: Long, title: String) {
        val intent = ChatActivity.createIntent(context, id, title)
        context.startActivity(intent)
    }

    override fun jumpToSetting(context: Context) {
        val intent = GeneralSetActivity.createIntent(context)
        context.startActivity(intent)
    }

    override fun jumpToUserCenter(fragment: Fragment, userId: String, username: String, flag: Boolean, requestCode: Int) {
        // The !! throws if the fragment is not attached and so has no context.
        val intent = UserInfoActivity.newIntent(fragment.context!!, userId, username, flag)
        // Starting from the fragment sends the result to the fragment's onActivityResult rather
        // than only to its host activity.
        fragment.startActivityForResult(intent, requestCode)
    }

    override fun jumpToWifiSetting(context: Context) {
        // This is a plain explicit intent with no extras; the Wi-Fi route opens
        // HelpAndFeedbackActivity.
        val intent = Intent(context, HelpAndFeedbackActivity::class.java)
        context.startActivity(intent)
    }

    override fun jumpToGuide(context: Context) {
        val intent = Intent(context, OtgSupportActivity::class.java)
        context.startActivity(intent)
    }

    override fun jumpToFeedback(context: Context) {
        // The feedback route opens OpenBluetoothActivity through its factory.
        val intent = OpenBluetoothActivity.createIntent(context)
        context.startActivity(intent)
    }

    /**
     * version may be null and is passed as is to DeviceUpdateActivity.createIntent.
     */
    override fun jumpToUpdate(context: Context, version: DeviceVersion?) {
        val intent = DeviceUpdateActivity.createIntent(context, version)
        context.startActivity(intent)
    }

    override fun attachActivity(activity: Activity) {
        val intent = MemoListActivity.createIntent(activity)
        // The activity is only used to launch MemoListActivity and is not kept.
        activity.startActivity(intent)
    }

    override fun jumpToPickActivity(context: Context, isStartMode: Boolean) {
        val intent = PickActivity.buildIntent(context, isStartMode)
        context.startActivity(intent)
    }

    override fun jumpToAbout(context: Context) {
        val intent = DeviceInfoActivity.createIntent(context)
        context.startActivity(intent)
    }

    override fun addLogoutListener(logoutListener: VoidCallback) {
        // This is a single static slot, so each call replaces the listener set before it.
        GeneralSetActivity.logoutListener = logoutListener
    }

    override fun openSpeedUpPage(activity: Activity, session: Session, position: Int, speedUpItem: SpeedUpItem, requestCode: Int) {
        // The session, position and speed-up item travel as intent extras built by
        // ShorthandDetailActivity.newIntent.
        val intent = ShorthandDetailActivity.newIntent(activity, session, position, speedUpItem)
        activity.startActivityForResult(intent, requestCode)
    }
}
