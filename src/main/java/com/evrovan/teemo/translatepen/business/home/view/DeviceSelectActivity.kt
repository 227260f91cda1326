/*
 * Offers a grid of pen models. A tap reaches onResult through DeviceSelectAdapter. Four models go
 * to the guide or the picker depending on the user's active flag, and the rest go to the E1/S1
 * selector or to the picker in alpha mode. A picker result of isconnected=true is passed up as
 * result 101. Back opens a logout confirmation, and a confirmed logout clears the stored user
 * state before calling login2.
 */
package com.evrovan.teemo.translatepen.business.home.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.evrovan.teemo.bluetooth.BlueManager
import com.evrovan.teemo.log.util.setStatusBar
import com.evrovan.teemo.log.util.toast
import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.analytics.APIManager
import com.evrovan.teemo.translatepen.business.guide.GuideActivity
import com.evrovan.teemo.translatepen.common.view.CommonDialog
import com.evrovan.teemo.translatepen.manager.UserManager
import com.evrovan.teemo.translatepen.room.MyDatabase
import com.evrovan.teemo.translatepen.room.UserDao
import java.util.ArrayList

class DeviceSelectActivity : AppCompatActivity(), StringCallback {
    companion object {
        fun createIntent(context: Context): Intent {
            return Intent(context, DeviceSelectActivity::class.java)
        }
    }

    /**
     * The database's userDao; logout clears its users.
     */
    val userDao: UserDao by lazy {
        // Lazy, so the database is not opened when the activity is constructed. Within this class
        // it is first used in the logout success callback.
        val database = MyDatabase.getDatabase(application)
        database.userDao()
    }

    /**
     * The list order is the grid order. Each tag is what onResult receives, so tags must match the
     * strings compared in onResult and openGeneration.
     */
    private val deviceItems = ArrayList<DeviceSelectItem>()

