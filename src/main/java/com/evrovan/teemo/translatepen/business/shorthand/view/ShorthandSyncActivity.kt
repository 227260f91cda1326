/*
 * Shows the live subtitles for one recording session while it syncs from the pen, and closes when
 * the session stops or the user dismisses the connection-lost dialog. On creation the activity
 * asks the view model for the session's stored sentences, groups them into paragraphs with patch,
 * and hands the shared paragraphs list to SubtitleAdapter. After that, observers on the view model
 * add each final sentence to the last paragraph or a new one, dedupe it by sentence id, and pass
 * interim text to the adapter for the last row. Battery, Bluetooth state and wave amplitudes also
 * come from the view model and update the stick view, dialog and waveform.
 */
package com.evrovan.teemo.translatepen.business.shorthand.view

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.app.AppCompatDelegate
import android.support.v7.widget.RecyclerView
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.airbnb.lottie.LottieAnimationView
import com.evrovan.teemo.log.util.WrapLinearLayoutManager
import com.evrovan.teemo.k.util.d
import com.evrovan.teemo.k.util.dip2px
import com.evrovan.teemo.k.util.getScreenWidth
import com.evrovan.teemo.k.util.setStatusBar
import com.evrovan.teemo.k.util.w
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.bean.Paragraph
import com.evrovan.teemo.translatepen.common.view.StickView
import com.evrovan.teemo.translatepen.manager.TeemoService
import com.evrovan.teemo.translatepen.manager.WaveListener
import com.evrovan.teemo.translatepen.room.Sentence
import com.evrovan.waveview.SimpleWaveform

import java.text.SimpleDateFormat
import java.util.Date
import java.util.LinkedList

import kotlin.concurrent.thread

class ShorthandSyncActivity: AppCompatActivity(){

    companion object {
        /**
         * Builds the launch Intent but does not start it; with the default empty state the header
         * shows the in-progress title rather than the waiting one.
         */
        fun start(context: Context, session: Int, state: String = ""): Intent{
            val intent = Intent(context, ShorthandSyncActivity::class.java)
            intent.putExtra("SESSION", session)
            intent.putExtra("state", state)
            return intent
        }
    }

    lateinit var viewModel: ShorthandSyncViewModel
    lateinit var adapter: SubtitleAdapter
    /**
     * Holds the connection-lost dialog so a later check or onDestroy can dismiss it first.
     */
    var mDialog: MaterialDialog? = null
    /**
     * Paragraphs in display order; the adapter is given this same list instance through setData,
     * so rows follow its contents after each notify call.
     */
    val paragraphs = ArrayList<Paragraph>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        setContentView(R.layout.activity_shorthand)
        setStatusBar(this)

        viewModel = ViewModelProviders.of(this).get(ShorthandSyncViewModel::class.java)
        val linePx = getScreenWidth(this)/ dip2px(this, 1f)
        findViewById<LottieAnimationView>(R.id.bt_action).visibility = View.GONE
        findViewById<TextView>(R.id.tv_finish).visibility = View.GONE

        findViewById<ImageView>(R.id.iv_header_left).setImageResource(R.drawable.selector_arrow_left_light)
        findViewById<ImageView>(R.id.iv_header_left).setOnClickListener(object: View.OnClickListener{
            override fun onClick(it: View) {
                onBackPressed()
            }
        })
        findViewById<StickView>(R.id.layout_stick).setActivity(this)

        val subtitleList = findViewById<RecyclerView>(R.id.rv_subtitle)
        subtitleList.layoutManager = WrapLinearLayoutManager(this)
        adapter = SubtitleAdapter(layoutInflater)
        subtitleList.adapter = adapter

        // A missing SESSION extra gives 0; state may be null if the extra is absent, which fails
        // the "wait" check below and shows the in-progress title.
        val sessionId = intent.getIntExtra("SESSION", 0)
        val state = intent.getStringExtra("state")

        w(this, "sessionId:$sessionId")
        // Pushes each amplitude list and elapsed second count straight into the waveform view.
        val waveListener = object: WaveListener{
            override fun onWave(ampList: LinkedList<Int>, sec: Int) {
                findViewById<SimpleWaveform>(R.id.audio_wave).setDataList(ampList)
                findViewById<SimpleWaveform>(R.id.audio_wave).setSecond(sec)
            }
        }
        if(state == "wait"){
            findViewById<TextView>(R.id.header_tv_title).text = "等待同步"
        }else{
            findViewById<TextView>(R.id.header_tv_title).text = "同步中"
        }

