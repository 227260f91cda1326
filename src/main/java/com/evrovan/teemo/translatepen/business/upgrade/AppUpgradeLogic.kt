/*
 * Downloads an app update APK through the system DownloadManager, then verifies it and offers to
 * install it. downloadFromServer hands the update bean to UserManager, may ask the user to
 * confirm, and downloadApk enqueues the download and saves the bean with its downloadId.
 * ready2InstallApk later finds that download by an explicit id or the saved bean's id. It compares
 * the file's MD5 with the bean's fileMD5 before showing an install dialog. Every failure goes
 * through fail, which toasts and clears the saved bean, so a later ready2InstallApk call reports
 * no download history.
 */
package com.evrovan.teemo.translatepen.business.upgrade

import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import com.afollestad.materialdialogs.MaterialDialog
import com.evrovan.teemo.log.util.logDebug as d
import com.evrovan.teemo.log.util.logError as e
import com.evrovan.teemo.k.util.toast
import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.bean.AppUpdateBean
import com.evrovan.teemo.translatepen.manager.UserManager
import com.evrovan.teemo.translatepen.util.CommonUtil
import com.evrovan.teemo.translatepen.util.FileUtil
import com.evrovan.teemo.translatepen.util.Md5Util
import com.evrovan.teemo.translatepen.util.NetUtils
import java.io.File
import java.net.URI

class AppUpgradeLogic {

    private var downloadManager: DownloadManager
    private val APK_PATH: String

    /**
     * App.app must be set before the first getInstance call, because a null result makes the cast
     * to DownloadManager throw.
     */
    init {
        downloadManager = App.app?.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        // Downloads land in an "apk" subdirectory under the path from FileUtil.getAppPath().
        APK_PATH = FileUtil.getAppPath().path + File.separator + "apk"
    }


    companion object {
        @Volatile
        private var INSTANCE: AppUpgradeLogic? = null

        /**
         * Creates the instance on the first call and returns the same one afterwards.
         */
        fun getInstance(): AppUpgradeLogic =
                INSTANCE ?: AppUpgradeLogic().also { INSTANCE = it }
    }


    fun downloadFromServer(context: Context, bean: AppUpdateBean) {
        d(this, "downloadFromServer $bean")
        // The bean is stored before any download starts, so later steps can read its
        // update_required flag.
        UserManager.getInstance().setLastAppVersion(bean)
        when (NetUtils.getAPNType(context)) {
            // A network type of 1 starts the download at once; any other value shows a
            // confirmation dialog first.
            1 -> downloadApk(bean)
            else -> {
                // With update_required == 1 the negative button reads as exit and quits the app;
                // with any other value it only dismisses the dialog.
                val force: Boolean = bean.update_required == 1
                val cancellabelText = if (force) CommonUtil.getString(R.string.exit_app) else  App.app?.getString(R.string.cancel).toString()
                MaterialDialog.Builder(context)
                        .title(App.app?.getString(R.string.prompt).toString())
                        .content(CommonUtil.getString(R.string.upgrade_mobile_net_tip))
                        .positiveText(CommonUtil.getString(R.string.dowload))
                        .negativeText(cancellabelText)
                        .onPositive { _, _ ->
                            downloadApk(bean) }
                        .onNegative { _, _ ->  if (force) { App.app?.quit() } }
                        .show()
            }

        }
    }


