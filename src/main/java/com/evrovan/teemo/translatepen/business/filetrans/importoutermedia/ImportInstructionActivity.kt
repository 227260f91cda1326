/*
 * Screen offering two import routes. The local button opens AudioImportingActivity once both
 * external storage permissions are held, requesting them first on Android M and later, and closes
 * this screen shortly after. The other button opens a help page in HelpActivity. The page view and
 * each action are recorded through PingbackManager.
 */
package com.evrovan.teemo.translatepen.business.filetrans.importoutermedia

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.support.v4.content.ContextCompat
import android.widget.TextView
import com.evrovan.teemo.log.util.setStatusBar
import com.evrovan.teemo.translatepen.Page
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.Tag
import com.evrovan.teemo.translatepen.business.BaseActivity
import com.evrovan.teemo.translatepen.business.filetrans.importoutermedia.pick.AudioImportingActivity
import com.evrovan.teemo.translatepen.business.help.HelpActivity
import com.evrovan.teemo.translatepen.serverSetting
import com.evrovan.teemo.translatepen.pingback.PingbackManager
import com.evrovan.teemo.translatepen.util.PermissionRequester

class ImportInstructionActivity : BaseActivity() {
    /**
     * Matched in onRequestPermissionsResult to recognise this screen's own request.
     */
    private val requestCode = 0x1081

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_import_instruction)
        setStatusBar(this, Color.WHITE, "light")
        PingbackManager.getInstance(this@ImportInstructionActivity).pingPage(Page.RightCentor, Tag.M_DRWJYMZX)
        findViewById<TextView>(R.id.btn_import_local).setOnClickListener {
            // Both WRITE and READ must already be granted to skip the request.
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                startAudioImporting()
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(arrayOf(android.Manifest.permission.WRITE_EXTERNAL_STORAGE , android.Manifest.permission.READ_EXTERNAL_STORAGE) , requestCode)
            } else {
                startAudioImporting()
            }
        }

        findViewById<TextView>(R.id.btn_import_third).setOnClickListener {
            // The help address is the configured server base plus a fixed path; the key becomes 1
            // when the package name contains the given fragment, and 0 otherwise.
            val url = serverSetting("https://static.docs.example") + "/rec-app-help/android/?key="
            val appUrlSb = StringBuilder(url)
            val packageName = this.packageName
            if (packageName.contains("com.sohu.inputmethod")) {
                appUrlSb.append("1")
            } else {
                appUrlSb.append("0")
            }
            startActivity(HelpActivity.createIntent(this, appUrlSb.toString(), title = getString(R.string.import_instruction_title)))
            PingbackManager.getInstance(this@ImportInstructionActivity).pingPage(Page.RightCentor, Tag.M_DJCQTADR)
        }
    }

    private fun startAudioImporting() {
        startActivity(Intent(this@ImportInstructionActivity, AudioImportingActivity::class.java))
        PingbackManager.getInstance(this@ImportInstructionActivity).pingPage(Page.RightCentor, Tag.M_DJCBDDR)

        // This screen finishes 400 ms later through a Handler on the current thread's looper, not
        // at once.
        Handler().postDelayed({
            finish()
        }, 400)
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == this.requestCode) {
            // grantResults follows the request order, so only the WRITE_EXTERNAL_STORAGE result
            // decides; an empty array counts as denied.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startAudioImporting()
            } else {
                PermissionRequester().showPermissionAdvice(this , 2)
            }
        }
    }

    companion object {
        fun createIntent(context: Context): Intent {
            return Intent(context, ImportInstructionActivity::class.java)
        }
    }
}
