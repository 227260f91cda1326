/*
 * Runs the app's self-update. startUpgrade saves the update info and downloads at once on Wi-Fi
 * (network type 1); on any other network it asks the user first. downloadApk queues a system
 * DownloadManager request and saves the bean, with its download id, through UserManager.
 * verifyDownloadedApk later reads that saved bean (or an explicit id), checks the download's
 * status and local file, and compares the file's MD5 with the bean's fileMD5. On a match it offers
 * installation through an ACTION_VIEW intent. When update_required is 1, each cancel button
 * becomes an exit button that closes all activities.
 */
package com.evrovan.teemo.translatepen.business.upgrade

import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.evrovan.teemo.log.util.logDebug
import com.evrovan.teemo.log.util.logError
import com.evrovan.teemo.log.util.toast
import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.bean.AppUpdateBean
import com.evrovan.teemo.translatepen.manager.UserManager
import com.evrovan.teemo.translatepen.util.FileUtils2
import com.evrovan.teemo.translatepen.util.Md5Util
import com.evrovan.teemo.translatepen.util.NetworkUtils
import com.evrovan.teemo.translatepen.util.TimeUtils
import java.io.File
import java.net.URI

class AppUpgradeManager
{
    // Looked up once in init for downloadApk; verifyDownloadedApk and queryDownloadStatus each
    // fetch their own DownloadManager.
    private var downloadManager: DownloadManager
    // Resolves to "<FileUtils2 file root>/apk", the folder every downloaded package is written to.
    private val apkDirectory: String
    companion object {
        @Volatile
        private var instance: AppUpgradeManager? = null
        /**
         * Returns the stored instance, creating and storing it on the first call.
         */
        fun getInstance() = instance ?: AppUpgradeManager().also { instance = it }
    }
    init {
        downloadManager = App.getApplication()?.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        apkDirectory = FileUtils2.getFileRoot().path + File.separator + "apk"
    }

    /**
     * 处理升级逻辑
     * @param context Context
     * @param upgradeBean AppUpdateBean
     */
    fun startUpgrade(context:Context, upgradeBean: AppUpdateBean):Unit
    {
        logDebug(this,"downloadFromServer $upgradeBean")

        // The bean is handed to App before deciding how to download, whether or not the user later
        // agrees to the download.
        App.getInstance()?.setUpdateInfo(upgradeBean)

        // Only type 1 counts as Wi-Fi; any other value, including no connection, goes to the
        // confirmation dialog.
        val networkType = NetworkUtils.getNetworkType(context)
        // 1: Wi-Fi
        if (networkType == 1) {
            downloadApk(upgradeBean)
        }else{
            // A forced update turns the negative button into "exit app", so declining cannot leave
            // the old version running.
            val isForceUpdate = (upgradeBean.update_required == 1)
            val buttonCancel = if(isForceUpdate) TimeUtils.instance.getString(R.string.exit_app) else App.getApplication()?.getString(R.string.cancel).toString()
            MaterialDialog.Builder(context)
                    .title(App.getApplication()?.getString(R.string.prompt).toString())
                    .content(TimeUtils.instance.getString(R.string.upgrade_mobile_net_tip))
                    .positiveText(TimeUtils.instance.getString( R.string.dowload))
                    .negativeText(buttonCancel)
                    .onPositive { dialog, which ->
                        downloadApk(upgradeBean)
                    }
                    .onNegative(object : MaterialDialog.SingleButtonCallback{
                        // Declining a non-forced update only closes the dialog; nothing is
                        // downloaded and the saved update info stays on App.
                        override fun onClick(dialog: MaterialDialog, which: DialogAction) {
                            if (isForceUpdate) {
                                App.getInstance()?.finishAllActivities()
                            }
                        }
                    })
                    .show()
        }
    }

    /**
     * 下载 apk
     * @param upgradeBean AppUpdateBean
     */
    private fun downloadApk(upgradeBean: AppUpdateBean): Unit {
        logDebug(this,"downloadApk $upgradeBean")

        try {
            val file = File(apkDirectory)

            // An existing apk folder is passed to FileUtils2.clearFolder before each new download.
            if (file.exists()) {
                FileUtils2.clearFolder(file)
            }
            val request = DownloadManager.Request(Uri.parse(upgradeBean.url))
            // DownloadManager runs this download over Wi-Fi or the mobile network, so a download the
            // user confirms on a mobile network starts there.
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI or DownloadManager.Request.NETWORK_MOBILE)
            // Metered networks must be allowed, or a mobile-data download the user accepted could
            // wait for Wi-Fi.
            request.setAllowedOverMetered(true)
            request.setTitle(TimeUtils.instance.getString(R.string.app_upgrade_title))
            request.setDescription(TimeUtils.instance.getString(R.string.app_upgrade_desc))
            // The download shows in the system Downloads list and as a notification while it runs.
            request.setVisibleInDownloadsUi(true)
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)

            // The folder is created before it is used as the destination, since the clear step
            // above may have run.
            FileUtils2.makeDirs(apkDirectory)
            // Example: version "2.1.0" with versionCode 35 is saved as tr2_2.1.0.35.apk.
            request.setDestinationUri(Uri.fromFile(File(apkDirectory, "tr2_${upgradeBean.version}.${upgradeBean.versionCode}.apk")))

