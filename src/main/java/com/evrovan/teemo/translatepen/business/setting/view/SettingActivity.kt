/*
 * Drives the settings screen. It shows the cache size, the version label and a new-version badge,
 * and offers clearing the cache and checking for updates. The cache size comes from
 * SettingViewModel: loadCacheSize and clearCache post a string to cacheSizeData, and
 * CacheSizeObserver writes it into the label. An update check first looks at a stored earlier
 * version and its download state, then asks the server. Any candidate goes through promptUpdate,
 * which compares its versionCode with a fixed build number. Six taps on the title share the logs.
 */
package com.evrovan.teemo.translatepen.business.setting.view

import android.app.DownloadManager
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v7.app.AppCompatDelegate
import android.widget.ImageView
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.evrovan.teemo.log.util.getLoadingDialog
import com.evrovan.teemo.log.util.hide
import com.evrovan.teemo.log.util.logDebug
import com.evrovan.teemo.log.util.logError
import com.evrovan.teemo.log.util.setStatusBar
import com.evrovan.teemo.log.util.toast
import com.evrovan.teemo.log.util.show
import com.evrovan.teemo.log.share.ShareHelper
import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.serverSetting
import com.evrovan.teemo.translatepen.analytics.APIManager
import com.evrovan.teemo.translatepen.bean.AppUpdateBean
import com.evrovan.teemo.translatepen.business.BaseActivity
import com.evrovan.teemo.translatepen.business.help.HelpActivity
import com.evrovan.teemo.translatepen.business.upgrade.AppUpgradeManager
import com.evrovan.teemo.translatepen.manager.UserManager
import com.evrovan.teemo.translatepen.util.NetworkUtils

class SettingActivity : BaseActivity() {

    /**
     * Counts taps on the header title. It is reset to 0 each time it reaches 6, so every sixth tap
     * shares the logs.
     */
    var clickCount = 0
    private var lastResumeTime = 0L
    /**
     * Created in onCreate; checkUpdate shows and dismisses it, so that must not run before
     * onCreate.
     */
    private lateinit var loadingDialog: MaterialDialog
    lateinit var viewModel: SettingViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Enables vector drawables from resources before setContentView, so the layout's vector
        // icons can inflate on older platforms.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        setContentView(R.layout.activity_setting)

        setStatusBar(this, -1, "light")

        findViewById<TextView>(R.id.header_tv_title).text = getString(R.string.phone_setting)
        findViewById<ImageView>(R.id.iv_header_right).hide()

        loadingDialog = getLoadingDialog("...")

        val appUpdateInfo = App.getInstance()?.updateInfo
        // The update info held by App may be null, which hides the badge; see isNewVersion.
        if (isNewVersion(appUpdateInfo)) {
            findViewById<ImageView>(R.id.iv_new).show()
        } else {
            findViewById<ImageView>(R.id.iv_new).hide()
        }

        findViewById<ImageView>(R.id.iv_header_left).setOnClickListener { finish() }
        findViewById<ConstraintLayout>(R.id.cl_cache).setOnClickListener { showClearCacheDialog() }
        findViewById<ConstraintLayout>(R.id.cl_check).setOnClickListener { checkUpdate() }
        // The page path is appended to whatever serverSetting returns for the given default host.
        findViewById<TextView>(R.id.tv_user_protocol).setOnClickListener { startActivity(HelpActivity.createIntent(this, serverSetting("http://iot.penmaker.example") + "/web/tr2_user_agreement.html")) }
        findViewById<TextView>(R.id.tv_privacy).setOnClickListener { startActivity(HelpActivity.createIntent(this, serverSetting("http://corp.penmaker.example") + "/private.html")) }

        // 监听缓存大小
        viewModel = ViewModelProviders.of(this).get(SettingViewModel::class.java)
        // Measures in the background. The observer added below still gets the result, because
        // LiveData hands its latest value to an observer once it becomes active.
        viewModel.loadCacheSize()
        findViewById<TextView>(R.id.tv_app_version).text = viewModel.getVersionName()

        findViewById<TextView>(R.id.header_tv_title).setOnClickListener {
            // Pre-increment: taps one to five do nothing, the sixth shares the logs and starts the
            // count over.
            if (++clickCount == 6) {
                ShareHelper.shareLogs(this)
                clickCount = 0
            }
        }