    init {
        deviceItems.add(DeviceSelectItem("c1", R.drawable.img_c1_connect, R.string.deviceselect_c1_new))
        deviceItems.add(DeviceSelectItem("c1_max", R.drawable.img_c1max_connect, R.string.deviceselect_c1max))
        deviceItems.add(DeviceSelectItem("tr2", R.drawable.img_tr2_connect, R.string.deviceselect_tr2))
        deviceItems.add(DeviceSelectItem("c1_pro", R.drawable.img_c1pro_connect, R.string.deviceselect_c1_pro_new))
        deviceItems.add(DeviceSelectItem("S1", R.drawable.img_s1_connect, R.string.deviceselect_s1_new))
        deviceItems.add(DeviceSelectItem("E1", R.drawable.img_e1_connect, R.string.deviceselect_e1_new))
        deviceItems.add(DeviceSelectItem("E2", R.drawable.img_e2_connect, R.string.deviceselect_e2_new))
        deviceItems.add(DeviceSelectItem("aigo_sr20", R.drawable.img_aigo_connect, R.string.deviceselect_sr20))
        deviceItems.add(DeviceSelectItem("jnn", R.drawable.img_jnn_connect, R.string.deviceselect_jnn_a2))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_deviceselect)
        // -1 is 0xFFFFFFFF as an ARGB int, which is opaque white, the same as Color.WHITE in the
        // other screens.
        setStatusBar(-1, "light")
        // Two columns. The nine items fill five rows, and the last row holds only jnn.
        val layoutManager = GridLayoutManager(this, 2)
        findViewById<RecyclerView>(R.id.rv_devices_select).layoutManager = layoutManager
        val adapter = DeviceSelectAdapter(this, deviceItems, this)
        findViewById<RecyclerView>(R.id.rv_devices_select).adapter = adapter
        val nodeviceTx = findViewById<TextView>(R.id.tv_deviceselect_nodevice)
        // The no-device link skips model selection, goes straight to HomeActivity and finishes
        // this screen.
        nodeviceTx.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                startActivity(HomeActivity.createIntent(this@DeviceSelectActivity))
                finish()
            }

        })
    }

    /**
     * Back never closes the screen directly. It only opens the logout confirmation.
     */
    override fun onBackPressed(){
        showLogoutDialog()
    }

    private fun showLogoutDialog(){
        val logoutListener:CommonDialog.ButtonClickListener = object:CommonDialog.ButtonClickListener{
            override fun onClick(dialog: CommonDialog, inputText: String) {
                dialog.dismiss()
                // The first lambda runs on logout success. It clears the users table, disconnects
                // the pen, and blanks the user id, username, saved login, bindId and passport. It
                // then calls login2 and finishes. The failure lambda wraps the toast in
                // runOnUiThread so it shows on the main thread whichever thread calls it.
                APIManager.getInstance().logout(application, UserManager.getInstance().token, {
                    App.getInstance()?.logout2()
                    userDao.clearUsers()
                    BlueManager.getInstance().onDisconnected()

                    App.getInstance()?.setUserId(null)
                    UserManager.getInstance().setUsername("", UserManager.getInstance().userId2)
                    UserManager.getInstance().saveLogin("", "")
                    UserManager.getInstance().bindId = ""

                    UserManager.getInstance().savePassport("", "", "", "")
                    // login2 runs after every stored credential above has been blanked. Moving it
                    // earlier would run it while the old values are still saved.
                    App.getInstance()?.login2()

                    finish()
                }, {
                    runOnUiThread {
                        toast(getString(R.string.logout_fail))
                    }
                })
            }
        }

        // Cancel only dismisses the dialog. Nothing is logged out.
        val cancelListener = DismissDialogListener()

        CommonDialog.Builder(this@DeviceSelectActivity)
                .setTitle(getString(R.string.whether_to_logout))
                .setEditable("", false)
                .setPositiveButton(getString(R.string.sure), logoutListener)
                .setNegativeButton(getString(R.string.cancel), cancelListener)
                .create().show()
    }

    private class DismissDialogListener : CommonDialog.ButtonClickListener {

        override fun onClick(dialog: CommonDialog, inputText: String) {
            dialog.dismiss()
        }
    }

    /**
     * With isAlpha true, S1, E1, S2 and E2 go to SelectDeviceE1S1Activity and this screen
     * finishes. Other tags open the picker with no request code, so its result never reaches
     * onActivityResult. With isAlpha false, active 0 opens the guide with the generation, active 1
     * opens the picker for request 100, and any other value does nothing.
     */
    fun openGeneration(generation: String, isAlpha: Boolean = false) {
        if (isAlpha) {
            if ("S1" == generation || "E1"==generation || "S2"==generation || "E2" == generation) {
                startActivity(SelectDeviceE1S1Activity.newIntent(this, generation))
                finish()
            } else {
                startActivity(PickActivity.buildIntent(this, true))
            }
        } else {
            if (UserManager.getInstance().active == 0) {
                // 需要去新手引导
                startActivity(GuideActivity.createIntent(this, generation))
            } else if (UserManager.getInstance().active == 1) {
                startActivityForResult(Intent(this, PickActivity::class.java), 100)
            }
        }
    }

    /**
     * Only request 100 can set a result: isconnected=true is relayed with result code 101. The
     * screen finishes on every result, connected or not.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        if (requestCode == 100) {
            val isConnect = intent?.getBooleanExtra("isconnected",false)
            if(isConnect == true){
                val returnIntent = Intent()
                returnIntent.putExtra("isconnected", isConnect)
                setResult(101, returnIntent)
            }
        }
        finish()
    }

    /**
     * Called by the adapter with the tapped item's tag. For example, tapping tr2 calls
     * openGeneration("tr2") on the non-alpha path. Tapping aigo_sr20 takes the alpha path and
     * opens PickActivity.buildIntent(this, true).
     */
    override fun onResult(tag: String) {
        if ("tr2" == tag || "c1"==tag || "c1_pro"==tag || "c1_max" == tag) {
            openGeneration(tag)
        } else {
            openGeneration(tag, true)
        }
    }
}
