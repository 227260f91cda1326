/*
 * Runs a live shorthand recording screen. It observes a NewShorthandViewModel's LiveData streams
 * and drives a waveform, a timer header, a Lottie play/pause button and a subtitle RecyclerView
 * from them. Recognized sentences are grouped into paragraphs in two ways: in bulk by patch when a
 * session loads, and one at a time when recognizeResult emits. Both write into the shared
 * paragraphs list, which SubtitleAdapter renders below a header row, with live partial text
 * appended to the last row. Stop, error and disconnect all lead to checkSession, which decides on
 * a worker thread whether to close, ask for a title or show a disconnection notice.
 */
package com.evrovan.teemo.translatepen.business.shorthand.view

import android.Manifest
import android.animation.Animator
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v7.app.AppCompatActivity
import android.support.v7.app.AppCompatDelegate
import android.support.v7.widget.RecyclerView
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

import com.afollestad.materialdialogs.MaterialDialog
import com.airbnb.lottie.LottieAnimationView
import com.evrovan.teemo.log.util.WrapLinearLayoutManager
import com.evrovan.teemo.k.util.d
import com.evrovan.teemo.k.util.dip2px
import com.evrovan.teemo.k.util.e
import com.evrovan.teemo.k.util.getLoading
import com.evrovan.teemo.k.util.getScreenWidth
import com.evrovan.teemo.k.util.setStatusBar
import com.evrovan.teemo.k.util.toast
import com.evrovan.teemo.k.util.w
import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.Op
import com.evrovan.teemo.translatepen.Page
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.Tag
import com.evrovan.teemo.translatepen.analytics.APIManager
import com.evrovan.teemo.translatepen.bean.Paragraph
import com.evrovan.teemo.translatepen.manager.WaveListener
import com.evrovan.teemo.translatepen.room.Sentence
import com.tbruyelle.rxpermissions2.RxPermissions

import kotlinx.android.synthetic.main.activity_shorthand.*
import kotlinx.android.synthetic.main.dialog_modify.view.*
import kotlinx.android.synthetic.main.item_layout_paragraph.view.*
import kotlinx.android.synthetic.main.item_shorthand_detail_top.view.*

import java.text.SimpleDateFormat
import java.util.Date
import java.util.LinkedList
import java.util.Random

import kotlin.concurrent.thread

/**
 * All observers and click handlers read the lateinit viewModel, loading and adapter, so onCreate
 * must assign them before any of these callbacks can fire.
 */
class NewShorthandActivity: AppCompatActivity() {
    /**
     * Holds at most one dialog, either title entry or disconnection notice; each new dialog
     * dismisses the previous one first, and onDestroy dismisses whatever is left.
     */
    var mDialog: MaterialDialog? = null

    companion object {
        /**
         * Carries no extras, so onCreate falls back to session 0 and duration 0 through the
         * getIntExtra defaults.
         */
        fun start(context: Context): Intent = Intent(context, NewShorthandActivity::class.java)

        /**
         * duration is in seconds; onCreate multiplies it by 1000 before formatting it into the
         * header.
         */
        fun start(context: Context, session: Int, duration: Int): Intent {
            val intent = Intent(context, NewShorthandActivity::class.java)
            intent.putExtra("SESSION",session)
            intent.putExtra("duration",duration)
            return intent
        }
    }

    lateinit var loading: MaterialDialog
    /**
     * The adapter gets this same list by reference through setData, so changes made here only
     * appear after a notify call.
     */
    val paragraphs = ArrayList<Paragraph>()

    lateinit var viewModel: NewShorthandViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        d("onCreate")
        super.onCreate(savedInstanceState)
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        setContentView(R.layout.activity_shorthand)
        this.setStatusBar(0)
        requestPermission()

        viewModel = ViewModelProviders.of(this@NewShorthandActivity).get(NewShorthandViewModel::class.java)

        val screenWidth = getScreenWidth()
        val dp1 = dip2px(1f)
        val count = (screenWidth / dp1)
        loading = getLoading("加载中...")
        loading.setCancelable(false)

