/*
 * Declares the app's page navigation entry points, such as home, update, pick, file detail, user
 * center, bind, settings, Wi-Fi settings, guide, feedback and about. In this base class every
 * method has an empty body, so calls through the lazily created shared defaultImpl do nothing.
 */
package com.evrovan.teemo.translatepen.hardware.view

import android.app.Activity
import android.content.Context
import android.support.v4.app.Fragment
import com.evrovan.teemo.translatepen.business.home.view.VoidCallback
import com.evrovan.teemo.translatepen.manager.SpeedUpItem
import com.evrovan.teemo.translatepen.room.Session

open class HardwareViewRouter {

    companion object {
        val defaultImpl: HardwareViewRouter by lazy {
            HardwareViewRouter()
        }
    }

    open fun attachActivity(activity: Activity) {
    }

    open fun openActivityForResult(activity: Activity, requestCode: Int) {

    }

    open fun openSpeedUpPage(activity: Activity, session: Session, audioUri: Int, speedUpItem: SpeedUpItem, uploadSessionId: Int) {

    }

    open fun jumpToHome(context: Context) {
    }

    /**
     * versionInfo is nullable, so the update page must also be reachable without a known version.
     */
    open fun jumpToUpdate(context: Context, versionInfo: DeviceVersion?) {
    }

    /**
     * clearTop defaults to false, so callers may omit it.
     */
    open fun jumpToPickActivity(context: Context, clearTop: Boolean = false) {
    }

    open fun jumpToFileDetail(context: Context, roomId: Long, title: String) {
    }

    open fun jumpToUserCenter(fragment: Fragment, userId: String, username: String, jumpFromPenIndex: Boolean, timeSegmentIndex: Int) {
    }

    open fun addLogoutListener(logoutListener: VoidCallback) {
    }

    open fun jumpToBind(context: Context) {
    }

    open fun jumpToSetting(context: Context) {
    }

    open fun jumpToWifiSetting(context: Context) {
    }

    open fun jumpToGuide(context: Context) {
    }

    open fun jumpToFeedback(context: Context) {
    }

    open fun jumpToAbout(context: Context) {
    }


}
