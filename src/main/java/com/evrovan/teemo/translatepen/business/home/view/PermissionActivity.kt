/*
 * Shows whether the app holds each of four permission groups and lets the user open the system
 * settings to change them. Each time the activity resumes, updatePermissionStatus wires the four
 * rows to the shared settings listener and asks the view model, which defers to PermissionUtil,
 * about each permission. A row reads as open only when every permission in its group is held.
 * Because the check runs on resume, a change made in system settings shows when the user comes
 * back.
 */
package com.evrovan.teemo.translatepen.business.home.view

import android.Manifest
import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.ViewModelProviders
import android.graphics.Color
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.log.util.hide
import com.evrovan.teemo.log.util.setStatusBar
import com.evrovan.teemo.translatepen.business.BaseActivity
import com.evrovan.teemo.translatepen.util.PermissionUtil

class PermissionActivity : BaseActivity() {

    private var viewModel: PermissionViewModel? = null

    class PermissionViewModel(mApplication: Application) : AndroidViewModel(mApplication) {
        fun hasPermission(activity: PermissionActivity, permission: String): Boolean {
            return PermissionUtil.checkPermission(activity, permission)
        }

    }

    companion object {
        /**
         * Order matters, because updatePermissionStatus reads by index: 0 record, 1 camera, 2 and
         * 3 storage, and 4 and 5 location for the device row. Reordering or inserting entries
         * shifts which rows they drive.
         */
        private val permissions = arrayOf(
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION
        )
    }

    /**
     * One listener is shared by all four rows, so every row makes the same openPermissionSettings
     * call, whichever permission it shows.
     */
    private val permissionClickListener = View.OnClickListener { PermissionUtil.openPermissionSettings(this@PermissionActivity) }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_permission)

        initHeader()
    }

    override fun onResume() {
        super.onResume()

        updatePermissionStatus()
    }

    private fun initHeader() {

        setStatusBar(this, Color.WHITE, "light")

        val title = findViewById<TextView>(R.id.header_tv_title)
        title.text = getString(R.string.setting_permission_title)

        val imgRight = findViewById<ImageView>(R.id.iv_header_right)
        hide(imgRight)

        val bottomLine = findViewById<View>(R.id.header_bottom_line)
        hide(bottomLine)

        findViewById<ImageView>(R.id.iv_header_left).setOnClickListener {
            finish()
        }
    }

    private fun updatePermissionStatus() {
        findViewById<ConstraintLayout>(R.id.cl_permission_record).setOnClickListener(permissionClickListener)
        findViewById<ConstraintLayout>(R.id.cl_permission_camera).setOnClickListener(permissionClickListener)
        findViewById<ConstraintLayout>(R.id.cl_permission_storage).setOnClickListener(permissionClickListener)
        findViewById<ConstraintLayout>(R.id.cl_permission_device).setOnClickListener(permissionClickListener)

        // ViewModelProviders returns the same instance for this activity across calls, so fetching
        // it on each resume does not build a new one.
        viewModel = ViewModelProviders.of(this).get(PermissionViewModel::class.java)
        if (viewModel?.hasPermission(this, permissions[0]) == true) {
            findViewById<TextView>(R.id.tv_setting_permission_record).text = getString(R.string.setting_permission_open)
        } else {
            findViewById<TextView>(R.id.tv_setting_permission_record).text = getString(R.string.setting_permission_goto)
        }

        if (viewModel?.hasPermission(this, permissions[1]) == true) {
            findViewById<TextView>(R.id.tv_setting_permission_camera).text = getString(R.string.setting_permission_open)
        } else {
            findViewById<TextView>(R.id.tv_setting_permission_camera).text = getString(R.string.setting_permission_goto)
        }

        // Storage shows open only if both the write and the read permission are held; with &&, a
        // false first check skips the second.
        if (viewModel?.hasPermission(this, permissions[2]) == true
                && viewModel?.hasPermission(this, permissions[3]) == true) {
            findViewById<TextView>(R.id.tv_setting_permission_storage).text = getString(R.string.setting_permission_open)
        } else {
            findViewById<TextView>(R.id.tv_setting_permission_storage).text = getString(R.string.setting_permission_goto)
        }
        // The device row covers both coarse and fine location, so coarse granted with fine denied
        // still shows the go-to text.
        if (viewModel?.hasPermission(this, permissions[4]) == true
                && viewModel?.hasPermission(this, permissions[5]) == true) {
            findViewById<TextView>(R.id.tv_setting_permission_device).text = getString(R.string.setting_permission_open)
        } else {
            findViewById<TextView>(R.id.tv_setting_permission_device).text = getString(R.string.setting_permission_goto)
        }

    }

}