        // The callback is run on the UI thread because it appends to paragraphs and touches the
        // adapter and RecyclerView.
        viewModel.init(sessionId, waveListener) { result ->
            runOnUiThread {
                paragraphs.addAll(patch(result))
                paragraphs.forEach {
                    d(this, "@@@@ init ${it.content}")
                }
                adapter.setData(paragraphs)
                adapter.notifyDataSetChanged()
                // itemCount counts the header row, so this scrolls one past the last paragraph
                // index; the RecyclerView clamps it to the final row.
                findViewById<RecyclerView>(R.id.rv_subtitle).smoothScrollToPosition(adapter.itemCount)
            }
        }

        // Null and any other state value leave the screen unchanged; STOP closes it and START
        // switches the title from waiting to in progress.
        viewModel.state.observe(this, object: Observer<Int>{
            override fun onChanged(it: Int?) {
                if(it != null){
                    when(it){
                        ShorthandSyncViewModel.STATE_STOP->{
                            finish()
                        }
                        ShorthandSyncViewModel.STATE_START->{
                            findViewById<TextView>(R.id.header_tv_title).text = "同步中"
                        }
                    }
                }
            }
        })
        viewModel.partialResult.observe(this, object: Observer<TeemoService.PartialResultBean>{
            override fun onChanged(it: TeemoService.PartialResultBean?) {
                // Results for other sessions are ignored, so only this session's interim text
                // reaches the last row.
                if(it != null && it.sessionId == sessionId){
                    adapter.addPartialResult(it.result)
                    findViewById<RecyclerView>(R.id.rv_subtitle).smoothScrollToPosition(adapter.itemCount)

                }
            }
        })
        viewModel.recognizeResult.observe(this, object: Observer<TeemoService.ResultBean>{
            override fun onChanged(it: TeemoService.ResultBean?) {
                if(it != null && it.sessionId == sessionId) {
                    d(this@ShorthandSyncActivity, "recognizeResult = $it")
                    val curSentence = it.sentence
                    //已存在此句
                    paragraphs.forEach {
                        if(it.sentences.any { it.id == curSentence.id }) {
                            // forEach is inline, so this return leaves onChanged itself and a
                            // sentence already shown is neither merged nor redrawn.
                            return
                        }
                    }
                    var lastParagraph: Paragraph? = null
                    if (paragraphs.lastOrNull() != null) {
                        lastParagraph = paragraphs.lastOrNull()
                    }
                    var lastFileID = 0
                    if(lastParagraph == null){
                        // The placeholder is never added to paragraphs; its endAt of -100 makes
                        // the gap check fail for any usual startAt, so the first sentence opens a
                        // new paragraph.
                        lastParagraph = Paragraph(-100, -100)
                    }else{
                        // Every sentence merged into a paragraph shares its fileId, so the first
                        // sentence stands for the whole paragraph.
                        lastFileID = lastParagraph.sentences.firstOrNull()?.fileId ?: 0
                    }
                    val lastPost = paragraphs.size

                    // Example: last paragraph endAt 12, fileId 7, size 80; a sentence with startAt
                    // 14 and fileId 7 has gap 2 and merges, giving 130 characters, because only
                    // the existing size is checked here while patch checks the combined length.
                    if (curSentence.startAt - lastParagraph.endAt <= 3 && curSentence.fileId == lastFileID && lastParagraph.size <= 100) {
                        lastParagraph.sentences.add(curSentence)
                        lastParagraph.content += curSentence.content
                        lastParagraph.size = lastParagraph.content.length
                        lastParagraph.endAt = curSentence.endAt
                    } else {
                        val paragraph = Paragraph(curSentence.startAt, curSentence.endAt)
                        paragraph.sentences.add(curSentence)
                        paragraph.content += curSentence.content
                        paragraph.size = paragraph.content.length
                        paragraphs.add(paragraph)
                    }

                    adapter.setData(paragraphs)
                    // A merge changes the last row, a new paragraph adds a row and moves the
                    // partial text, and a placeholder row may be replaced, so all rows refresh.
                    adapter.notifyDataSetChanged()
                    findViewById<RecyclerView>(R.id.rv_subtitle).smoothScrollToPosition(adapter.itemCount)
                }
            }
        })

