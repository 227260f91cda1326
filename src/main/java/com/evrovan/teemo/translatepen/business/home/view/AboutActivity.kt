/*
 * Shows the About screen: version text, links to the agreement and privacy pages, a badge when a
 * newer build is cached, and a manual update check. The check first looks at the cached
 * lastAppVersion and its download state in AppUpgradeManager. It asks APIManager only when nothing
 * is downloading or finished. Server replies post their UI work through runOnUiThread. Tapping the
 * title six times shares the logs.
 */
package com.evrovan.teemo.translatepen.business.home.view

import android.app.DownloadManager
import android.graphics.Paint
import android.os.Bundle
import android.support.v7.app.AppCompatDelegate
import android.view.View
import com.afollestad.materialdialogs.MaterialDialog
import com.evrovan.teemo.log.util.getLoadingDialog
import com.evrovan.teemo.log.util.hide
import com.evrovan.teemo.log.util.logDebug
import com.evrovan.teemo.log.util.logError
import com.evrovan.teemo.log.util.setStatusBar
import com.evrovan.teemo.log.util.show
import com.evrovan.teemo.log.util.toast
import com.evrovan.teemo.log.share.ShareHelper
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.serverSetting
import com.evrovan.teemo.translatepen.analytics.APIManager
import com.evrovan.teemo.translatepen.bean.AppUpdateBean
import com.evrovan.teemo.translatepen.business.BaseActivity
import com.evrovan.teemo.translatepen.business.help.HelpActivity
import com.evrovan.teemo.translatepen.business.upgrade.AppUpgradeManager
import com.evrovan.teemo.translatepen.manager.UserManager
import com.evrovan.teemo.translatepen.util.LocaleUtil
import com.evrovan.teemo.translatepen.util.NetworkUtils
import kotlinx.android.synthetic.main.activity_about.*
import java.util.Locale

class AboutActivity : BaseActivity(), View.OnClickListener {

    /**
     * Title taps before this time are ignored. A log share pushes it into the future, and onResume
     * resets it to 0.
     */
    var lastClickTime: Long = 0
    /**
     * Counts title taps toward the six that share the logs.
     */
    var clickCount: Int = 0
    /**
     * Created in onCreate, so checkUpdate must not run before then.
     */
    private lateinit var loadingDialog: MaterialDialog

    /**
     * 关于界面
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        setContentView(R.layout.activity_about)
        setStatusBar(this, -1, "light")

        // The badge uses only the cached version; no request is made here.
        if (isUpdateAvailable(UserManager.getInstance().lastAppVersion)) {
            iv_new.show()
        } else {
            iv_new.hide()
        }

        // Compared by equality with Locale.CHINA, so a locale such as zh_TW also hides these three
        // sections.
        if(LocaleUtil.currentLocale() != Locale.CHINA){
            ll_about_bottom.hide()
            cl_about_public.hide()
            cl_about_weibo.hide()
        }else{
            ll_about_bottom.show()
            cl_about_public.show()
            cl_about_weibo.show()
        }

        header_tv_title.text = getString(R.string.my_about)
        iv_header_right.hide()
        loadingDialog = this.getLoadingDialog(content = "...")
        tv_about_protocol.paint.flags = Paint.UNDERLINE_TEXT_FLAG
        tv_about_privacy.paint.flags = Paint.UNDERLINE_TEXT_FLAG
        cl_about_upgrade.setOnClickListener { checkUpdate() }
        iv_header_left.setOnClickListener { finish() }
        tv_about_protocol.setOnClickListener { this.startActivity(HelpActivity.createIntent(this, serverSetting("http://iot.example") + "/web/tr2_user_agreement.html")) }
        tv_about_privacy.setOnClickListener { this.startActivity(HelpActivity.createIntent(this, serverSetting("http://corp.example") + "/private.html")) }
        tv_about_version.text = "V3.9.1"
        header_tv_title.setOnClickListener {
            val clickTime = System.currentTimeMillis()
            val interval = clickTime - lastClickTime
            //连续点击6次分享日志，之后约30s内不再响应
            if (interval > 3000) {
                clickCount++;
                if (clickCount == 6) {
                    ShareHelper.shareLogs(this)
                    lastClickTime = System.currentTimeMillis() + 27000
                    clickCount = 0;
                }
            }
            Unit
        }
    }

    override fun onResume() {
        super.onResume()
        // Lifts any block left after a log share when the screen returns; clickCount keeps its
        // value.
        lastClickTime = 0
    }

    /**
     * 检查有无App更新
     */
    private fun checkUpdate() {
        val lastVersion = UserManager.getInstance().lastAppVersion
        logDebug(this, "lastVersion = $lastVersion")
        // A cached version above the threshold means an update is already known. Its download
        // state then decides the path before any network request.
        if (lastVersion != null && lastVersion.manualUpdateCode > 21052718) {
            // No download has started yet, so the update is offered straight from the cache
            // without showing the loading dialog.
            if (lastVersion.downloadId == 0L) {
                showUpdateDialog(lastVersion)
                loadingDialog.dismiss()
                return
            }
            val status = AppUpgradeManager.getInstance().queryDownloadStatus(lastVersion.downloadId)
            logDebug(this, "status = $status")
            if (status == DownloadManager.STATUS_RUNNING) {
                val msg = getString(R.string.downloading_not_repeat)
                toast(this, msg)
                return
            } else if (status == DownloadManager.STATUS_SUCCESSFUL) {
                AppUpgradeManager.getInstance().verifyDownloadedApk(lastVersion.downloadId)
                return
            } else {
                // 下载失败时提示后继续重新检查更新
                val msg = getString(R.string.download_error_repeat)
                toast(this, msg)
            }
        }
        // Reached when no cached update passes the threshold or when its download did not run or
        // succeed.
        loadingDialog.setContent(getString(R.string.check_upgrades))
        loadingDialog.show()
        // A null reply only closes the loading dialog, with no message. An error closes it and
        // shows the network toast.
        APIManager.getInstance().checkAppUpgrade(this, { data ->
            data?.let {
                logDebug(this, "version=${data.version}, versionCode=${data.versionCode}, url=${data.url}, md5=${data.fileMD5}")
                runOnUiThread {
                    loadingDialog.dismiss()
                    showUpdateDialog(data)
                }

            } ?: runOnUiThread { loadingDialog.dismiss() }
        }, { errMsg ->
            runOnUiThread {
                loadingDialog.dismiss()
                val msg = getString(R.string.network_error_repeat)
                toast(this, msg)
            }
            logError(this, "checkAppUpdate error msg = $errMsg")
        })
    }