        viewModel.cacheSizeData.observe(this, CacheSizeObserver())
    }

    override fun onResume() {
        super.onResume()
        lastResumeTime = 0
    }

    // 缓存大小回调
    private inner class CacheSizeObserver : Observer<String> {
        /**
         * Null values are skipped. The write is put on the UI thread explicitly.
         */
        override fun onChanged(t: String?) {
            if (t == null) return
            runOnUiThread { findViewById<TextView>(R.id.tv_cache_value).text = t }
        }
    }

    // 执行清除缓存动作
    private fun showClearCacheDialog() {
        // Not cancelable, so the user must pick a button. Clearing runs in the background, and the
        // new size then arrives through cacheSizeData.
        MaterialDialog.Builder(this)
            .title(getString(R.string.prompt))
            .content(getString(R.string.clean_cache_tip))
            .positiveText(getString(R.string.now_clean))
            .negativeText(getString(R.string.cancel))
            .onPositive { materialDialog, _ ->
                viewModel.clearCache()
                materialDialog.dismiss()
            }
            .onNegative { materialDialog, _ -> materialDialog.dismiss() }
            .cancelable(false)
            .show()
    }

    /**
     * Null info counts as not new. Otherwise the versionCode must be strictly greater than the
     * fixed build number: an equal code gives false.
     */
    private fun isNewVersion(appUpdateInfo: AppUpdateBean?): Boolean {
        logDebug("bean = $appUpdateInfo")
        var isNewVersion = false
        if (appUpdateInfo != null) {
            isNewVersion = appUpdateInfo.versionCode > 21052718
        }
        return isNewVersion
    }

    // 检查应用版本更新
    private fun checkUpdate() {
        // A stored version with downloadId 0 has no download yet, so it is offered straight away
        // without asking the server. A running download stops the check with a toast. A finished
        // one is handed to verification. Any other status shows an error toast and falls through
        // to a fresh server check.
        val lastVersion = UserManager.getInstance().getLastAppVersion()
        logDebug("lastVersion = $lastVersion")
        if (lastVersion != null) {
            if (lastVersion.downloadId == 0L) {
                promptUpdate(lastVersion)
                loadingDialog.dismiss()
                return
            } else {
                val status = AppUpgradeManager.getInstance().queryDownloadStatus(lastVersion.downloadId)
                logDebug("status = $status")
                if (status == DownloadManager.STATUS_RUNNING) {
                    val message = getString(R.string.downloading_not_repeat)
                    toast(msg = message)
                    return
                } else if (status == DownloadManager.STATUS_SUCCESSFUL) {
                    AppUpgradeManager.getInstance().verifyDownloadedApk(lastVersion.downloadId)
                    return
                } else {
                    val message = getString(R.string.download_error_repeat)
                    toast(msg = message)
                }
            }
        }

        loadingDialog.setContent(getString(R.string.check_upgrades))
        loadingDialog.show()
        // The result and error callbacks wrap their UI work in runOnUiThread, so they may come
        // from another thread. A null result only closes the loading dialog.
        APIManager.getInstance().checkAppUpgrade(this, { appUpdateInfo ->
            if (appUpdateInfo != null) {
                logDebug("version=${appUpdateInfo.version}, versionCode=${appUpdateInfo.versionCode}, url=${appUpdateInfo.url}, md5=${appUpdateInfo.fileMD5}")
                runOnUiThread {
                    loadingDialog.dismiss()
                    promptUpdate(appUpdateInfo)
                }
            } else {
                runOnUiThread { loadingDialog.dismiss() }
            }
        }, { msg ->
            runOnUiThread {
                loadingDialog.dismiss()
                toast(msg = getString(R.string.network_error_repeat))
            }

            // Logged after the UI work has been posted, so the user sees the toast whatever the
            // logging does.
            logError("checkAppUpdate error msg = $msg")
        })
    }

    /**
     * Checks the candidate again, so a stored or fetched version that is not newer only shows a
     * toast.
     */
    private fun promptUpdate(appUpdateInfo: AppUpdateBean) {
        if (isNewVersion(appUpdateInfo)) {
            findViewById<ImageView>(R.id.iv_new).show()
            MaterialDialog.Builder(this)
                .title(getString(R.string.prompt))
                .content(getString(R.string.found_new_version) + "V" + appUpdateInfo.version + "." + appUpdateInfo.versionCode + "，" + getString(R.string.whether_to_upgrade) + "?")
                .positiveText(getString(R.string.download_upgrade))
                .negativeText(getString(R.string.cancel))
                .onPositive { _, _ ->
                    if (appUpdateInfo.url.isEmpty()) {
                        toast(msg = getString(R.string.no_download_address))
                    } else if (NetworkUtils.isNetworkAvailable()) {
                        AppUpgradeManager.getInstance().startUpgrade(this@SettingActivity, appUpdateInfo)
                    } else {
                        toast(msg = getString(R.string.network_error_repeat))
                    }
                }
                .show()
        } else {
            toast(msg = getString(R.string.device_version_new))
        }
    }
}
