/*
 * Shows a preview of a recorded session excerpt (its title, text and an audio range with a seek
 * bar) and shares it through a social SDK or email. start builds the launching Intent, and
 * onCreate hands that Intent to ShareViewModel.init before anything reads the view model. The
 * views then follow the view model's LiveData for loading state, text, playback position and the
 * current sentence. Each share button goes through shareCheck, which may ask for confirmation
 * before passing the matching share function to viewModel.upload. The shared listener receives SDK
 * results and deletes the screenshot files that createScreenShot writes.
 */
package com.evrovan.teemo.translatepen.business.share

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v7.app.AppCompatActivity
import android.support.v7.app.AppCompatDelegate
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.SeekBar
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.evrovan.passportsdk.IResponseUIListener
import com.evrovan.passportsdk.share.ShareManagerFactory
import com.evrovan.passportsdk.share.entity.AppidObject
import com.evrovan.teemo.k.util.d
import com.evrovan.teemo.k.util.e
import com.evrovan.teemo.k.util.getLoading
import com.evrovan.teemo.k.util.getScreenWidth
import com.evrovan.teemo.k.util.gotTime
import com.evrovan.teemo.k.util.hide
import com.evrovan.teemo.k.util.setStatusBar
import com.evrovan.teemo.k.util.toast
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.bean.Paragraph
import com.evrovan.teemo.translatepen.bean.ShareInfo
import com.evrovan.teemo.translatepen.manager.ShareWay
import com.evrovan.teemo.translatepen.manager.shareImgQQ
import com.evrovan.teemo.translatepen.manager.shareImgWechat
import com.evrovan.teemo.translatepen.manager.shareImgWeibo
import com.evrovan.teemo.translatepen.manager.shareQQ
import com.evrovan.teemo.translatepen.manager.shareWechat
import com.evrovan.teemo.translatepen.manager.shareWeibo
import com.evrovan.teemo.translatepen.room.Sentence
import com.evrovan.teemo.translatepen.room.SessionType
import com.evrovan.teemo.translatepen.util.FileUtil
import com.evrovan.teemo.translatepen.util.NetUtils
import java.io.File
import kotlin.concurrent.thread
import org.json.JSONObject

class ShareActivity : AppCompatActivity() {
    companion object {
        /**
         * Only puts the session id in the Intent; the caller still has to start the returned
         * Intent.
         */
        fun start(context: Context, sessionId: Int): Intent {
            return Intent(context, ShareActivity::class.java).apply {
                putExtra("SESSION_ID", sessionId)
            }
        }

        /**
         * Each SessionType is turned into an Int code before it is put in the Intent. The codes
         * are not contiguous, because no type maps to 4.
         */
        fun start(context: Context, paragraph: Paragraph, start: Int, end: Int, type: SessionType, filepath: String, title: String): Intent {
            return Intent(context, ShareActivity::class.java).apply {
                putExtra("paragraph", paragraph)
                putExtra("start", start)
                putExtra("end", end)
                val iType = when (type) {
                    SessionType.Unknown->0
                    SessionType.Shorthand-> 1
                    SessionType.Chat-> 2
                    SessionType.Simultaneous-> 3
                    SessionType.Import-> 5
                    SessionType.Memo-> 6
                }
                putExtra("type", iType)

                putExtra("file", filepath)
                putExtra("title", title)
            }
        }
    }

