/*
 * Shows the share dialog for a recording or memo session and carries out the share target the user
 * picks. For a picked target, shareWithCallbacks runs in the background: it checks that the needed
 * app is installed, looks up the session's record id in the database, and asks MiddleAPIManager
 * for a share link. A successful reply becomes a ShareContent that the per-target method hands to
 * App's share helpers, while each failure goes to toastCallback as a message. Dialog events arrive
 * through the ShareCallback overrides.
 */
package com.evrovan.teemo.translatepen.share

import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.support.v7.app.AppCompatActivity
import com.evrovan.teemo.log.util.logDebug
import com.evrovan.teemo.log.util.logError
import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.Page
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.analytics.MiddleAPIManager
import com.evrovan.teemo.translatepen.bean.ShareContent
import com.evrovan.teemo.translatepen.bean.ShareData
import com.evrovan.teemo.translatepen.business.shorthand.view.ExportListener
import com.evrovan.teemo.translatepen.business.shorthand.view.ExportType
import com.evrovan.teemo.translatepen.room.MemoDao
import com.evrovan.teemo.translatepen.room.MyDatabase
import com.evrovan.teemo.translatepen.room.RecordDao
import com.evrovan.teemo.translatepen.room.Session
import com.evrovan.teemo.translatepen.room.SessionDao
import com.evrovan.teemo.translatepen.room.SessionType
import com.evrovan.teemo.translatepen.util.ThreadUtil
import com.evrovan.teemo.translatepen.util.TimeUtils
import com.evrovan.teemo.translatepen.util.ToastUtil
import org.json.JSONObject
import java.io.File

class ShareUtil(val context: AppCompatActivity, val session: Session, val loadingListener: App.LoadingListener, private val exportListener: ExportListener?) : ShareCallback {

    private var pageName: String = Page.tr_record_shorthand.name
    companion object {
        /**
         * Returns true only when the package is found and enabled; any Throwable from the lookup,
         * including a missing package, yields false.
         */
        fun isAppInstalled(context: Context, packageName: String): Boolean {
            return try {
                context.packageManager.getApplicationInfo(packageName, 0)?.enabled ?: false
            } catch (e: Throwable) {
                false
            }
        }
    }

    /**
     * pageName keeps its shorthand default for every session type other than Simultaneous.
     */
    init {
        if(session.type == SessionType.Shorthand){
            pageName = Page.tr_record_shorthand.name
        }else if(session.type == SessionType.Simultaneous){
            pageName = Page.tr_simulinterpret.name
        }
    }


    /**
     * The lazy DAOs are first touched inside shareWithCallbacks' background block, so the database
     * is opened off the UI thread; getApplication() must be non-null by then or the !! throws.
     */
    val recordDao: RecordDao by lazy {
        MyDatabase.getDatabase(App.getApplication()!!.applicationContext).recordDao()
    }

    val memoDao: MemoDao by lazy {
        MyDatabase.getDatabase(App.getApplication()!!.applicationContext).memoDao()
    }

    private val sessionDao: SessionDao by lazy {
        MyDatabase.getDatabase(App.getApplication()!!.applicationContext).sessionDao()
    }

    private val fileDao by lazy { MyDatabase.getDatabase(context.applicationContext).fileTaskDao() }

    private val sentenceDao by lazy { MyDatabase.getDatabase(context.applicationContext).sentenceDao() }

    /**
     * Only logs the share SDK result; the user is not notified here.
     */
    private val shareCallback = object : App.ShareListener {
        override fun onSuccess(json: JSONObject?) {
            logDebug("onSuccess == " + json?.toString())
        }

        override fun onFailure(code: Int?, msg: String?) {
            logError("onFail == $code, $msg")
        }
    }

    /**
     * Posts to the UI thread because shareWithCallbacks calls it from a background thread.
     */
    private val toastCallback: (msg: String) -> Unit = { msg ->
        context.runOnUiThread {
            ToastUtil.show(context, msg)
            this@ShareUtil.logError(msg)
        }
    }

    /**
     * Opens the share dialog for shareData; the user makes a choice through this class's
     * ShareCallback overrides.
     */
    fun shareData(shareData: ShareData){

        val fragment = ShareDialogFragment.newInstance()
                .apply {
                    setShareAudioListner(this@ShareUtil)
                    setShareOthersListner(object :ShareListener{
                        // On dismiss, the "others" listener sets isShareOthers and reopens the
                        // dialog with the same, now changed, data object.
                        override fun onDismiss() {
                            shareData.isShareOthers = true
                            shareData(shareData)
                        }
                    })
                }
        ShareDialogFragment.putShareArguments(fragment, shareData)
        fragment.show(context.supportFragmentManager, ShareDialogFragment.TAG)
    }

    /**
     * Runs on the UI thread; a null file skips the audio share, but success() is always invoked.
     */
    override fun onFileReady(file: File?, success: () -> Unit) {
        context.runOnUiThread {
            file?.let {
                App.getInstance()!!.shareAudioFile2(context, file)
            }
            success()
        }
    }

    override fun onShareWaySelected(type: ShareWay) {
        when(type){
            // WECHAT and QUAN use the same Wechat helper, differing only in the moments flag
            // (false for WECHAT, true for QUAN).
            ShareWay.WECHAT -> shareWithCallbacks(ShareWay.WECHAT, {shareInfoWithTitle(false, it)},toastCallback)
            ShareWay.QUAN -> shareWithCallbacks(ShareWay.QUAN, {shareInfoWithTitle(true, it)},toastCallback)
            ShareWay.QQ -> shareWithCallbacks(ShareWay.QQ, { shareInfo(it)},toastCallback)
            ShareWay.WEIBO -> shareWithCallbacks(ShareWay.WEIBO, {shareInfoWithImage(it)},toastCallback)
            ShareWay.EMAIL -> shareWithCallbacks(ShareWay.EMAIL, {startEmailIntent(it)},toastCallback)
        }
    }