        // Null battery values are skipped; each level is shown on the stick view.
        viewModel.battery.observe(this, object: Observer<Int>{
            override fun onChanged(it: Int?) {
                it?.let {
                    findViewById<StickView>(R.id.layout_stick).showBattery(it)
                }
            }
        })

        // Only a false value triggers the check; true and null do nothing.
        viewModel.btConnected.observe(this, object : Observer<Boolean> {
            override fun onChanged(it: Boolean?) {
                it?.let {
                    if (!it) checkSession()
                }
            }
        })

    }

    /**
     * Dismisses any open dialog so it does not outlive the activity's window.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (mDialog != null) {
            mDialog?.dismiss()
        }
    }

    /**
     * Reads viewModel.connect on a worker thread and shows the dialog only if it is still false;
     * the dialog's title tells the user sync pauses until Bluetooth reconnects while the pen keeps
     * recording.
     */
    private fun checkSession() {
        thread {
            if (!viewModel.connect) {
                runOnUiThread {
                    if (mDialog != null) mDialog?.dismiss()
                    // Any earlier dialog is dismissed first so repeated disconnects show one
                    // dialog; pressing its button closes the activity.
                    mDialog = MaterialDialog.Builder(this)
                            .title("蓝牙连接中断了，录音同步已暂停，恢复连接后会继续同步。翻译笔的录音正常工作中，不受影响。")
                            .positiveText("知道了")
                            .onPositive(object : MaterialDialog.SingleButtonCallback {
                                override fun onClick(dialog: MaterialDialog, which: DialogAction) {
                                    finish()
                                }
                            })
                            .show()
                }
            }
        }
    }

    /**
     * Groups stored sentences in order into paragraphs: a sentence joins the current one when its
     * startAt is at most 3 past the paragraph's endAt, its fileId matches, and the joined text
     * stays within 100 characters.
     */
    internal fun patch(result: List<Sentence>): java.util.ArrayList<Paragraph> {
        val list = ArrayList<Paragraph>()
        // Starting with endAt -100 and file 0 forces the first sentence into a new paragraph
        // unless its startAt is -97 or lower with fileId 0.
        var lastParagraph = Paragraph(-100, -100)
        var lastFileID = 0
        result.forEach {
            // Example: A (start 0, end 2, file 5, 40 chars) opens a paragraph; B (start 4, end 8,
            // file 5, 50 chars) has gap 2 and total 90, so joins; C (start 10, file 5, 30 chars)
            // would reach 120, so it opens a new paragraph.
            if (it.startAt - lastParagraph.endAt <= 3 && it.fileId == lastFileID && it.content.length + lastParagraph.size <= 100) {
                lastParagraph.sentences.add(it)
                lastParagraph.content += it.content
                lastParagraph.size = lastParagraph.content.length
                lastParagraph.endAt = it.endAt
            } else {
                // The new paragraph is added to the list at once, so later merges mutate an object
                // the list already holds.
                lastFileID = it.fileId
                lastParagraph = Paragraph(it.startAt, it.endAt)
                lastParagraph.sentences.add(it)
                lastParagraph.content += it.content
                lastParagraph.size = lastParagraph.content.length
                list.add(lastParagraph)
            }
        }
        // Skips the placeholder, whose startAt is -100, when result is empty.
        if (lastParagraph.startAt >= 0) {
            if (!list.contains(lastParagraph)) {
                list.add(lastParagraph)
            }
        }
        return list
    }

    /**
     * Formats a millisecond count as minutes:seconds.hundredths under an hour, or
     * hours:minutes:seconds from one hour up.
     */
    private fun gotTime(time: Long): String {
        // Keeps hundredths of a second; a negative time gives a negative remainder, shown as "00".
        val ms: Long = (time % 1000) / 10
        val ms0 = when {
            ms < 0 -> "00"
            ms < 10 -> "0$ms"
            else -> "$ms"
        }
        val totalS = time / 1000
        val s = totalS % 60
        val m = (totalS / 60) % 60
        // Example: 3725430 ms gives hundredths 43, totalS 3725, s 5, m 2, h 1, so "01:02:05";
        // 65430 ms gives h 0 and "01:05.43".
        val h = (totalS / 60) / 60

        val s0 = when {
            s < 10 -> "0$s"
            else -> "$s"
        }

        val m0 = when {
            m < 10 -> "0$m"
            else -> "$m"
        }

        val h0 = when {
            h < 10 -> "0$h"
            else -> "$h"
        }
        return if (h == 0L)
            "$m0:$s0.$ms0"
        else
            "$h0:$m0:$s0"
    }

    /**
     * Row 0 is a header and row n shows items[n - 1], so every paragraph index is shifted by one
     * and the row count is items.size + 1.
     */
    class SubtitleAdapter(private val inflater: LayoutInflater, private var items: List<Paragraph> = ArrayList()):RecyclerView.Adapter<RecyclerView.ViewHolder>(){
        val TYPE_TOP = 1 //头部
        val TYPE_ITEM = 2   //消息体

        /**
         * Interim text appended to the last paragraph's row only; it is replaced, not accumulated,
         * by each addPartialResult call.
         */
        var partialResult: String = ""

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder is MyHolder) {
                // position equals items.size only on the last paragraph row, which carries the
                // interim text.
                holder.textView.text = if (position == items.size) {
                    if(TextUtils.isEmpty(partialResult)){
                        "${items[position - 1].content}${partialResult}"
                    }else{
                        //半透明
                        val orginText = items[position - 1].content
                        val sb = SpannableString("${orginText}${partialResult}")
                        val span = ForegroundColorSpan(Color.parseColor("#66333333"))
                        // Colours only the appended interim part, from the end of the paragraph
                        // text to the end of the string.
                        sb.setSpan(span, orginText.length, sb.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                        sb
                    }
                }else {
                    "${items[position - 1].content}"
                }
            }else if(holder is TopHolder){
                // The header shows the current date and time at bind time, not the recording's own
                // time.
                holder.tv_record_name.text = "新录音 ${formatDate()}"
                holder.tv_record_date.text = "${formatTime()}"
                holder.iv_title_edit.visibility = View.GONE
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

            return if(viewType == TYPE_TOP){
                TopHolder(inflater.inflate(R.layout.item_shorthand_detail_top, parent, false))
            }else{
                MyHolder(inflater.inflate(R.layout.item_layout_paragraph, parent, false))
            }
        }

        override fun getItemViewType(position: Int): Int {
            return if(position == 0){
                TYPE_TOP
            }else {
                TYPE_ITEM
            }
        }

        override fun getItemCount(): Int {
            return items.size + 1
        }

        class MyHolder(view: View): RecyclerView.ViewHolder(view) {
            val textView = view.findViewById<TextView>(R.id.tv_title)
            val edit = view.findViewById<ImageView>(R.id.iv_edit).apply { visibility = View.GONE }
        }

        class TopHolder(view: View): RecyclerView.ViewHolder(view) {
            val tv_record_name = view.findViewById<TextView>(R.id.tv_record_name)
            val tv_record_date = view.findViewById<TextView>(R.id.tv_record_date)
            val iv_title_edit = view.findViewById<ImageView>(R.id.iv_title_edit)
        }

        private fun formatDate(): String {
            val sdf = SimpleDateFormat("yyyy-MM-dd")
            return sdf.format(Date())
        }

        private fun formatTime(): String {
            val sdf = SimpleDateFormat("HH:mm")
            return sdf.format(Date())
        }

        /**
         * Assigns the caller's list as is, so the adapter sees later changes to it but is told of
         * them only through notify calls.
         */
        fun setData(newItems: List<Paragraph>) {
            items = newItems
        }

        /**
         * A null result clears the interim text.
         */
        fun addPartialResult(result: String?) {
            partialResult = result ?: ""
            if(items.isEmpty()){
                // With no paragraphs there is no row to carry the interim text, so a placeholder
                // paragraph is added; notifyItemInserted(1) matches its row after the header.
                items = arrayListOf(Paragraph(0, 0))
                notifyItemInserted(items.size)
                return
            }
            // items.size is the row index of the last paragraph, the only row that shows interim
            // text.
            notifyItemChanged(items.size)
        }
    }

}