    lateinit var viewModel: ShareViewModel
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        setContentView(R.layout.activity_share)
        setStatusBar(Color.WHITE, "light")
        viewModel = ViewModelProviders.of(this).get(ShareViewModel::class.java)
        // Must run before the title, mp3Start and mp3End reads further down, since those values
        // come from the view model once it has the Intent.
        viewModel.init(intent)
        findViewById<TextView>(R.id.header_tv_title).text = "预览"
        findViewById<ImageView>(R.id.iv_header_right).hide()
        findViewById<ImageView>(R.id.iv_header_left).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_title).text = viewModel.sentenceTitle
        // Circle sharing and WeChat sharing use the same shareWechat call. Only the first argument
        // differs: true here, false for cl_wechat.
        findViewById<ConstraintLayout>(R.id.cl_quan).setOnClickListener { shareCheck(ShareWay.QUAN) { shareWechat(true, it) } }
        findViewById<ConstraintLayout>(R.id.cl_qq).setOnClickListener {
            shareCheck(ShareWay.QQ) {
                shareQQ(it)
            }
        }
        findViewById<ConstraintLayout>(R.id.cl_wechat).setOnClickListener { shareCheck(ShareWay.WECHAT){ shareWechat(false, it) } }
        findViewById<ConstraintLayout>(R.id.cl_weibo).setOnClickListener { shareCheck(ShareWay.WEIBO){ shareWeibo(it) } }
        findViewById<ConstraintLayout>(R.id.cl_email).setOnClickListener { shareCheck(ShareWay.EMAIL){ sendMail(it) } }


        val loading = getLoading("...")
        // A null value dismisses the dialog. Any other value becomes the dialog text and shows the
        // dialog.
        viewModel.loading.observe(this, Observer {
            if (it == null) {
                loading.dismiss()
            } else {
                loading.setContent(it)
                loading.show()
            }
        })

        // The same text goes into tv_content and tv_shadow. That way both views hold identical
        // text until a sentence highlight replaces tv_content's text.
        viewModel.content.observe(this, Observer {
            if (it != null) {
                findViewById<TextView>(R.id.tv_content).text = it
                findViewById<TextView>(R.id.tv_shadow).text = it
            }
        })

        findViewById<TextView>(R.id.tv_start).text = viewModel.mp3Start.gotTime()
        findViewById<TextView>(R.id.tv_end).text = viewModel.mp3End.gotTime()
        // The range is scaled by 1000 to match curPosition. With mp3Start 10 and mp3End 25, max is
        // 15000.
        findViewById<SeekBar>(R.id.seekBar).max = (viewModel.mp3End - viewModel.mp3Start) * 1000

        viewModel.curPosition.observe(this, Observer {
            d("curPosition=$it")
            if (it != null) {
                // Positions are shifted so the range begins at 0. A curPosition of 12500 with
                // mp3Start 10 gives progress 2500.
                findViewById<SeekBar>(R.id.seekBar).progress = it - viewModel.mp3Start * 1000
            }
        })

        findViewById<ImageView>(R.id.iv_action).setOnClickListener {
            viewModel.play()
        }

        viewModel.playing.observe(this, Observer {
            if (it != null) {
                if (it) {
                    findViewById<ImageView>(R.id.iv_action).run { setImageResource(R.drawable.selector_shorthand_record_pause) }
                } else {
                    findViewById<ImageView>(R.id.iv_action).run { setImageResource(R.drawable.selector_shorthand_record_play) }
                }
            }
        })

        viewModel.curSentence.observe(this, Observer {
            // With no current sentence, the unhighlighted content is restored. Otherwise the
            // matching sentence is coloured.
            if (it == null) {
                findViewById<TextView>(R.id.tv_content).text = viewModel.content.value
            } else {
                setHighlight(it)
            }
        })
    }

    /**
     * Builds a plain-text send Intent that uses the share title as the subject and the content as
     * the body. It then lets the user pick an email app from a chooser.
     */
    fun sendMail(info: ShareInfo) {
        val emailIntent = Intent(Intent.ACTION_SEND)
        emailIntent.type = "text/plain"
        emailIntent.putExtra(Intent.EXTRA_EMAIL, "")
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, info.title)
        emailIntent.putExtra(Intent.EXTRA_TEXT, info.content)
        startActivity(Intent.createChooser(emailIntent, "Choose Email Client"))
    }

    /**
     * Does nothing when the view model has no current file. Off Wi-Fi, a file over 1024*1024 bytes
     * needs confirmation first, and cancelling skips the upload. For example, a 3 MB file on
     * mobile data shows the dialog, while on Wi-Fi any size uploads straight away.
     */
    fun shareCheck(way: ShareWay, success: (ShareInfo)->Unit) {
        val file = viewModel.curFile ?: return
        val mp3Size = FileUtil.transformToMB(file.length())
        d("mp3 file size = $mp3Size")
        if (!NetUtils.isWifi() && file.length() > 1024 * 1024) {
            MaterialDialog.Builder(this)
                    .title("提示")
                    .content("此次分享将消耗${mp3Size}，是否确定分享？")
                    .positiveText("确定分享")
                    .negativeText(getString(R.string.cancel))
                    .onPositive{ _, _ ->
                        viewModel.upload(way, success)
                    }
                    .show()
        } else {
            viewModel.upload(way, success)
        }
    }

    /**
     * The highlight offsets are found by adding up the lengths of the sentences before the
     * matching id. With sentence lengths 5, 8 and 4, the second sentence gives start 5 and end 13.
     * The offsets only line up when the content text is those sentences joined in order.
     */
    private fun setHighlight(sentence: Sentence) {
        var start = 0
        var end = 0
        for (i in viewModel.paragraph.sentences) {
            if (i.id == sentence.id) {
                end = start + i.content.length
                break
            } else {
                start += i.content.length
            }
        }
        val textView = findViewById<TextView>(R.id.tv_content)
        val spannable = SpannableStringBuilder(viewModel.content.value)
        val color = Color.parseColor("#FF8932")
        // The exclusive span flags keep text inserted at either edge from taking the highlight
        // colour.
        spannable.setSpan(ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        textView.text = spannable
    }

    /**
     * Used by both shareQQ and shareImgQQ.
     */
    private val qq = AppidObject().apply { this.appid = "YOUR_QQ_APP_ID" }

    private val wechat = AppidObject().apply { this.appid = "YOUR_WECHAT_APP_ID" }

    /**
     * The Weibo app id object also carries the OAuth redirect URL and scope that the SDK receives.
     */
    private val weibo = AppidObject().apply {
        appid = "YOUR_WEIBO_APP_ID"
        redirectUrl = "https://api.weibo.com/oauth2/default.html"
        scope = "all"
    }


    /**
     * Created lazily on the first share call, from the application context rather than the
     * activity.
     */
    private val shareFactory by lazy { ShareManagerFactory.getInstance(this.applicationContext) }

    fun shareQQ(info: ShareInfo) = shareFactory.shareQQ(qq, this, info, listener)

    /**
     * Decodes the app icon again on every call and passes it to the SDK with the share info.
     */
    fun shareWeibo(info: ShareInfo) = shareFactory.shareWeibo(weibo, this, info, BitmapFactory.decodeResource(resources, R.drawable.icon), listener)

    /**
     * The session title is passed along with the share info. quan selects between the two WeChat
     * share targets.
     */
    fun shareWechat(quan: Boolean, info: ShareInfo) = shareFactory.shareWechat(wechat, info, viewModel.sentenceTitle, quan, listener)

    fun shareImgQQ(path: String) = shareFactory.shareImgQQ(qq, this, path, listener)

    fun shareImgWeibo(path: String) = shareFactory.shareImgWeibo(weibo, this, path, listener)

    fun shareImgWechat(quan: Boolean, path: String, thumbnail: ByteArray) = shareFactory.shareImgWechat(wechat, path, quan, thumbnail, listener)


    /**
     * Forwards every activity result to the SDK so that it can report the outcome through
     * listener.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        ShareManagerFactory.onActivityResultData(requestCode, resultCode, data, listener)
    }

    /**
     * Both outcomes delete screenshot files, so a failed share does not leave images behind.
     */
    val listener = object : IResponseUIListener {
        override fun onSuccess(response: JSONObject?) {
            d("onSuccess == $response")
            delScreenShot()
        }

        override fun onFail(errorCode: Int, errorMsg: String?) {
            e("onFail == $errorCode , $errorMsg")
            // The toast is posted through runOnUiThread, so it runs on the main thread whatever
            // thread calls onFail.
            runOnUiThread { toast("分享失败") }
            delScreenShot()
        }
    }

    /**
     * The bitmap is as wide as the screen and as tall as the sum of the ScrollView children's
     * heights. Because of that, content scrolled out of view is captured too.
     */
    fun createBitmap(scrollView: ScrollView): Bitmap {
        //获取整个ScrollView高度--即包括底部子View的总高度
        var h = 0
        val childCount = scrollView.childCount
        for (i in 0 until childCount) {
            val childAt = scrollView.getChildAt(i)
            val temp = childAt.height
            h += temp
        }

        //生成相应大小的图像
        val bitmap = Bitmap.createBitmap(getScreenWidth(), h, Bitmap.Config.ARGB_4444)
        // The background colour is filled before the view draws, so any transparent areas come out
        // in that colour instead of being empty.
        val canvas = Canvas(bitmap)
        //填充背景色
        canvas.drawColor(Color.parseColor("#f2f7fa"))
        scrollView.draw(canvas)
        return bitmap
    }

    //生成某个View的截图：
    fun createScreenShot(callback: (path: String) -> Unit) {
        // The bitmap is drawn on the main thread because it draws views. The PNG is written on a
        // worker thread.
        runOnUiThread {
        val bitmap = createBitmap(findViewById(R.id.scroll_view))
        thread {
            // The "screensaver_" prefix is the one delScreenShot matches, and the timestamp keeps
            // the file names apart.
            val filePath = File(FileUtil.getAppPath(), "screensaver_${System.currentTimeMillis()}.png")
            filePath.outputStream().use { outputStream ->
                bitmap
                        .compress(Bitmap.CompressFormat.PNG, 100, outputStream)
            }
            // callback runs on the worker thread, not the main thread.
            callback(filePath.absolutePath)
        }
        }
    }


    /**
     * Deletes every file with the screenshot prefix in the app folder, not only the newest one.
     * The work happens on a background thread.
     */
    fun delScreenShot() {
        d("delete screenshot")
        thread {
            FileUtil.getAppPath().listFiles().forEach {
                if (it.name.startsWith("screensaver_")) {
                    it.delete()
                }
            }
        }
    }


}