    override fun onExportTypeSelected(type: ExportType) {
        exportListener?.onExport(type)
    }

    override fun onShareStart() {
        loadingListener?.onLoadingSuccess()
    }

    override fun onShareCancel() {
        loadingListener?.onLoadingCancel()
    }

    fun shareInfo(info: ShareContent){
        App.getInstance()!!.shareQQ2(context, info, shareCallback)
    }
    /**
     * The bitmap is decoded from the app icon drawable each time and passed along with the
     * content.
     */
    fun shareInfoWithImage(info: ShareContent){
        val imgId = R.drawable.icon
        val bimap1 = BitmapFactory.decodeResource(context.resources, imgId)
        App.getInstance()!!.shareWeibo2(context, info, bimap1, shareCallback)
    }
    fun shareInfoWithTitle(moments: Boolean, info: ShareContent){
        App.getInstance()!!.shareWechat2(context, info, session.title, moments, shareCallback)
    }


    /**
     * Builds a mailto chooser whose subject is the share title and whose body is the click-to-view
     * label, then the share URL inside br tags, then a from-line.
     */
    private fun startEmailIntent(info: ShareContent){
        val clickToViewText = TimeUtils.getString(R.string.click_to_view) + "：\r\n"
        val summary = "<br>" + info.url + "</br>"
        val fromString = "\r\n（" + TimeUtils.getString(R.string.from_sogou_pen) + "）"

        val intent = Intent(Intent.ACTION_SENDTO)
        intent.type = "text/plain"
        intent.putExtra(Intent.EXTRA_EMAIL, "")
        intent.putExtra(Intent.EXTRA_SUBJECT, info.title)
        intent.putExtra(Intent.EXTRA_TEXT, clickToViewText + summary + fromString)
        intent.data = Uri.parse("mailto:")
        context.startActivity(Intent.createChooser(intent, TimeUtils.getString(R.string.choose_mail_client)))
    }

    /**
     * Posts to a background thread, so a caller is never blocked; success and fail are called
     * later from that thread or from the API callbacks.
     */
    fun shareWithCallbacks(type: ShareWay,
                           success: (ShareContent) -> Unit,
                           fail: (msg: String) -> Unit) {

        ThreadUtil.runInBackground {
            // The install check covers QQ and the two Wechat targets; WEIBO and EMAIL go straight
            // to the record lookup.
            if (type == ShareWay.QQ) {
                if (!isAppInstalled(context.applicationContext, "com.tencent.mobileqq")) {
                    val msg = context.getString(R.string.share_failed_qq_not_installed)
                    fail(msg)
                    return@runInBackground
                }
            }

            if (type == ShareWay.WECHAT || type == ShareWay.QUAN) {
                if (!isAppInstalled(context.applicationContext, "com.tencent.mm")) {
                    val msg = context.getString(R.string.share_failed_wechat_not_installed)
                    fail(msg)
                    return@runInBackground
                }
            }

            var recordId: String?
            val shareType: Int

            // A Memo session shares the id returned by findMemoTitle with shareType 2; every other
            // session type shares its record's recordId with shareType 1.
            if(session.type == SessionType.Memo){
                recordId = memoDao.findMemoTitle(App.getInstance()?.userId!!, session.remoteId)
                shareType = 2
            }else{
                // When no record exists for this user and remoteId, the block returns with no fail
                // message and no loading call.
                val record = recordDao.getRecord(App.getInstance()?.userId, session.remoteId) ?: return@runInBackground
                recordId = record.recordId
                shareType = 1
            }

            // Covers a null or empty id, for example a record that has not got a server id yet,
            // which is reported as a network failure.
            if(recordId.isNullOrEmpty()){
                this@ShareUtil.logDebug("recordId.isNullOrEmpty()")
                val msg = context.getString(R.string.share_failed_check_network)
                fail(msg)
                return@runInBackground
            }

            loadingListener?.onLoadingError("创建分享链接中…")

            // Both API callbacks call onLoadingStart first; the reply status code then picks the
            // outcome: three known limit or missing codes get their own messages, SUCCESS builds
            // the ShareContent, and any other code or a null reply falls back to the
            // network-failure message.
            MiddleAPIManager.getInstance().createRecordShare(
                    shareType,
                    recordId!!,
                    type.typeName,
                    success = {

                        loadingListener?.onLoadingStart()

                        when(it?.status?.code){
                            "RECORD_NOT_EXIST"-> fail(context.getString(R.string.share_record_not_exist))
                            "SHARE_DURATION_EXCEED_LIMIT" -> fail(context.getString(R.string.share_duration_exceed))
                            "SHARE_TIMES_EXCEED_LIMIT" -> fail(context.getString(R.string.share_times_exceed_error))
                            "SUCCESS"-> {
                                success(ShareContent(it!!.title, it.desc, it.url, it.weibo_desc, it.icon))
                            }
                            else->{

                                fail(context.getString(R.string.share_failed_check_network))
                            }
                        }


                    },
                    fail = {

                        loadingListener?.onLoadingStart()

                        fail(context.getString(R.string.share_failed_check_network))
                    }
            )
        }
    }

    /**
     * typeName is the value sent to createRecordShare; it matches the constant name except QUAN,
     * sent as "WECHAT_MOMENTS", and EMAIL, sent as "MAIL".
     */
    enum class ShareWay(val typeName: String){
        WECHAT("WECHAT"),
        QUAN("WECHAT_MOMENTS"),
        WEIBO("WEIBO"),
        QQ("QQ"),
        EMAIL("MAIL")
    }
}
