/*
 * Presents a popup of share targets for one recording session and carries out the chosen one, from
 * copying paragraph text to uploading the session's merged audio. Most network targets go through
 * shareCheck, which merges the session's per-file MP3s into one file on a worker thread, may ask
 * for confirmation off Wi-Fi, and then calls share. share builds a JSON payload of sentences whose
 * times are shifted onto the merged timeline and hands it, with the file, to APIManager. The
 * ShareInfo it returns reaches a success lambda that passes it to the QQ, WeChat, Weibo or mail
 * sender. Merging is serialized through the synchronized merge, and an existing merged file is
 * reused rather than rebuilt.
 */
package com.evrovan.teemo.translatepen.util

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.support.v4.content.FileProvider
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.evrovan.passportsdk.IResponseUIListener
import com.evrovan.passportsdk.share.ShareManagerFactory
import com.evrovan.passportsdk.share.entity.AppidObject
import com.evrovan.teemo.k.util.appendFile
import com.evrovan.teemo.k.util.d
import com.evrovan.teemo.k.util.e
import com.evrovan.teemo.k.util.getDuration
import com.evrovan.teemo.k.util.log
import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.Op
import com.evrovan.teemo.translatepen.Page
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.Tag
import com.evrovan.teemo.translatepen.analytics.APIManager
import com.evrovan.teemo.translatepen.bean.Paragraph
import com.evrovan.teemo.translatepen.bean.ShareInfo
import com.evrovan.teemo.translatepen.business.share.PreviewActivity
import com.evrovan.teemo.translatepen.common.view.BasePopupWindow
import com.evrovan.teemo.translatepen.manager.FileCenter
import com.evrovan.teemo.translatepen.manager.ShareWay
import com.evrovan.teemo.translatepen.manager.shareQQ
import com.evrovan.teemo.translatepen.manager.shareWechat
import com.evrovan.teemo.translatepen.manager.shareWeibo
import com.evrovan.teemo.translatepen.room.FileTaskDao
import com.evrovan.teemo.translatepen.room.MyDatabase
import com.evrovan.teemo.translatepen.room.Sentence
import com.evrovan.teemo.translatepen.room.SentenceDao
import com.evrovan.teemo.translatepen.room.Session
import com.evrovan.teemo.translatepen.room.SessionType
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import kotlin.concurrent.thread

/**
 * Holds the activity used for dialogs, toasts and UI-thread hops, the session whose files and
 * sentences are shared, and the paragraphs, which only clipboard copy reads.
 */
class ShareUtil(val context: Activity, val session: Session, var paragraphs: ArrayList<Paragraph>) {
    var page:String = Page.tr_record_shorthand.name
    /**
     * Picks the analytics page name from the session type; Chat and Unknown sessions keep the
     * shorthand default from the declaration above.
     */
    init {
        if (session.type == SessionType.Shorthand) {
            page = Page.tr_record_shorthand.name
        } else if (session.type == SessionType.Simultaneous) {
            page = Page.tr_simulinterpret.name
        }
    }

    private val qq: AppidObject = AppidObject().apply {
        appid = "YOUR_QQ_APP_ID"
    }
    private val wechat = AppidObject().apply {
        appid = "YOUR_WECHAT_APP_ID"
    }
    private val weibo = AppidObject().apply {
        appid = "YOUR_WEIBO_APP_KEY"
        redirectUrl = "https://api.weibo.com/oauth2/default.html"
        scope = "all"
    }
    /**
     * Resolved lazily from the application context on first use.
     */
    private val shareFactory: ShareManagerFactory by lazy {
        ShareManagerFactory.getInstance(context.applicationContext)
    }
    /**
     * SDK callback shared by the QQ, WeChat and Weibo senders; failures are posted to the UI
     * thread so the toast can be shown whichever thread calls back.
     */
    val listener: IResponseUIListener = object : IResponseUIListener {
        override fun onSuccess(obj: JSONObject?) {
            d("onSuccess == $obj")
        }

        override fun onFail(errCode: Int, errDetail: String?) {
            context.runOnUiThread {
                ToastUtils.showShort(context, "分享失败")
                e("错误码${errCode}, $errDetail")
            }
        }
    }
    /**
     * Failure handler passed to shareCheck; it is invoked from worker threads, so the toast is
     * posted to the UI thread.
     */
    val fail:(String)->Unit = {
        msg ->
        context.runOnUiThread {
            ToastUtils.showShort(context, "分享失败")
            e(msg)
        }
    }
    /**
     * In this class both DAOs are reached only from worker threads started by share, shareCheck
     * and shareAudio.
     */
    private val fileDao:FileTaskDao by lazy {
        MyDatabase.getInstance(context.applicationContext).fileTaskDao()
    }
    private val sentenceDao: SentenceDao by lazy {
        MyDatabase.getInstance(context.applicationContext).sentenceDao()
    }
    fun shareQQ(info: ShareInfo) {
        shareFactory.shareQQ(qq, context, info, listener)
    }