        tv_finish.setOnClickListener {
            APIManager.getInstance().sendPing(Page.tr_shorthand.name, Tag.click_finish_record_button.name, Op.click.name)
            stopSession()
        }

        // Picks the static icon shown after each button animation ends. It flips on every
        // onAnimationEnd, independently of viewModel.state, and starts true so the first
        // pause2play animation settles on the recording icon.
        var isPaused = true
        bt_action.setOnClickListener {
            // Clicks during an animation are ignored, which keeps the icon toggle in step with the
            // animation actually played.
            if (!bt_action.isAnimating) {
                APIManager.getInstance().sendPing(Page.tr_shorthand.name, Tag.click_pause_record_button.name, Op.click.name)
                // Only the recording and paused states react; in any other state the click does
                // nothing beyond the ping.
                val value = viewModel.state.value
                if (value == NewShorthandViewModel.STATE_RECORDING) {
                    viewModel.pause()
                    setAnim("play2pause.json")
                } else if (value == NewShorthandViewModel.STATE_PAUSE) {
                    viewModel.start()
                    setAnim("pause2play.json")
                }
            }
        }
        bt_action.setAnimation("pause2play.json")
        currentAnim = "pause2play.json"
        bt_action.speed = 2f
        bt_action.addAnimatorListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(p0: Animator?) { }

            override fun onAnimationEnd(p0: Animator?) {
                // Resetting progress to 0 and swapping in a static drawable leaves the button in a
                // still state until setAnim loads the next animation.
                bt_action.clearAnimation()
                bt_action.progress = 0f
                if (isPaused) {
                    isPaused = false
                    bt_action.setImageResource(R.drawable.ic_record_state_recording)
                } else {
                    isPaused = true
                    bt_action.setImageResource(R.drawable.ic_record_state_pause_or_stop)
                }
            }

            override fun onAnimationCancel(p0: Animator?) { }