    private fun downloadApk(bean: AppUpdateBean) {
        d(this, "downloadApk $bean")
        try {
            val file = File(APK_PATH);
            // Removes whatever is at APK_PATH before the directory is created again below.
            if (file.exists()) {
                FileUtil.deleteFile(file)
            }
            val dlReq = DownloadManager.Request(Uri.parse(bean.url))
            // Wi-Fi and metered mobile networks are both allowed, matching the mobile-network
            // confirmation given in downloadFromServer.
            dlReq.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI or DownloadManager.Request.NETWORK_MOBILE)
            dlReq.setAllowedOverMetered(true)
            dlReq.setTitle(CommonUtil.getString(R.string.app_upgrade_title))
            dlReq.setDescription(CommonUtil.getString(R.string.app_upgrade_desc))
            dlReq.setVisibleInDownloadsUi(true)
            dlReq.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
            FileUtil.createDirs(APK_PATH)
            // For example, version "2.1" with versionCode 30 gives tr2_2.1.30.apk.
            val uri = Uri.fromFile(File(APK_PATH, "tr2_${bean.version}.${bean.versionCode}.apk"))
            dlReq.setDestinationUri(uri)
            // The id returned by enqueue is saved with the bean, so ready2InstallApk can find the
            // download when it gets no argument.
            bean.downloadId = downloadManager.enqueue(dlReq)
            UserManager.getInstance().saveLastAppVersion(bean)
            App.app?.toast(CommonUtil.getString(R.string.upgrade_start_down))
        } catch (e: Exception) {
            e.printStackTrace()
            e(this, "downloadApk failed ${e.localizedMessage}")
            fail(CommonUtil.getString(R.string.download_fail_tip))
        }
    }


    private fun showInstallDlg(file: File, forceUpdate: Boolean) {
        // Without a top activity no dialog is shown and nothing happens.
        App.app?.topActivity?.let {
            val cancellabelText = if (forceUpdate) CommonUtil.getString(R.string.exit_app) else  App.app?.getString(R.string.cancel).toString()
            MaterialDialog.Builder(it)
                    .title(App.app?.getString(R.string.prompt).toString())
                    .content(CommonUtil.getString(R.string.upgrade_whether_install))
                    .positiveText(CommonUtil.getString(R.string.install))
                    .negativeText(cancellabelText)
                    .cancelable(false)
                    .onPositive { _, _ -> install(file) }
                    .onNegative { _, _ ->  if (forceUpdate) { App.app?.quit() } }
                    .show()
        }
    }

    private fun install(file: File) {
        val intent = Intent()
        intent.action = android.content.Intent.ACTION_VIEW
        try {
            // The APK is passed as a URI from FileUtil.getUriForFile, and the flags let the
            // installer read it.
            intent.setDataAndType(FileUtil.getUriForFile(App.application, file), "application/vnd.android.package-archive")
            intent.addFlags(android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION or android.content.Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            // NEW_TASK is needed because the activity is started from the application context, not
            // from an activity.
            intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK)
            App.application?.let {
                it.startActivity(intent)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            e(this, "安装 apk 失败，${e.localizedMessage}")
            fail(CommonUtil.getString(R.string.upgrade_install_fail))
        }
    }


    fun ready2InstallApk(downloadId: Long? = null) {
        val dm = App.app?.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        val query = DownloadManager.Query()
        var lastVersion = UserManager.getInstance().getLastAppVersion()
        // An explicit downloadId takes precedence over the saved bean's id.
        var id = downloadId ?: lastVersion?.downloadId
        if (id == null) {
            fail(CommonUtil.getString(R.string.upgrade_no_down_history))
            return
        }
        query.setFilterById(id)
        var cursor: Cursor? = dm.query(query)
        // The forced flag always comes from the saved bean, even when the id was passed in.
        var forceupdate = lastVersion?.update_required == 1
        if (cursor != null && cursor.moveToFirst()) {
            val uriString = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))
            val status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))
            d(this, "DownloadManager downloadId=$id status = $status thread=${Thread.currentThread().name}")
            // Every status other than successful, including pending or running, is handled as a
            // failure.
            when (status) {
                DownloadManager.STATUS_SUCCESSFUL -> {
                    d(this, "filepath = $uriString")
                    // COLUMN_LOCAL_URI holds a file URI string, which is converted to a File here.
                    val file = File(URI.create(uriString))
                    if (!file.exists()) {
                        fail(CommonUtil.getString(R.string.upgrade_nofound_file))
                    } else {
                        val md5 = Md5Util.getFileMd5(file)
                        d(this,  "md5 server=${lastVersion?.fileMD5}, downloadfile = $md5")
                        // If no bean was saved, the null fileMD5 never equals the computed hash,
                        // so verification fails.
                        if (lastVersion?.fileMD5 != md5) {
                            fail(CommonUtil.getString(R.string.download_fail_tip))
                        } else
                            showInstallDlg(file, forceupdate)
                    }

                }

                else -> fail(CommonUtil.getString(R.string.download_fail_tip))
            }
        } else {
            fail(CommonUtil.getString(R.string.upgrade_nofound_file))
        }
        // The cursor is closed after every branch that reaches this point.
        cursor?.close()
    }

    /**
     * Logs, toasts when the app exists, and clears the saved bean, so later install attempts start
     * with no download history.
     */
    private fun fail(msg: String) {
        e(this, "fail msg = $msg")
        App.app?.let {
            App.app?.toast(msg)
        }
        UserManager.getInstance().saveLastAppVersion(null)
    }

    /**
     * Returns a DownloadManager status constant for the id, or -1 when no row matches.
     */
    fun getDownloadFileStatue(downloadId: Long): Int {
        val dm = App.app?.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        val query = DownloadManager.Query()
        query.setFilterById(downloadId)
        var cursor: Cursor? = dm.query(query)
        var status = -1
        if (cursor != null && cursor.moveToFirst()) {
            status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))
        }
        cursor?.close()
        return status
    }


}