    fun shareWeibo(info: ShareInfo) {
        // Decodes the app icon on each call and passes it as the bitmap for the Weibo share.
        shareFactory.shareWeibo(weibo, context, info, BitmapFactory.decodeResource(context.resources, R.drawable.icon), listener)
    }

    fun shareWechat(quan: Boolean, info: ShareInfo) {
        // quan is true from the timeline button in shareWindow and false from the friend button;
        // the session title is passed alongside the ShareInfo.
        shareFactory.shareWechat(wechat, info, session.title, quan, listener)
    }

    /**
     * Each target sends two analytics pings, one under the session-dependent page and one under
     * the edit-shorthand page (email sends only the first), then starts its work and dismisses the
     * window. Network targets dismiss at once while shareCheck continues on its own thread, so its
     * dialogs and toasts use the activity, not the window.
     */
    fun shareWindow(): BasePopupWindow {
        val window = BasePopupWindow(context)
        val root = LayoutInflater.from(context).inflate(R.layout.layout_share_all, null, true)
        window.contentView = root
        root.findViewById<ImageView>(R.id.iv_quan).setOnClickListener {
            APIManager.getInstance().sendPing(page, Tag.record_detail_page_share_wechat_timeline.name, Op.click.name)
            APIManager.getInstance().sendPing(Page.tr_edit_shorthand.name, Tag.action_share_wechat_timeline.name, Op.click.name)
            // QUAN is the WeChat timeline target; the ShareInfo from a successful upload is handed
            // to shareWechat.
            shareCheck(ShareWay.QUAN, {
                shareWechat(true, it)
            }, fail)
            window.dismiss()
        }
        root.findViewById<ImageView>(R.id.iv_wechat).setOnClickListener {
            APIManager.getInstance().sendPing(page, Tag.record_detail_page_share_wechat_friend.name, Op.click.name)
            APIManager.getInstance().sendPing(Page.tr_edit_shorthand.name, Tag.action_share_wechat_session.name, Op.click.name)
            shareCheck(ShareWay.WECHAT, {
                shareWechat(false, it)
            }, fail)
            window.dismiss()
        }
        root.findViewById<ImageView>(R.id.iv_qq).setOnClickListener {
            APIManager.getInstance().sendPing(page, Tag.record_detail_page_share_qq.name, Op.click.name)
            APIManager.getInstance().sendPing(Page.tr_edit_shorthand.name, Tag.action_share_qq.name, Op.click.name)
            shareCheck(ShareWay.QQ, {
                shareQQ(it)
            }, fail)
            window.dismiss()
        }
        root.findViewById<ImageView>(R.id.iv_weibo).setOnClickListener {
            APIManager.getInstance().sendPing(page, Tag.record_detail_page_share_weibo.name, Op.click.name)
            APIManager.getInstance().sendPing(Page.tr_edit_shorthand.name, Tag.action_share_wb.name, Op.click.name)
            shareCheck(ShareWay.WEIBO, {
                shareWeibo(it)
            }, fail)
            window.dismiss()
        }
        root.findViewById<ImageView>(R.id.iv_share_image).setOnClickListener {
            APIManager.getInstance().sendPing(page, Tag.record_detail_page_share_album.name, Op.click.name)
            APIManager.getInstance().sendPing(Page.tr_edit_shorthand.name, Tag.action_share_album.name, Op.click.name)
            // Album sharing skips merging entirely and opens the preview screen keyed by remote id
            // and session-type name.
            context.startActivity(PreviewActivity.start(context, session.remoteId, session.type.name))
            window.dismiss()
        }
        root.findViewById<ImageView>(R.id.iv_share_text).setOnClickListener {
            APIManager.getInstance().sendPing(page, Tag.record_detail_page_share_copy_text.name, Op.click.name)
            APIManager.getInstance().sendPing(Page.tr_edit_shorthand.name, Tag.action_share_copy_text.name, Op.click.name)
            clip()
            window.dismiss()
        }
        root.findViewById<ImageView>(R.id.iv_share_audio).setOnClickListener {
            APIManager.getInstance().sendPing(page, Tag.record_detail_page_share_voice.name, Op.click.name)
            APIManager.getInstance().sendPing(Page.tr_edit_shorthand.name, Tag.action_share_audio.name, Op.click.name)
            // Unlike the other targets, the window stays open until the worker thread reports
            // back; a null intent means no audio file could be made, and the window then closes
            // without a message.
            shareAudio(session) {
                context.runOnUiThread {
                    if (it != null) context.startActivity(it)
                    window.dismiss()
                }
            }
        }
        root.findViewById<ImageView>(R.id.iv_share_email).setOnClickListener {
            APIManager.getInstance().sendPing(page, Tag.record_detail_page_share_email.name, Op.click.name)
            shareCheck(ShareWay.EMAIL, {
                sendMail(it)
            }, fail)
            window.dismiss()
        }
        root.findViewById<TextView>(R.id.bt_cancel).setOnClickListener {
            window.dismiss()
        }
        window.update()
        return window
    }

