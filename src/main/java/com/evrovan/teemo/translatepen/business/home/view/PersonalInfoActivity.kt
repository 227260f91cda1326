/*
 * Displays read-only facts about the device: OS name and version, screen resolution, and system
 * language and region. onCreate sets up the header, then showDeviceInfo fills each field once. The
 * OS label is replaced only when isHarmonyOs matches the system brand string, and that same result
 * chooses between getHarmonyVersion and the Android release. Values are not refreshed after
 * creation.
 */
package com.evrovan.teemo.translatepen.business.home.view

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.log.util.hide
import com.evrovan.teemo.log.util.setStatusBar
import com.evrovan.teemo.translatepen.business.BaseActivity

class PersonalInfoActivity : BaseActivity() {
    companion object {
        /**
         * PrivacySettingActivity opens this screen through this intent, which carries no extras.
         */
        fun createIntent(context: Context): Intent {
            return Intent(context, PersonalInfoActivity::class.java)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_personal_info)

        initHeader()

        showDeviceInfo()
    }


    private fun initHeader() {

        setStatusBar(this, Color.WHITE, "light")

        val title = findViewById<TextView>(R.id.header_tv_title)
        title.text = getString(R.string.setting_privacy_userinfo)

        val imgRight = findViewById<ImageView>(R.id.iv_header_right)
        hide(imgRight)

        val bottomLine = findViewById<View>(R.id.header_bottom_line)
        hide(bottomLine)

        findViewById<ImageView>(R.id.iv_header_left).setOnClickListener {
            finish()
        }
    }

    private fun showDeviceInfo() {
        val context:Context = this
        val isOSHarmony = isHarmonyOs(context)
        if (isOSHarmony) {
            findViewById<TextView>(R.id.tv_device_os).text = getString(R.string.setting_device_os_harmony)
        }
        findViewById<TextView>(R.id.tv_device_version).text = if (isOSHarmony) getHarmonyVersion() else Build.VERSION.RELEASE
        findViewById<TextView>(R.id.tv_device_resolution).text = getScreenResolution(context, "*")

        // API 24 added a locale list, while older releases expose only the single locale field.
        // Both branches read the system configuration, not the app's, so an app-level language
        // override does not change what is shown.
        if (Build.VERSION.SDK_INT >= 24) {
            findViewById<TextView>(R.id.tv_device_language).text = Resources.getSystem().configuration.locales[0].displayLanguage
            findViewById<TextView>(R.id.tv_device_district).text = Resources.getSystem().configuration.locales[0].displayCountry
        } else {
            findViewById<TextView>(R.id.tv_device_language).text = Resources.getSystem().configuration.locale.displayLanguage
            findViewById<TextView>(R.id.tv_device_district).text = Resources.getSystem().configuration.locale.displayCountry
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }


    private fun isHarmonyOs(
            context: Context
    ): Boolean {
        // Any failure yields false; for example, when the brand resource does not exist,
        // getIdentifier returns 0 and getString then throws.
        return try {
            val resId = Resources
                    .getSystem()
                    .getIdentifier("config_os_brand",
                            "string", "android")
            "harmony" == context.getString(resId)
        } catch (e: Exception) {
            false
        }
    }

    private fun getHarmonyVersion(): String {
        var line = ""
        // Reads the HarmonyOS platform version via the hidden SystemProperties API
        try {
            val clazz = Class.forName("android.os.SystemProperties")
            val getStringMethod = clazz.getMethod("get", String::class.java, String::class.java)
            line = getStringMethod.invoke(clazz, "hw_sc.build.platform.version", "") as String
        } catch (e: Exception) {
        }
        // Empty when the property is missing or reflection fails, since line starts empty and the
        // catch leaves it unchanged.
        return line
    }

    private fun getScreenResolution(context: Context, connector: String): String {
        val act = context.resources.configuration
        val dm = context.resources.displayMetrics
        // Orders the dimensions so the shorter portrait width comes first; a landscape display of
        // 2340 by 1080 pixels gives 1080*2340, the same as in portrait.
        return if (act.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            dm.heightPixels.toString() + connector + dm.widthPixels
        } else {
            dm.widthPixels.toString() + connector + dm.heightPixels
        }
    }

}