            override fun onAnimationStart(p0: Animator?) { }

        })
        bt_action.playAnimation()

        iv_header_left.setImageResource(R.drawable.selector_arrow_left_dark)
        iv_header_left.setOnClickListener {
            onBackPressed()
        }
        layout_stick.setActivity(this)
        header2.setBackgroundColor(resources.getColor(R.color.dark_title))

        header_tv_title.text = "00:00"

        rv_subtitle.layoutManager = WrapLinearLayoutManager(this@NewShorthandActivity)
        adapter = SubtitleAdapter(layoutInflater)
        rv_subtitle.adapter = adapter

        // Both extras default to 0 when absent, for example after the no-argument start.
        val sessionId = intent.getIntExtra("SESSION", 0)
        val duration = intent.getIntExtra("duration", 0)
        w("sessionId:$sessionId duration:$duration")
        // Example: a duration of 75 becomes 75000 ms, which gotTime formats as 01:15.00.
        header_tv_title.text = gotTime(duration * 1000L)
        // The sentence callback switches to the UI thread before touching paragraphs and the
        // adapter; unlike the init observer further down, it appends without clearing.
        viewModel.init(sessionId, object : WaveListener {
            override fun onWave(ampList: LinkedList<Int>, sec: Int) {
                audio_wave.setDataList(ampList)
                audio_wave.second = sec
            }
        }, { sessions ->
            runOnUiThread{
                paragraphs.addAll(patch(sessions))
                paragraphs.forEach {
                    d("@@@@ init ${it.content}")
                }
                adapter.setData(paragraphs)
                adapter.notifyDataSetChanged()

                // Scrolls toward the end so the newest paragraph is visible.
                rv_subtitle.smoothScrollToPosition(adapter.itemCount)
            }
        })

        // Time of the most recent show, used to keep the dialog up for a minimum duration.
        var loadingShowStart = 0L
        val handler = Handler(Looper.getMainLooper())

        // keep the loading dialog visible for at least 500 ms
        viewModel.loading.observe(this@NewShorthandActivity, android.arch.lifecycle.Observer {
            if (it != null) {
                // A new message cancels any pending delayed dismiss, so the old dismiss cannot
                // hide the dialog that is about to be shown.
                handler.removeCallbacksAndMessages(null)
                loading.setContent(it)
                loading.show()
                loadingShowStart = System.currentTimeMillis()
            } else {
                // Example: null arriving 200 ms after show posts the dismiss 300 ms later, while
                // null after 600 ms dismisses at once.
                val cost = System.currentTimeMillis() - loadingShowStart
                if (cost > 500) {
                    loading.dismiss()
                } else {
                    handler.postDelayed({ loading.dismiss() }, 500 - cost)
                }
            }
        })

        viewModel.state.observe(this@NewShorthandActivity, android.arch.lifecycle.Observer {
            d("viewModel.state = $it")
            when(it) {
                // STOP and ERROR both end in checkSession; STOP also closes the dialog that
                // stopSession opened.
                NewShorthandViewModel.STATE_STOP -> {
                    loading.dismiss()
                    checkSession()
                }
                NewShorthandViewModel.STATE_ERROR -> {
                    toast("速记录音出错了，请重试！")
                    checkSession()
                }
                // Animations are only started when none is running, and setAnim also skips the one
                // already current, so a state echo of a click does not replay it.
                NewShorthandViewModel.STATE_PAUSE -> {
                    audio_wave.saveWave()
                    if (!bt_action.isAnimating) {
                        setAnim("play2pause.json")
                    }
                }
                NewShorthandViewModel.STATE_RECORDING -> {
                    if (!bt_action.isAnimating) {
                        setAnim("pause2play.json")
                    }
                }
            }
        })

        // The partial text is not stored in paragraphs; the adapter only draws it after the last
        // paragraph's text.
        viewModel.partialResult.observe(this@NewShorthandActivity, android.arch.lifecycle.Observer {
            adapter.addPartialResult(it)
            rv_subtitle.smoothScrollToPosition(adapter.itemCount)
        })



        viewModel.recognizeResult.observe(this@NewShorthandActivity, android.arch.lifecycle.Observer {
            if (it != null) {
                d("recognizeResult = $it")
                val curSentence = it
                var hasSentence = false
                paragraphs.forEach {
                    // A sentence whose id is already in any paragraph is ignored, so repeated
                    // emissions never duplicate text; return@forEach only ends the current
                    // iteration, and the flag stays true.
                    if (it.sentences.any { it.id == curSentence.id }) {
                        hasSentence = true
                        return@forEach
                    }
                }
                if (!hasSentence) {
                    val lastPost = paragraphs.size
                    var lastParagraph = paragraphs.lastOrNull()
                    var lastFileId = 0
                    if (lastParagraph == null) {
                        lastParagraph = Paragraph(-100,-100)
                    } else {
                        // The file id is taken from the paragraph's first sentence, or 0 when it
                        // has none.
                        lastFileId = lastParagraph.sentences.firstOrNull()?.fileId ?: 0
                    }
                    // Merges when the sentence starts within 3 of the paragraph's endAt, shares
                    // its fileId and the paragraph holds at most 100 characters. For example, a
                    // paragraph ending at 40 absorbs a same-file sentence starting at 42. With no
                    // paragraphs, the placeholder's endAt of -100 forces a new paragraph unless
                    // startAt is -97 or less.
                    if (it.startAt - lastParagraph.endAt <= 3 && it.fileId == lastFileId && lastParagraph.size <= 100) {
                        lastParagraph.sentences.add(it)
                        lastParagraph.content += it.content
                        lastParagraph.size = lastParagraph.content.length
                        lastParagraph.endAt = it.endAt
                    } else {
                        // Unlike patch, this path does not add the new sentence's length before
                        // checking the 100 limit.
                        val para = Paragraph(it.startAt, it.endAt)
                        para.sentences.add(it)
                        para.content += it.content
                        para.size = para.content.length
                        paragraphs.add(para)
                    }
                    adapter.setData(paragraphs)
                    // A merge changes the last row, a new paragraph adds a row and moves the
                    // partial text, and a placeholder row may be replaced, so all rows refresh.
                    adapter.notifyDataSetChanged()
                    rv_subtitle.smoothScrollToPosition(adapter.itemCount)
                }
            }
        })

        // The value is treated as milliseconds; 0 is skipped so the header keeps its last shown
        // time.
        viewModel.cDuration.observe(this@NewShorthandActivity, android.arch.lifecycle.Observer {
            if (it != null && it != 0L) {
                header_tv_title.text = gotTime(it)
            }
        })

        viewModel.battery.observe(this@NewShorthandActivity, android.arch.lifecycle.Observer {
            if (it != null) {
                layout_stick.showBattery(it)
            }
        })

        viewModel.btConnected.observe(this@NewShorthandActivity, android.arch.lifecycle.Observer{
            if (it != null) {
                d("btConnected = $it")
                // Losing the connection takes the same exit path as a stop, and checkSession then
                // shows the disconnection notice if the pen is not connected.
                if (!it) {
                    checkSession()
                }
            }
        })

        // Reloads the session with the emitted value and replaces the list wholesale (clear, then
        // addAll), so reloaded sentences never stack on the earlier ones.
        viewModel.init.observe(this@NewShorthandActivity, android.arch.lifecycle.Observer {
            if (it != null) {
                viewModel.init(it, { sessions ->
                    runOnUiThread{
                        paragraphs.clear()
                        paragraphs.addAll(patch(sessions))
                        paragraphs.forEach {
                            d("@@@@ init ${it.content}")
                        }
                        adapter.setData(paragraphs)
                        adapter.notifyDataSetChanged()

                        rv_subtitle.smoothScrollToPosition(adapter.itemCount)
                    }
                })
            }
        })

    }

    override fun onResume() {
        super.onResume()
        layout_stick.showOrHideStickNewVersion()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        d("onNewIntent")
    }

    /**
     * Shows the waiting dialog and stops after 500 ms. With no current session it finishes right
     * away; otherwise the STOP state observer dismisses the dialog and calls checkSession.
     */
    private fun stopSession() {
            d("stopSession")
            loading.setContent("正在等待笔端停止录音...")
            loading.show()
            tv_finish.postDelayed({
                d("currentSession=${viewModel.getCurrentSession()}")
                viewModel.stop()
                setAnim("play2pause.json")
                if (viewModel.getCurrentSession() == null) {
                    e("currentSession = null")
                    finish()
                }
            }, 500)

    }

    lateinit var currentAnim: String
    /**
     * Restarts the animation only when the name differs from currentAnim, so the same transition
     * is never replayed twice in a row.
     */
    private fun setAnim(anim: String) {
        if (currentAnim != anim) {
            currentAnim = anim
            bt_action.setAnimation(anim)
            bt_action.playAnimation()
        }
    }

    override fun onBackPressed() {
        // Only a paused recording asks for confirmation; every other state leaves directly through
        // the default back handling.
        if (viewModel.state.value != NewShorthandViewModel.STATE_PAUSE) {
            super.onBackPressed()
        } else {
            val dialog = MaterialDialog.Builder(this@NewShorthandActivity)
                    .title("提示")
                    .content("是否要结束当前录音？")
                    .positiveText("结束")
                    .negativeText("取消")
                    .onPositive { dialog, which ->
                        stopSession()
                    }
                    .onNegative { dialog, which ->
                        dialog.dismiss()
                    }
                    .build()
            dialog.show()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        loading.dismiss()
        if (mDialog != null) {
            mDialog?.dismiss()
        }
    }

    /**
     * Prefills the current title with the cursor at its end and opens the keyboard after 500 ms.
     * The dialog cannot be cancelled, and confirming saves a non-empty title before finishing
     * either way, so an empty field keeps the old title.
     */
    fun editTitle() {
        val view = LayoutInflater.from(this@NewShorthandActivity).inflate(R.layout.dialog_modify, null)
        val edit = view.editText
        edit.setText(viewModel.getCurrentSession()?.title)
        edit.setSelection(viewModel.getCurrentSession()?.title?.length ?: 0)
        mDialog?.dismiss()
        showSoftKeyboard(edit, 500)

        mDialog = MaterialDialog.Builder(this@NewShorthandActivity)
                .title("请输入文件名")
                .customView(view, true)
                .positiveText("确定")
                .onPositive{ dialog, which ->
                    if (view.editText.text.toString().length != 0) {
                        viewModel.saveTitle(view.editText.text.toString())
                    }
                    finish()
                }
                .cancelable(false)
                .build()
        mDialog?.show()
    }

    private fun checkSession() {
        d("checkSession")
        // sessionEmpty and getConnect are called on a background thread, and every UI step is
        // posted back with runOnUiThread. An empty session finishes, a connected pen gets the
        // title dialog, and otherwise a disconnection notice is shown whose button finishes.
        thread {
            if (viewModel.sessionEmpty()) {
                runOnUiThread {
                    finish()
                }
            } else if (viewModel.getConnect()) {
                runOnUiThread {
                    editTitle()
                }
            } else {
                runOnUiThread {
                    mDialog?.dismiss()
                    mDialog = MaterialDialog.Builder(this@NewShorthandActivity)
                            .title("蓝牙连接中断了，录音同步已暂停，恢复连接后会继续同步。翻译笔的录音正常工作中，不受影响。")
                            .positiveText("知道了")
                            .onPositive{ dialog, which ->
                                finish()
                            }
                            .build()
                    mDialog?.show()
                }

            }
        }
    }

    private fun showSoftKeyboard(edit: EditText, delay: Long) {
        // Runs after delay ms on edit's message queue, using the input method service obtained
        // from App.app.
        edit.postDelayed({
            val inputManager =
                    App.app?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputManager.showSoftInput(edit, 0)
        }, delay)
    }

    private fun randomInt(min: Int, max: Int) : Int {
        val rand = Random()
        return rand.nextInt(max - min + 1) + min
    }

    //合并碎句子
    internal fun patch(result: List<Sentence>): ArrayList<Paragraph> {

        // Groups sentences in the given order. A sentence joins the current paragraph when its
        // startAt is within 3 of the paragraph's endAt, it has the fileId of the sentence that
        // opened the paragraph, and the combined length stays at most 100 characters. Example:
        // A(0–5, "abc", file 1), B(7–10, "de", file 1) and C(20–25) give two paragraphs, AB and C.
        val realParagraphs = ArrayList<Paragraph>()
        var lastParagraph: Paragraph = Paragraph(-100,-100)
        var lastFileId = 0
        result.forEach { sentence ->
            if (sentence.startAt - lastParagraph.endAt <= 3 && sentence.fileId == lastFileId && sentence.content.length + lastParagraph.size <= 100) {
                lastParagraph.sentences.add(sentence)
                lastParagraph.content += sentence.content
                lastParagraph.size = lastParagraph.content.length
                lastParagraph.endAt = sentence.endAt
            } else {
                // Each new paragraph resets the file id that later sentences must match.
                lastFileId = sentence.fileId
                lastParagraph = Paragraph(sentence.startAt, sentence.endAt)
                lastParagraph.sentences.add(sentence)
                lastParagraph.content += sentence.content
                lastParagraph.size = lastParagraph.content.length
                realParagraphs.add(lastParagraph)
            }
        }
        // The else branch has already added each real paragraph, and with empty input the
        // placeholder's negative startAt keeps it out, so an empty list comes back.
        if (lastParagraph.startAt >= 0 && !realParagraphs.contains(lastParagraph)) {
            realParagraphs.add(lastParagraph)
        }
        return realParagraphs
    }

    /**
     * Produces mm:ss.cc with centiseconds under an hour, and hh:mm:ss without the fraction from an
     * hour on. Example: 3723450 ms gives centiseconds 45, seconds 3723 and hour 1, so the result
     * is 01:02:03.
     */
    private fun gotTime(time: Long): String {
        val gotMilli = (time % 1000 / 10)
        val gotSecond = time / 1000
        // A negative remainder, from a negative time, shows as 00.
        val milli = if (gotMilli < 0) {
            "00"
        } else if (gotMilli < 10) {
            "0$gotMilli"
        } else {
            "$gotMilli"
        }
        val second = gotSecond % 60
        val gotMinute = gotSecond / 60
        val minute = gotMinute % 60
        val hour = gotMinute / 60
        val s = if (second < 10) {
            "0$second"
        } else {
            "$second"
        }
        val m = if (minute < 10) {
            "0$minute"
        } else {
            "$minute"
        }
        val h = if (hour < 10) {
            "0$hour"
        } else {
            "$hour"
        }
        return if (hour == 0L) {
            "$m:$s.$milli"
        } else {
            "$h:$m:$s"
        }
    }

    lateinit var adapter: SubtitleAdapter
    /**
     * The result is only logged, so a denial does not block recording.
     */
    private fun requestPermission() {
        val rxPermissions = RxPermissions(this)
        rxPermissions.request(
                Manifest.permission.ACCESS_FINE_LOCATION
                ,Manifest.permission.WRITE_EXTERNAL_STORAGE
                ,Manifest.permission.READ_EXTERNAL_STORAGE)
                .subscribe { accept ->
                    d("request result = $accept")
                    if (!accept) {
                        d("ble转传功能需要定位权限,否则可能扫描不到设备")
                    }
                }
    }

    /**
     * Position 0 is the header row, and position p ≥ 1 shows items[p-1], so the count is always
     * items.size + 1.
     */
    class SubtitleAdapter constructor(private val inflater: LayoutInflater, private var items: List<Paragraph> = ArrayList()) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        val TYPE_TOP: Int = 1
        val TYPE_ITEM: Int = 2
        var partialResult = ""

        override fun onBindViewHolder(h: RecyclerView.ViewHolder, position: Int) {
            if (h is SubtitleAdapter.MyHolder) {
                val textView = h.textView
                // The last row appends partialResult; non-empty partial text is colored from the
                // end of the paragraph text to the end of the string.
                textView.text = if (position == items.size) {
                    if (TextUtils.isEmpty(partialResult)) {
                        items[position-1].content + partialResult
                    } else {
                        val span = items[position-1].content
                        val content = SpannableString(span + partialResult)
                        content.setSpan(ForegroundColorSpan(Color.parseColor("#66333333")), span.length, content.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                        content
                    }
                } else {
                    items[position-1].content
                }
            }
            else if (h is TopHolder) {
                // Both header texts use the current time at each bind, not the session's recorded
                // time.
                h.tv_record_name.setText("新录音 ${formatDate()}")
                h.tv_record_date.setText("${formatTime()}")
                h.iv_title_edit.visibility = View.GONE//去掉编辑 edit gone
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            var holder: RecyclerView.ViewHolder
            if (viewType == TYPE_TOP) {
                var view = inflater.inflate(R.layout.item_shorthand_detail_top, parent, false)
                holder = TopHolder(view)
            } else {
                var view = inflater.inflate(R.layout.item_layout_paragraph, parent, false)
                holder = SubtitleAdapter.MyHolder(view)
            }
            return holder
        }

        override fun getItemViewType(position: Int): Int {
            return if (position == 0) {
                TYPE_TOP
            } else {
                TYPE_ITEM
            }
        }

        override fun getItemCount(): Int {
            return items.size + 1
        }

        fun setData(newItems: List<Paragraph>) {
            items = newItems
        }

        /**
         * Null clears the partial text. An empty list is swapped for a single Paragraph(0,0) so
         * the text has a row to sit in; this detaches items from the activity's list until the
         * next setData.
         */
        fun addPartialResult(result: String?) {
            this.partialResult = result ?: ""
            if (items.isEmpty()) {
                items = arrayListOf(Paragraph(0,0))
            }
            // items.size is the adapter position of the last paragraph row, because the header
            // shifts every row down by one.
            notifyItemChanged(items.size)
        }

        class MyHolder(view: View) : RecyclerView.ViewHolder(view) {
            val textView = view.tv_title
            val edit = view.iv_edit

            init {
                // The edit icon is hidden for every paragraph row at creation time.
                edit.visibility = View.GONE
            }
        }

        class TopHolder(view: View) : RecyclerView.ViewHolder(view) {
            val tv_record_name = view.tv_record_name
            val tv_record_date = view.tv_record_date
            val iv_title_edit = view.iv_title_edit
        }

        private fun formatDate(): String {
            val format = SimpleDateFormat("yyyy-MM-dd")
            return format.format(Date())
        }

        private fun formatTime(): String {
            val format = SimpleDateFormat("HH:mm")
            return format.format(Date())
        }

    }
}