    /**
     * 显示更新对话框
     */
    private fun showUpdateDialog(bean: AppUpdateBean) {
        // Checks the bean again, so a fresh server reply at or below the threshold ends in the
        // already-latest toast instead of a dialog.
        if (isUpdateAvailable(bean)) {
            MaterialDialog.Builder(this)
                    .title(getString(R.string.prompt))
                    .content(getString(R.string.found_new_version) + "V" + bean.version + "，" + getString(R.string.whether_to_upgrade) + "?")
                    .positiveText(getString(R.string.download_upgrade))
                    .negativeText(getString(R.string.cancel))
                    .onPositive { _, _ ->
                        run {
                            // An empty url produces a toast instead of starting a download. The
                            // network check happens only when the user confirms.
                            if (bean.url.isEmpty()) {
                                val msg = this@AboutActivity.getString(R.string.no_download_address)
                                toast(this@AboutActivity, msg)
                            } else {
                                if (NetworkUtils.isNetworkAvailable()) {
                                    AppUpgradeManager.getInstance().startUpgrade(this@AboutActivity, bean)
                                } else {
                                    toast(this@AboutActivity, this@AboutActivity.getString(R.string.network_error_repeat))
                                }
                            }
                        }
                    }
                    .show()

        } else {
            val msg = getString(R.string.device_version_new)
            toast(this, msg)
        }
    }

    /**
     * 判断App是否有更新
     */
    private fun isUpdateAvailable(bean: AppUpdateBean?): Boolean {
        logDebug(this, "bean = $bean")
        // Example: a manualUpdateCode of 21052719 passes, one equal to 21052718 does not, and a
        // null bean never passes.
        return bean != null && bean.manualUpdateCode > 21052718
    }

    /**
     * Routes by view id to the same actions as the click listeners set in onCreate.
     */
    override fun onClick(view: View?) {
        view?.let {
            when (it.id) {
                R.id.cl_about_upgrade -> checkUpdate()
                R.id.iv_header_left -> finish()
                R.id.tv_about_protocol -> this.startActivity(HelpActivity.createIntent(this, serverSetting("http://iot.example") + "/web/tr2_user_agreement.html"))
                R.id.tv_about_privacy -> this.startActivity(HelpActivity.createIntent(this, serverSetting("http://corp.example") + "/private.html"))
            }
        }
    }

}
