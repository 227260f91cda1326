/*
 * Holds helpers for moving between screens and for the Bluetooth device state, with no state of
 * its own. Every call goes to UserManager or the BlueManager singleton, or starts an activity from
 * the caller.
 */
package com.evrovan.appcontainer

import android.app.Activity
import com.evrovan.teemo.bluetooth.BlueManager
import com.evrovan.teemo.translatepen.business.help.HelpActivity
import com.evrovan.teemo.translatepen.business.home.view.DeviceSelectActivity
import com.evrovan.teemo.translatepen.business.home.view.HomeActivity
import com.evrovan.teemo.translatepen.manager.UserManager

object AppNavigator {
    fun openMainScreen(activity: Activity) {
        // A user on first login is sent to device selection, and everyone else goes to the home
        // screen.
        if (UserManager.getInstance().isFirstLogin()) {
            activity.startActivity(DeviceSelectActivity.createIntent(activity))
        } else {
            activity.startActivity(HomeActivity.createIntent(activity))
        }
    }

    fun disconnectBluetooth(){
        BlueManager.get().onDisconnected()
    }

    /**
     * Only the two stored tokens are overwritten; the connection is left as it is.
     */
    fun clearDeviceInfo() {
        BlueManager.get().deviceToken = ""
        BlueManager.get().bindingToken = ""
    }

    fun openHelp(activity: Activity,url:String,skipTitleBar:Boolean){
        activity.startActivity(HelpActivity.createIntent(activity,url,skipTitleBar))
    }
}
