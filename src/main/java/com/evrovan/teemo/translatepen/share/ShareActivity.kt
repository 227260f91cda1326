/*
 * Shows a preview of one slice of a recorded paragraph, with audio playback, and shares it to
 * several targets. createIntent packs the paragraph, time range, session type code, file path,
 * title and speaker into extras. onCreate passes the intent to ShareViewModel, then binds its
 * LiveData: the content text, the playback position mapped onto the seek bar, the play/pause icon,
 * and the current sentence, which is highlighted. Each share button goes through dispatchShare,
 * which passes a per-target ShareContent handler and messageCallback to the view model; App share
 * results reach shareListener, and both success and failure delete screenshot files on a
 * background thread.
 */
package com.evrovan.teemo.translatepen.share

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v7.app.AppCompatDelegate
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView

import com.afollestad.materialdialogs.MaterialDialog
import com.evrovan.teemo.log.util.*
import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.bean.Paragraph
import com.evrovan.teemo.translatepen.bean.ShareContent
import com.evrovan.teemo.translatepen.business.BaseActivity
import com.evrovan.teemo.translatepen.room.Sentence
import com.evrovan.teemo.translatepen.room.SessionType
import com.evrovan.teemo.translatepen.util.FileUtils2
import com.evrovan.teemo.translatepen.util.ThreadUtil
import com.evrovan.teemo.translatepen.util.ToastUtil

import java.io.Serializable

import org.json.JSONObject

class ShareActivity : BaseActivity() {
    companion object {
        fun createIntent(context: Context, recordId: String, paragraph: Paragraph, start: Int, end: Int, type: SessionType, filepath: String, title: String, currentSpeaker: Int): Intent {
            val intent = Intent(context, ShareActivity::class.java).apply {
                // The cast picks the Serializable overload of putExtra, so Paragraph must
                // implement Serializable or this throws ClassCastException.
                putExtra("paragraph", paragraph as Serializable)
                putExtra("start", start)
                putExtra("end", end)
                // Used as an expression, so the when must cover every SessionType; a new constant
                // won't compile until it is given a code here.
                val typeCode = when (type) {
                    SessionType.Unknown -> 0
                    SessionType.Shorthand -> 1
                    SessionType.Chat -> 2
                    SessionType.Simultaneous -> 3
                    SessionType.Memo -> 4
                    SessionType.Import -> 5
                }
                putExtra("recordId", recordId)
                putExtra("type", typeCode)
                putExtra("file", filepath)
                putExtra("title", title)
                putExtra("currentSpeaker", currentSpeaker)
            }
            return intent
        }
    }

    lateinit var viewModel: ShareViewModel

    /**
     * Posted to the UI thread so the toast can be shown whichever thread the view model invokes it
     * from.
     */
    private val messageCallback: (String) -> Unit = { msg ->
        runOnUiThread {
            ToastUtil.show(this, msg)
            logError(this, msg)
        }
    }