            // enqueue returns the id that verifyDownloadedApk later filters on; it is stored on
            // the bean and the bean is saved so the id can be read back later.
            upgradeBean.downloadId = downloadManager.enqueue(request)
            UserManager.getInstance().setLastAppVersion(upgradeBean)
            App.getApplication()?.toast(TimeUtils.instance.getString(R.string.upgrade_start_down))
        }catch (e:Exception){
            e.printStackTrace()
            logError(this, "downloadApk failed ${e.localizedMessage}")
            showErrorMessage(TimeUtils.instance.getString(R.string.download_fail_tip))
        }
    }

    /**
     * 提示安装 Apk
     * @param file File
     */
    private fun showInstallDialog(file: File, isInstallFoce: Boolean){
        // With no current activity no dialog is shown, and the verified file stays where it is.
        App.getInstance()?.getCurrentActivity()?.let {
            val buttonCancel = if(isInstallFoce) TimeUtils.instance.getString(R.string.exit_app) else App.getApplication()?.getString(R.string.cancel).toString()
            MaterialDialog.Builder(it)
                    .title(App.getApplication()?.getString(R.string.prompt).toString())
                    .content(TimeUtils.instance.getString(R.string.upgrade_whether_install))
                    .positiveText(TimeUtils.instance.getString(R.string.install))
                    .negativeText(buttonCancel )
                    .cancelable(false)
                    .onPositive { dialog, which -> installApk(file) }
                    .onNegative(object : MaterialDialog.SingleButtonCallback{
                        override fun onClick(dialog: MaterialDialog, which: DialogAction) {
                            if (isInstallFoce) {
                                App.getInstance()?.finishAllActivities()
                            }
                        }
                    })
                    .show()
        }
    }

    /**
     * 安装 apk
     * @param file File
     */
    private fun installApk(file: File): Unit {
        val intent = Intent()
        intent.action = Intent.ACTION_VIEW
        try {
            // The file is passed as a content Uri from FileUtils2.getUriForFile with the Android
            // package MIME type, so the installer can read it.
            intent.setDataAndType(FileUtils2.getUriForFile(App.getApplication(), file), "application/vnd.android.package-archive")
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            // NEW_TASK is needed because the activity is started from the application context, not
            // an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            App.getApplication()?.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
            logError(this, "安装 apk 失败，${e.localizedMessage}")
            showErrorMessage(TimeUtils.instance.getString(R.string.upgrade_install_fail))
        }
    }

    /** Stores id on the saved last version, where verifyDownloadedApk looks the download up. */
    fun setDownloadId(id: Long) = UserManager.getInstance().getLastAppVersion()?.let { it.downloadId = id; UserManager.getInstance().setLastAppVersion(it) }

    /**
     * 校验升级包安装可用性
     * @param downloadId Long
     */
    fun verifyDownloadedApk(downloadId: Long?=null) {
        // Fetched again here rather than reusing the field set in init.
        val downloadManager = App.getApplication()?.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        val query = DownloadManager.Query()
        val lastUpgradeBean = UserManager.getInstance().getLastAppVersion()
        // An explicit id wins; otherwise the saved bean's id is used, and with neither the user is
        // told there is no download history.
        val lastId = downloadId ?: lastUpgradeBean?.downloadId
        if (lastId == null) {
            showErrorMessage(TimeUtils.instance.getString(R.string.upgrade_no_down_history))
            return
        }
        query.setFilterById(lastId)

        val cursor = downloadManager.query(query)
        // The force flag comes from the saved bean and is false when none is saved.
        val isInstallFoce = lastUpgradeBean!=null && lastUpgradeBean.update_required==1
        // No row for the id, such as a download removed from the system list, is reported as file
        // not found.
        if (cursor != null && cursor!!.moveToFirst()) {
            val filePath = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))
            val status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))
            logDebug(this, "DownloadManager downloadId=${lastId.toString()} status = $status thread=${Thread.currentThread().name}")

            // Any other status (pending, running, paused or failed) gets the same download-failed
            // toast, so calling this mid-download reports failure.
            if (status == DownloadManager.STATUS_SUCCESSFUL) {
                logDebug(this,"filepath = $filePath")
                val file = File(URI.create(filePath))
                if(!file.exists()) {
                    showErrorMessage(TimeUtils.instance.getString(R.string.upgrade_nofound_file))
                }else {
                    val fileMD5 = Md5Util.getFileMd5(file)
                    logDebug(this, "md5 server=${lastUpgradeBean?.fileMD5}, downloadfile = $fileMD5")
                    // A mismatch, or no saved bean to compare against, is treated as a failed
                    // download and no install is offered.
                    if (lastUpgradeBean?.fileMD5 != fileMD5) {
                        showErrorMessage(TimeUtils.instance.getString(R.string.download_fail_tip))
                    } else {
                        showInstallDialog(file, isInstallFoce)
                    }
                }
            } else {
                showErrorMessage(TimeUtils.instance.getString(R.string.download_fail_tip))
            }
        } else {
            showErrorMessage(TimeUtils.instance.getString(R.string.upgrade_nofound_file))
        }
        // Closed once every branch above has run.
        cursor?.close()
    }

    /**
     * 提示错误信息
     * @param msg String
     */
    private fun showErrorMessage(msg: String) {
        // Every error is logged and then toasted through the application context; with no
        // application only the log remains.
        logError(this, "fail msg = $msg")
        App.getApplication()?.let {
            it.toast(msg)
        }
    }

    /**
     * 执行下载状态查询
     * @param downloadId Long
     * @return Int
     */
    fun queryDownloadStatus(downloadId: Long): Int {
        // Stays -1 when the id has no row; otherwise it becomes the DownloadManager STATUS_* value
        // of the download.
        var result = -1
        val downloadManager = App.getApplication()?.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        val query = DownloadManager.Query()
        query.setFilterById(downloadId)
        val cursor = downloadManager.query(query)
        if (cursor != null && cursor!!.moveToFirst()) {
            result = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))
        }
        cursor?.close()
        return result
    }
}
