/*
 * Splash screen that starts LarvaService, plays the start GIF once, loads the saved login user id
 * in the background and asks for runtime permissions. If any permission is refused it closes.
 * Otherwise it checks coarse location, then waits two seconds before routing. With no token it
 * opens login; otherwise an active flag of 0 opens device selection and 1 opens home. It then
 * sends two startup pings and finishes, while leaving or pressing back cancels the pending route.
 */
package com.evrovan.teemo.translatepen.business.home.view

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.text.TextUtils
import com.evrovan.teemo.k.util.d
import com.evrovan.teemo.k.util.e
import com.evrovan.teemo.k.util.setStatusBar
import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.Op
import com.evrovan.teemo.translatepen.Page
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.Tag
import com.evrovan.teemo.translatepen.analytics.APIManager
import com.evrovan.teemo.translatepen.business.login.view.LoginActivity
import com.evrovan.teemo.translatepen.larva.LarvaService
import com.evrovan.teemo.translatepen.manager.UserManager
import com.evrovan.teemo.translatepen.room.MyDatabase
import com.evrovan.teemo.translatepen.room.UserDao
import com.tbruyelle.rxpermissions2.RxPermissions
import kotlin.concurrent.thread
import kotlinx.android.synthetic.main.activity_entrance.*
import pl.droidsonroids.gif.GifDrawable

class EntranceActivity : AppCompatActivity() {

    private val handler = Handler()
    /**
     * Built on first access, which happens inside loadUser's background thread; App.app!! throws
     * if the application is not set.
     */
    private val userDao: UserDao by lazy { MyDatabase.getInstance(App.app!!).userDao() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_entrance)
        setStatusBar(this, Color.WHITE, "light")
        val intent = Intent(this, LarvaService::class.java)
        startService(intent)
        gi_home_start.setImageResource(R.drawable.sogou_flsh);
        val drawable = gi_home_start.drawable
        (drawable as GifDrawable).loopCount = 1
        loadUser()
        requestPermission()
    }

    private fun loadUser() {
        // The database read runs on a separate thread so the main thread is not blocked.
        thread {
            val user = userDao.getLoginUser()
            // Only a non-empty id is copied into App; a missing user or empty id leaves
            // App.app.userId as it was.
            if (!user?.userId.isNullOrEmpty()) {
                App.app?.userId = user?.userId
                user?.userId
            }
        }
    }

    private fun requestPermission() {
        // The request emits a single Boolean, true only when every listed permission is granted.
        RxPermissions(this)
                .request(Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.BLUETOOTH_ADMIN
                )    // 动态申请定位权限
                .subscribe {
                    d(this@EntranceActivity, "request result = $it")
                    // Any refusal closes the splash without routing anywhere.
                    if (!it) {
                        d(this@EntranceActivity, getString(R.string.request_position_tip))
                        finish()
                    } else {
                        requestLocationPermission()
                    }
                }
    }

    private fun requestLocationPermission() {
        // When coarse location is already granted, it is not asked again and startup simply
        // continues.
        if (ContextCompat.checkSelfPermission(this@EntranceActivity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            d(this@EntranceActivity, "granted ACCESS_COARSE_LOCATION already")
            delay()
        } else {
            RxPermissions(this@EntranceActivity)
                    .request(Manifest.permission.ACCESS_COARSE_LOCATION)
                    .subscribe {
                        d(this@EntranceActivity, "request ACCESS_COARSE_LOCATION result = $it")
                        // The result is only logged; startup continues whether or not coarse
                        // location was granted.
                        delay()
                    }
        }
    }

    private fun delay() {
        handler.postDelayed({
            // The token itself is not logged, only whether one is present.
            e(this@EntranceActivity,"token=========="+ (if (UserManager.getInstance().getUserToken().isNullOrEmpty()) "" else "***"))
            e(this@EntranceActivity,"userid==="+ UserManager.getInstance().getUserId())
            e(this@EntranceActivity,"username==="+ UserManager.getInstance().getUserName())
            e(this@EntranceActivity,"user_active====="+UserManager.getInstance().getUserActive())

            if (TextUtils.isEmpty(UserManager.getInstance().getUserToken())){
                startActivity(LoginActivity.start(this))
            }else{
                // Values other than 0 or 1 start no screen, but the activity still finishes below.
                if (UserManager.getInstance().getUserActive() == 0){
                    startActivity(Intent(this@EntranceActivity,DeviceSelectActivity::class.java))
                }else if (UserManager.getInstance().getUserActive() == 1){
                    startActivity(HomeActivity.createIntent(this))
                }
            }

            // Starting a service that is already running delivers another start command rather
            // than a second instance.
            startService(Intent(this, LarvaService::class.java))
            APIManager.getInstance().sendPing(Page.tr_init.name, Tag.app_startup.name, Op.auto.name)
            APIManager.getInstance().sendPing(Page.tr_device_init.name, Tag.app_startup_new.name, Op.auto.name)
            // Zero animation resources suppress the transition, so the next screen appears without
            // a slide.
            overridePendingTransition(0, 0)
            finish()
        }, 2000)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes the pending route so it cannot start screens after this activity is destroyed.
        handler.removeCallbacksAndMessages(null)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Back closes the splash, and clearing the handler stops the delayed route from opening
        // another screen afterwards.
        handler.removeCallbacksAndMessages(null)
    }
}
