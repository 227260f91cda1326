/*
 * Copies the light and autodel settings from the response into the UserManager singleton, pushes
 * the light setting to a c1 pen through StickManager, then signals success.
 */
package com.evrovan.teemo.translatepen.api

import com.evrovan.teemo.k.util.e
import com.evrovan.teemo.translatepen.manager.StickManager
import com.evrovan.teemo.translatepen.manager.UserManager
import org.json.JSONObject

internal class UserSetHandler(val manager: APIManager, private val successInlined: () -> Unit, val failInlined: (code: Int?, error: String?) -> Unit) : (JSONObject) -> Unit {

    override fun invoke(data: JSONObject) {
        manager.e("getUserSet-JSONObject==" + data.toString())
        // Both keys are optional; an absent key leaves the stored value untouched.
        if (data.has("light")) {
            UserManager.getInstance().ifLight = data.getInt("light")
        }
        if (data.has("autodel")) {
            UserManager.getInstance().autoDelFile = data.getInt("autodel")
        }
        //c1 笔需通过命令同步灯光设置
        if (UserManager.getInstance().penModel == "c1" && UserManager.getInstance().ifLight != -1) {
            // The pen's reply goes to UserSetLightHandler, which only logs it; successInlined runs
            // right after this call returns, not from that reply.
            StickManager.getInstance().setIfLight(UserManager.getInstance().ifLight, UserSetLightHandler(this))
        }
        successInlined()
    }
}