    private fun sendMail(info: ShareInfo) {
        // The link is wrapped in <br> tags inside a text/plain body, with CRLF separators around
        // it.
        val url = "<br>${info.url}<br>"
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        intent.putExtra(Intent.EXTRA_EMAIL, "")
        intent.putExtra(Intent.EXTRA_SUBJECT, info.title)
        intent.putExtra(Intent.EXTRA_TEXT, "点击查看：\r\n$url\r\n（来自示例应用）")
        context.startActivity(Intent.createChooser(intent, "Choose Email Client"))
    }

    private fun clip() {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

        val sb = StringBuilder()
        // Every paragraph, including the last, is followed by a newline; with no paragraphs an
        // empty string is copied.
        paragraphs.forEach {
            sb.append(it.content)
            sb.append("\n")
        }
        val text = sb.toString()
        // The same text serves as both the clip label and its content.
        val clipData = ClipData.newPlainText(text, text)
        clipboard.primaryClip = clipData
        ToastUtils.showShort(context, "已复制全文")
    }

    private fun shareAudio(session: Session, result: (Intent?) -> Unit) {
        // Merging may run here, so the intent is built off the UI thread and result is invoked on
        // that worker thread; callers must post UI work themselves, as shareWindow does.
        thread {
            val sharedFile = getSharedFile(session)
            if (sharedFile != null) {
                val intent = Intent(Intent.ACTION_SEND)
                // The authority must match a FileProvider declared by the app with a path covering
                // this file's directory, or getUriForFile throws.
                intent.putExtra("android.intent.extra.STREAM", FileProvider.getUriForFile(App.app!!, "com.evrovan.teemo.tr2.fileprovider", sharedFile))
                intent.setType("audio/*") //分享文件
                val chooser = Intent.createChooser(intent, "分享音频到")
                result(chooser)
            } else {
                result(null)
            }
        }
    }

    private var sharedFile: File? = null
    /**
     * Merges the session audio into a file named after the title, placed in the same directory as
     * the complete MP3.
     */
    private fun getSharedFile(session: Session): File? {
        val completeMP3 = FileCenter.getCompleteMp3(App.app!!.userId, session.remoteId).parent
        // Characters not allowed in file names become underscores, so a title of a/b? becomes
        // a_b_.mp3.
        val file = File(completeMP3, session.title.replace(Regex("[\\\\/:*?\"<>|]"), "_") + ".mp3")
        merge(file)
        // A target still missing after merge, such as when an append failed, yields null.
        return if (file.exists()) {
            sharedFile = file
            file
        } else null
    }