    /**
     * Screenshots are cleared on both outcomes, so a failed share leaves no leftover files.
     */
    private val shareListener = object : App.ShareListener {
        override fun onSuccess(obj: JSONObject?) {
            logDebug(this, "onSuccess == $obj")
            clearScreenshots()
        }

        override fun onFailure(code: Int?, message: String?) {
            logError(this, "onFail == $code, $message")
            clearScreenshots()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        setContentView(R.layout.activity_share)
        setStatusBar(this, Color.WHITE, "light")

        viewModel = ViewModelProviders.of(this).get(ShareViewModel::class.java)
        // Must run before title, startSecond, endSecond and paragraph are read below, since they
        // come from the intent.
        viewModel.loadIntent(intent)

        findViewById<TextView>(R.id.header_tv_title).text = getString(R.string.preview)
        hide(findViewById(R.id.iv_header_right))
        findViewById<ImageView>(R.id.iv_header_left).setOnClickListener {
            // close
            finish()
        }
        findViewById<TextView>(R.id.tv_title).text = viewModel.title

        findViewById<ConstraintLayout>(R.id.cl_quan).setOnClickListener { dispatchShare(ShareUtil.ShareWay.QUAN) { shareWithText(true, it) } }
        findViewById<ConstraintLayout>(R.id.cl_qq).setOnClickListener { dispatchShare(ShareUtil.ShareWay.QQ) { shareWithQq(it) } }
        findViewById<ConstraintLayout>(R.id.cl_wechat).setOnClickListener { dispatchShare(ShareUtil.ShareWay.WECHAT) { shareWithText(false, it) } }
        findViewById<ConstraintLayout>(R.id.cl_weibo).setOnClickListener { dispatchShare(ShareUtil.ShareWay.WEIBO) { shareWithImage(it) } }
        findViewById<ConstraintLayout>(R.id.cl_email).setOnClickListener { dispatchShare(ShareUtil.ShareWay.EMAIL) { shareViaSdk(it) } }

        // The observer shows the loading dialog for each non-null status string and dismisses it
        // on null.
        viewModel.shareResult.observe(this, ProgressDialogObserver(getLoadingDialog(this,"...")))
        viewModel.contentText.observe(this, Observer {
            it?.run {
                findViewById<TextView>(R.id.tv_content).text = this
                findViewById<TextView>(R.id.tv_shadow).text = this
            }
        })

        findViewById<TextView>(R.id.tv_start).text = formatTimeMmSs(viewModel.startSecond)
        findViewById<TextView>(R.id.tv_end).text = formatTimeMmSs(viewModel.endSecond)
        // The range is in milliseconds: start 12 s and end 20 s give a max of 8000.
        findViewById<SeekBar>(R.id.seekBar).max = (viewModel.endSecond - viewModel.startSecond) * 1000

        viewModel.currentPositionData.observe(this, Observer {
            logDebug(this, "curPosition=$it")
            it?.apply {
                // The position is in milliseconds and offset by the slice start, e.g. position
                // 15500 with start 12 s gives progress 3500.
                val progress = this - viewModel.startSecond * 1000
                findViewById<SeekBar>(R.id.seekBar).progress = progress
            }
        })

        findViewById<ImageView>(R.id.iv_action).setOnClickListener {
            viewModel.togglePlay()
        }

        viewModel.playing.observe(this, Observer {
            it?.apply {
                if (this) {
                    findViewById<ImageView>(R.id.iv_action).setImageResource(R.drawable.selector_shorthand_record_pause)
                } else {
                    findViewById<ImageView>(R.id.iv_action).setImageResource(R.drawable.selector_shorthand_record_play)
                }
            }
        })

        // A null sentence restores the unhighlighted text; any other sentence is coloured in
        // place.
        viewModel.currentSentence.observe(this, Observer { st ->
            if (st == null) {
                findViewById<TextView>(R.id.tv_content).text = viewModel.contentText.value
            } else {
                highlightSentence(st)
            }
        })
    }

    /**
     * Stops playback when the screen leaves the foreground so audio does not keep running behind
     * another app.
     */
    override fun onPause() {
        super.onPause()
        viewModel.pausePlay()
    }

    /**
     * Builds a plain-text send intent from the content's title and text and lets the user pick the
     * handling app from a chooser.
     */
    private fun shareViaSdk(content: ShareContent) {
        val emailIntent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_EMAIL, "")
            putExtra(Intent.EXTRA_SUBJECT, content.title)
            putExtra(Intent.EXTRA_TEXT, content.text)
        }
        startActivity(Intent.createChooser(emailIntent, "Choose Email Client"))
    }

    private fun dispatchShare(way: ShareUtil.ShareWay, callback: (ShareContent) -> Unit) {
        viewModel.shareWithCallbacks(way, callback, messageCallback)
    }

    // Colours the text range of the given sentence within the paragraph content
    private fun highlightSentence(st: Sentence) {
        // Offsets come from summing the lengths of the sentences before the match, which lines up
        // only while contentText is those sentence contents joined with nothing between them. With
        // lengths 5, 8 and 6, the third sentence spans 13 to 19.
        var start = 0
        var end = 0
        for (sentence in viewModel.paragraph.sentences) {
            if (sentence.id == st.id) {
                end = start + sentence.content.length
                break
            } else {
                start += sentence.content.length
            }
        }
        findViewById<TextView>(R.id.tv_content).let {
            // Rebuilt from the plain contentText each time, so the previous sentence's colour is
            // dropped rather than piling up.
            val spannable = SpannableStringBuilder(viewModel.contentText.value)
            spannable.setSpan(
                    ForegroundColorSpan(Color.parseColor("#FF8932")),
                    start, end,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            it.text = spannable
        }
    }

    private fun shareWithQq(content: ShareContent) {
        App.getInstance()!!.shareQQ2(this, content, shareListener)
    }

    private fun shareWithImage(content: ShareContent) {
        val bitmap = BitmapFactory.decodeResource(resources, R.drawable.icon)
        App.getInstance()!!.shareWeibo2(this, content, bitmap, shareListener)
    }

    private fun shareWithText(toQuan: Boolean, content: ShareContent) {
        App.getInstance()!!.shareWechat2(this, content, viewModel.title, toQuan, shareListener)
    }

    /**
     * Forwards results to App so that a share SDK that returns through an activity result still
     * reports to shareListener.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        App.getInstance()!!.onShareActivityResult(requestCode, resultCode, data, shareListener)
    }

    /**
     * Deletion runs off the main thread because it lists and removes files.
     */
    fun clearScreenshots() {
        logDebug(this, "delete screenshot")
        ThreadUtil.runInBackground(ScreenshotCleaner)
    }

    /**
     * Declared as a () -> Unit object so it can be handed straight to ThreadUtil.runInBackground
     * as a task.
     */
    object ScreenshotCleaner : () -> Unit{
        override fun invoke() {
            deleteScreenshots()
        }

        private fun deleteScreenshots(){
            // Only files in the root whose names start with "screensaver_" are removed; other
            // files are left alone.
            FileUtils2.getFileRoot().listFiles().forEach {
                if(it.name.startsWith("screensaver_")){
                    it.delete()
                }
            }
        }
    }

    /**
     * Keeps a single dialog for the activity's lifetime; each status string replaces the dialog's
     * text and re-shows it.
     */
    class ProgressDialogObserver(private val dialog: MaterialDialog): Observer<String> {
        override fun onChanged(t: String?) {
            updateProgress(t)
        }

        private fun updateProgress(t: String?){
            if (t == null) {
                dialog.dismiss()
            } else {
                dialog.setContent(t)
                dialog.show()
            }
        }
    }
}