    /**
     * When no merged file can be produced, fail is called.
     */
    private fun shareCheck(way: ShareWay, success: (ShareInfo) -> Unit, fail: (String) -> Unit) {
        // Merging runs on a worker thread; the size check and dialog then need the UI thread.
        thread {
            val file = getMergedFile()
            if (file != null) {
                context.runOnUiThread {
                    val s = FileUtil.transformToMB(file.length())
                    d("mp3 file size = $s")
                    // Ask for confirmation before uploading more than 1 MB without Wi-Fi
                    if (!NetUtils.isWifi()&&file.length()>1024*1024) {
                        // Declining only closes the dialog; neither success nor fail is called.
                        MaterialDialog.Builder(context)
                                .title("提示")
                                .content("此次分享将消耗${s}，是否确定分享？")
                                .positiveText("确定分享")
                                .negativeText("取消")
                                .onPositive { _, _ ->
                                    share(way, success, fail)
                                }
                                .show()
                    }else{
                        share(way, success, fail)
                    }
                }
            } else {
                // Called on the worker thread; the fail handler from shareWindow posts to the UI
                // thread itself.
                fail("文件合成失败。")
            }
        }
    }
    /**
     * Starts its own worker thread, so it can be called from the dialog callback on the UI thread;
     * the second getMergedFile call finds the target already built and skips merging.
     */
    fun share(type: ShareWay, success: (ShareInfo) -> Unit, fail: (String) -> Unit) {
        thread {
            val merged = getMergedFile()
            if (merged != null) {
                // Whole seconds by integer division, e.g. 65400 from getDuration becomes 65.
                val duration: Int = merged.getDuration() / 1000
                val json = JSONObject()
                json.put("duration", duration)
                val list = JSONArray()
                getSentences().forEach {
                    // Each sentence carries its merged-timeline begin and end, both texts and a
                    // fixed stop value of 1.
                    list.put(JSONObject().put("begin", it.startAt)
                            .put("end", it.endAt)
                            .put("text", it.content)
                            .put("translation", it.contentForeign)
                            .put("stop", 1))
                }
                // The array is stored as a string, not as a nested JSON array.
                json.put("sentences", list.toString())
                // Numeric type code for the payload; used as an expression, the when must list
                // every SessionType to compile.
                val sessionType = when (session.type) {
                    SessionType.Unknown -> 0
                    SessionType.Shorthand -> 1
                    SessionType.Chat -> 2
                    SessionType.Simultaneous -> 3
                }
                json.put("type", sessionType)
                // create_time carries the session's remoteId.
                json.put("create_time", session.remoteId)
                d("share content = $json")
                // Hands the payload, merged file, the way's tv value and the title to APIManager,
                // forwarding its callbacks to success and fail.
                APIManager.getInstance().share(context.applicationContext, json, merged, type.tv, session.title, {
                    success(it)
                }, {
                    fail(it)
                })
            } else {
                fail("文件合成失败。")
            }
        }
    }

    private fun getSentences(): MutableList<Sentence> {
        val list = mutableListOf<Sentence>()
        // Offsets are computed in the order the DAO returns sentences, and every change of fileId
        // adds a duration, so the result depends on that order.
        val origins = sentenceDao.getSentencesBySessionId(App.app?.userId, session.remoteId)
        if (origins.isNotEmpty()) {
            var prevFileId = 0
            var offset = 0
            // Offsets accumulate audio file durations (in seconds) whenever the file id changes
            for (sentence in origins) {
                // A prevFileId of 0 marks the baseline as not yet set, so the first sentence's
                // file becomes the baseline.
                if (prevFileId == 0) {
                    prevFileId = sentence.fileId
                }
                // Example: for sentences in files 1, 1, 2 where file 1 lasts 30500 ms, file-1
                // sentences keep their times and a file-2 sentence starting at 4 starts at 34.
                if (sentence.fileId != prevFileId) {
                    // The offset grows by the previous file's duration in whole seconds (integer
                    // division).
                    offset += (FileCenter.getMp3(App.app!!.userId, session.remoteId, prevFileId)).getDuration() / 1000
                    prevFileId = sentence.fileId
                }
                // A sentence is shifted by the offset accumulated after its own file-id check
                // runs.
                list.add(Sentence(sentence.deviceId, sentence.sessionRemoteId, sentence.fileId, sentence.startAt + offset, sentence.endAt + offset, sentence.content, sentence.contentForeign))
            }
        }
        return list
    }

    private var mergedFile: File? = null
    /**
     * Public entry for the session's complete MP3: builds it on the first call and returns null if
     * it still does not exist afterwards. It may block on merge, so call it off the UI thread.
     */
    fun getMergedFile(): File? {
        val completeMp3 = FileCenter.getCompleteMp3(App.app!!.userId, session.remoteId)
        merge(completeMp3)
        return if (completeMp3.exists()) {
            mergedFile = completeMp3
            completeMp3
        } else {
            null
        }
    }

    /**
     * An existing target is never rebuilt. A target left incomplete by a failed append is removed.
     */
    @Synchronized
    private fun merge(target: File) {
        // Locking on this instance keeps concurrent share, shareCheck and shareAudio threads from
        // appending to the same target at once.
        if (!target.exists()) {
            // File ids are deduplicated in first-seen order, so an id with several task rows is
            // appended once.
            val uploaded = mutableListOf<Int>()
            val list = mutableListOf<File>()
            fileDao.getBySessionId(App.app?.userId, session.remoteId).forEach {
                if (!uploaded.contains(it.fileId)) {
                    uploaded.add(it.fileId)
                    list.add(FileCenter.getMp3(App.app!!.userId, session.remoteId, it.fileId))
                }
            }
            // Files are appended in list order; with no task rows nothing is appended, and callers
            // then see the target as missing.
            list.forEach {
                // A file that fails to append is logged, and the incomplete target is removed.
                try {
                    target.appendFile(it, "")
                } catch (e: Exception) {
                    log(e.message ?: "")
                    target.delete()
                    // Returning stops the remaining appends, so no later file is added after the
                    // target is deleted.
                    return
                }
            }
        }
    }
}
