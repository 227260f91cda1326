/*
 * Displays one session's outline in a RecyclerView. Adapter position 0 is a header with the date,
 * storage and sync status and the session labels. Every later position p maps to items[p - 1]: a
 * paragraph row, or a placeholder row while loading is set. Paragraph text is built as spans,
 * collapsed to the summary or expanded to styled sentences, and the expanded state lives in
 * expandedStates keyed by adapter position. Label gestures go to the OutlineListener, which
 * receives this adapter as a LabelListener so that label edits come back through onLabelAction and
 * the other overrides.
 */
package com.evrovan.teemo.translatepen.business.shorthand.adapter

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.RecyclerView
import android.text.SpannableStringBuilder
import android.util.SparseBooleanArray
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.google.android.flexbox.FlexboxLayout
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.evrovan.teemo.log.util.hide
import com.evrovan.teemo.log.util.logError
import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.log.util.show
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.bean.Label
import com.evrovan.teemo.translatepen.bean.LabelType
import com.evrovan.teemo.translatepen.bean.NonSpeechSoundType
import com.evrovan.teemo.translatepen.bean.OutlineParagraph
import com.evrovan.teemo.translatepen.business.pay.LanguageManager
import com.evrovan.teemo.translatepen.business.shorthand.view.LabelListener
import com.evrovan.teemo.translatepen.business.shorthand.view.OutlineListener
import com.evrovan.teemo.translatepen.common.view.RecyclableLottieAnimationView
import com.evrovan.teemo.translatepen.manager.SaveTimeInfo
import com.evrovan.teemo.translatepen.manager.UserManager
import com.evrovan.teemo.translatepen.room.FontSizeType
import com.evrovan.teemo.translatepen.room.Session
import com.evrovan.teemo.translatepen.room.SessionType
import com.evrovan.teemo.translatepen.room.StorageStatus
import com.evrovan.teemo.translatepen.room.TransferStatus
import com.evrovan.teemo.translatepen.util.SpanUtil
import com.evrovan.teemo.translatepen.util.TimeUtils
import java.lang.reflect.Type

/**
 * items defaults to a fresh list and is changed in place by replaceItems and removeItem; session
 * can be swapped by setSession.
 */
class OutlineAdapter(private val context: Context,
                     private var session: Session,
                     private val inflater: LayoutInflater,
                     private val listener: OutlineListener,
                     private val items: ArrayList<OutlineParagraph> = ArrayList()
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), LabelListener {
    /**
     * typeTop is returned only for position 0, typePlaceholder for every other position while
     * loading is true, and typeContent otherwise.
     */
    private val typeTop = 1
    private val typeContent = 2
    private val typePlaceholder = 3
    /**
     * Keys are adapter positions (paragraph index + 1), not paragraph ids; a missing key reads as
     * false, so rows start collapsed.
     */
    val expandedStates: SparseBooleanArray = SparseBooleanArray()

    /**
     * Only its nullness is used: when non-null, the header shows the sync animation and hides the
     * save-cloud button.
     */
    private var syncManager: SaveTimeInfo? = null
    private var loading = false
    /**
     * The last state pushed by updatePlayingSentence, kept so rows are rebound only when the
     * playing flag or the sentence id actually changes.
     */
    private var playingParagraph: OutlineParagraph? = null
    private var playing = false
    private var playingSentenceId = -1

    /**
     * Read in init and in refresh; when it equals "1", both the header and the paragraph rows get
     * the bg_fbc background.
     */
    private var highlightFlag: String  //是否高亮显示
    private val applauseDesc: String //鼓掌描述
    private val laughterDesc: String //笑声描述
    /**
     * The Gson TypeToken lets the labels JSON strings deserialize as ArrayList<Label> rather than
     * a raw list.
     */
    private val labelListType: Type = object : TypeToken<ArrayList<Label>>() {
    }.type

    /**
     * The sound descriptions are computed once here from the session's language; setSession does
     * not recompute them.
     */
    init {
        // If getLanguage returns null, the safe call yields null and isNullOrEmpty is true, so the
        // first entry of the sound_type array is used; otherwise the description is formatted
        // through bracket_string.
        applauseDesc = if (LanguageManager.getLanguage(session.language)?.applauseDesc.isNullOrEmpty()) {
            context.resources.getStringArray(R.array.sound_type)[0]
        } else {
            context.resources.getString(R.string.bracket_string, LanguageManager.getLanguage(session.language)?.applauseDesc)
        }

        laughterDesc = if (LanguageManager.getLanguage(session.language)?.laughterDesc.isNullOrEmpty()){
            context.resources.getStringArray(R.array.sound_type)[1]
        } else{
            context.resources.getString(R.string.bracket_string, LanguageManager.getLanguage(session.language)?.laughterDesc)

        }

        highlightFlag = UserManager.getInstance().getForbiddenCityVersion()
    }




    /**
     * Any view type other than top or placeholder inflates a paragraph row.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == typeTop) {
            val view = inflater.inflate(R.layout.layout_outline_top, parent, false)
            return OutlineTopHolder(view)
        } else if (viewType == typePlaceholder) {
            val view = inflater.inflate(R.layout.item_layout_placeholder, parent, false)
           return PlaceHolder(view)
        } else {
            val view = inflater.inflate(R.layout.layout_outline_content, parent, false)
            return OutlineItemHolder(view)
        }
    }

    /**
     * There is always at least one row for the header; with 3 paragraphs the count is 4. While
     * loading, each paragraph position is still counted but renders as a placeholder.
     */
    override fun getItemCount(): Int {
        return if (items.isNotEmpty())
            1 + items.size
        else 1
    }

    /**
     * While loading is true, every non-header row becomes a placeholder, whatever the items list
     * holds.
     */
    override fun getItemViewType(position: Int): Int {
        return when (position) {
            0 -> typeTop
            else -> if (loading) typePlaceholder else typeContent
        }
    }

    /**
     * Converts an adapter position to a paragraph. With 3 items, position 3 gives items[2], while
     * position 0 (the header) and position 4 give null.
     */
    fun getParagraph(position: Int): OutlineParagraph? {
        if (position < 1 || position > items.size) return null
        return items[position - 1]
    }

    /**
     * Re-reads the highlight flag and rebinds all rows so the background change applies
     * everywhere.
     */
    fun refresh(){
        highlightFlag = UserManager.getInstance().getForbiddenCityVersion()

        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is OutlineItemHolder) { //提纲内容holder
            // Guards a content holder being bound while the list has been emptied.
            if (items.size == 0) return
            // The spacer view is visible only in the first paragraph row.
            if (position == 1) {
                show(holder.placeholderView)
            } else {
                hide(holder.placeholderView)
            }
            val paragraph = items[position - 1]
            // expanded is captured at bind time. The click handler stores the opposite value and
            // rebinds everything, so the next click sees the new value. The listener receives the
            // pre-toggle value: clicking a collapsed row stores true but passes false.
            val expanded = expandedStates.get(position)
            holder.contentView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, FontSizeType.ordinalToSize(paragraph.fontSize).toFloat())
            holder.contentView.setOnClickListener(View.OnClickListener {
                if (!expanded) {
                    expandedStates.put(position, true)
                    notifyDataSetChanged()
                    listener.onOutlineUpdated(position, paragraph, expanded)
                } else {
                    expandedStates.put(position, false)
                    notifyDataSetChanged()
                    listener.onOutlineUpdated(position, paragraph, expanded)
                }
            })
            // Tapping the time label forwards to the content view's click handler, so both toggle
            // expansion.
            holder.timeView.setOnClickListener {
                holder.contentView.callOnClick()
            }

            // Holders are recycled, so old label views must be removed before adding the current
            // ones.
            holder.tagsLayout.removeAllViews()
            // A null result from Gson becomes an empty list.
            val labels = Gson().fromJson<ArrayList<Label>>(paragraph.labels, labelListType) ?: arrayListOf()
            // The listener holds the same list instance that sortBy then sorts in place, so it
            // sees the sorted order.
            holder.contentView.setOnLongClickListener(ParagraphLongClickListener(position, labels, this))
            //给标签排序,类型为自动触发标签的放在后面
            labels.sortBy { it.type == LabelType.LT_AUTO_EXTRACT }
            // Views follow the order left by the sortBy above. Boolean keys order false before
            // true and the sort is stable, so auto-extracted labels come last with their relative
            // order kept.
            labels.forEach {
                val view = createLabelView(it, false, expanded)
                view.setOnLongClickListener(LabelLongClickListener(it, position, labels, this))
                holder.tagsLayout.addView(view)
            }
            // The add-tag button is added only when the paragraph already has at least one label.
            if (labels.isNotEmpty()) {
                val view = createAddTagView(false, expanded)
                view.setOnClickListener(AddTagClickListener(position, labels))
                holder.tagsLayout.addView(view)
            }
            // Fills in the time, background, spanned text and play or emphasis indicators.
            bindItemHolder(paragraph, labels, holder, expanded)

        } else if (holder is OutlineTopHolder) {//顶部日期，标签，保存云端栏holder
            // remoteId is multiplied by 1000L, so the product is a Long millisecond value for the
            // relative-time formatter.
            holder.dateView.text = TimeUtils.formatRelativeTime(session.remoteId * 1000L)
            // Memo sessions always hide the save-cloud button and show the storage text. Other
            // sessions derive both from the transfer, storage and local statuses.
            if(session.type == SessionType.Memo){
                hide(holder.saveCloudView)
                show(holder.storageView)
            }else {
                updateSaveCloudVisibility(holder.saveCloudView, session.transferStatus, session.storageStatus, session.localStatus)
                bindSyncStatusText(holder.storageView, session.transferStatus, session.storageStatus, session.localStatus)
            }
            holder.saveCloudView.setOnClickListener { listener.onDataLoaded() }
            // This runs after updateSaveCloudVisibility, so an attached syncManager hides the
            // save-cloud button whatever the statuses decided.
            if (syncManager == null) {
                hide(holder.syncImg)
            } else {
                show(holder.syncImg)
                hide(holder.saveCloudView)
            }
            // Cleared on each bind for the same recycling reason as the paragraph tags.
            holder.labelsLayout.removeAllViews()
            // With no session labels, the header shows neither labels nor an add-tag button.
            if (session.labels.isNotEmpty()) {
                val labels = Gson().fromJson<ArrayList<Label>>(session.labels, labelListType) ?: arrayListOf()
                if (labels.isNotEmpty()) {
                    //给标签排序,自动触发标签永远在后面
                    labels.sortBy { it.type == LabelType.LT_AUTO_EXTRACT }
                    labels.forEach {
                        val view = createLabelView(it, false, false)
                        // Header label listeners carry position 0, which separates them from
                        // paragraph positions, which start at 1.
                        view.setOnLongClickListener(LabelLongClickListener(it, position, labels, this))
                        holder.labelsLayout.addView(view)
                    }
                    val view = createAddTagView(false, false)
                    view.setOnClickListener(AddTagClickListener(position, labels))
                    holder.labelsLayout.addView(view)
                }
            }

            if(highlightFlag == "1"){
                holder.layout.setBackgroundResource(R.drawable.bg_fbc)
            }else{
                // Resource 0 clears any highlight background left on a recycled holder.
                holder.layout.setBackgroundResource(0)
            }

        }else if (holder is PlaceHolder){ //等待动画holder
            // Only the first placeholder row shows the animation and sync text; later placeholders
            // stay blank. Visibility is set both ways because holders are recycled.
            if (position > 1){
                holder.animationView.visibility = View.GONE
                holder.syncText.visibility = View.GONE
              return
            }
            holder.animationView.visibility = View.VISIBLE
            holder.syncText.visibility = View.VISIBLE
            // The Lottie animation is loaded by asset file name and restarted on every bind of
            // position 1.
            holder.animationView.setAnimation("wait_a_moment.json")
            holder.animationView.playAnimation()
        }
    }

    fun setSyncManager(manager: SaveTimeInfo?) {
        syncManager = manager
        // Only the header depends on syncManager, so only row 0 is rebound.
        notifyItemChanged(0)
    }

    fun setSession(newSession: Session){
        this.session = newSession
        // Only the header is rebound; paragraph rows and the sound descriptions built in init are
        // left as they were.
        notifyItemChanged(0)
    }

     /**播放时，通过时间找到当前播放的是哪一句话，并更新PlayStatus界面*/
    fun updatePlayingSentence(paragraph: OutlineParagraph?, itemCurrentTime: Int, playState: Boolean): String {
        // Given the current paragraph and playback time, this marks the sentence being played,
        // rebinds the affected rows and returns that sentence's text, or "" when nothing matches.
        var playText = ""
        // For a null paragraph, the previous paragraph's sentenceId is reset to -1. If there was
        // none, indexOf returns -1 and the +1 makes this rebind row 0. playingParagraph itself
        // stays set.
        if (paragraph == null) { //没有段落时重置上一个播放段落并刷新
            playingParagraph?.sentenceId = -1
            notifyItemChanged(items.indexOf(playingParagraph) + 1)
            return playText
        }
        // isPlaying is written before the comparison below so that a pause or resume alone
        // triggers a rebind.
        paragraph.isPlaying = playState
        // When playback moves to another paragraph, the old one loses its current sentence and its
        // row is rebound before the new one is tracked.
        if (playingParagraph != paragraph) { //给新段落设置播放参数，更新旧段落playstatus
            playingParagraph?.sentenceId = -1
            notifyItemChanged(items.indexOf(playingParagraph) + 1)
            playingParagraph = paragraph
        }

        // Sentence ranges are inclusive at both ends, and every match overwrites the result, so
        // the last match wins. At time 5000, sentences spanning 0–5000 and 5000–9000 both match,
        // and the second one's id and text are kept.
        for (sentence in paragraph.outSentences) {
            if (itemCurrentTime >= sentence.start && itemCurrentTime <= sentence.end) {
                paragraph.sentenceId = sentence.sentenceId
                // A rebind happens only if the playing flag or the sentence id differs from the
                // last pushed state, which avoids rebinding on every time tick.
                if (paragraph.isPlaying!=playing || paragraph.sentenceId != playingSentenceId) { //状态改变更新界面
                    notifyItemChanged(items.indexOf(paragraph) + 1)
                    playingSentenceId = sentence.sentenceId
                    playing = playState
                }
                playText = sentence.text
            }
        }
        return playText
    }

    /**
     * Speaker layout is used whenever speakerName is non-empty; otherwise plain paragraph layout
     * is used.
     */
    private fun buildContentText(paragraph: OutlineParagraph, labels: ArrayList<Label>, expanded: Boolean): SpannableStringBuilder {
        val builder = SpanUtil.createBuilder()
        if (paragraph.speakerName.isNullOrEmpty()) {
            applyParagraphSpans(paragraph, builder, labels, expanded)
        } else {
            applySpeakerSpans(paragraph, builder, labels, expanded)
        }
        return builder.text!!
    }

    /**
     * Collapsed, this shows the summary and passes it to foregroundLast in Orange only when
     * sentenceId is above 0, so the reset value -1 is never colored. Expanded, it appends every
     * non-empty sentence with emphasis, sound descriptions and the playing color, then bolds label
     * names.
     */
    private fun applyParagraphSpans(paragraph: OutlineParagraph, builder: SpanUtil.SpanBuilder, labels: ArrayList<Label>, expanded: Boolean) {
        if (!expanded) {
            builder.append(paragraph.summay)
            if (paragraph.sentenceId > 0) builder.foregroundLast(paragraph.summay, App.application!!.resources.getColor(R.color.Orange))
        } else {
            // simpleDetach is true right after an emphasized sentence, so a run of consecutive
            // emphasized sentences gets one "A" marker at its start. With emphasis on sentences 1,
            // 2 and 4, markers appear before 1 and before 4, because non-emphasized sentence 3
            // resets the flag.
            var simpleDetach = false
            paragraph.outSentences.forEach { sentence ->
                if (!sentence.text.isNullOrEmpty()) {
                    // finalText grows by any sound description, so the playing-color call below
                    // covers both the sentence and its description.
                    var finalText = sentence.text
                    if (null != paragraph.emphasisArray?.get(sentence.sentenceId)) {
                        if (!simpleDetach) {
                            // The marker is drawn only when the app typeface is available, but
                            // simpleDetach is still set, so the rest of the run gets no marker
                            // either way.
                            App.instance?.typeface?.let {
                                builder.appendTypeface("A", "trfont", it)
                                builder.foregroundLast("A", App.application!!.resources.getColor(R.color.Orange))
                                builder.backgroundLast("A", App.application!!.resources.getColor(R.color._FFF0C7))
                            }
                        }

                        builder.appendBackground(sentence.text, App.application!!.resources.getColor(R.color._FFF0C7))

                        if (null != paragraph.soundInfoArray?.get(sentence.sentenceId)) {
                            val styleInfo = paragraph.soundInfoArray?.get(sentence.sentenceId)!!
                            builder.appendStyle(getSoundDescription(styleInfo.type), Typeface.BOLD)
                            builder.backgroundLast(getSoundDescription(styleInfo.type), App.application!!.resources.getColor(R.color._FFF0C7))
                            finalText += getSoundDescription(styleInfo.type)
                        }

                        simpleDetach = true
                    } else {
                        // Non-emphasized sentences are appended in black, without the emphasis
                        // background.
                        builder.appendColor(sentence.text, Color.BLACK)

                        if (null != paragraph.soundInfoArray?.get(sentence.sentenceId)) {
                            val styleInfo = paragraph.soundInfoArray?.get(sentence.sentenceId)!!
                            builder.appendStyle(getSoundDescription(styleInfo.type), Typeface.BOLD)
                            finalText += getSoundDescription(styleInfo.type)
                        }
                        simpleDetach = false
                    }

                    // This marks the sentence currently being played, whose id was set by
                    // updatePlayingSentence.
                    if (sentence.sentenceId == paragraph.sentenceId) builder.foregroundLast(finalText, App.application!!.resources.getColor(R.color.Orange))
                }
            }

            // Each label name is searched case-sensitively across the whole built text, and every
            // non-overlapping occurrence is made bold. Label "ab" in "abab" bolds 0–2 and 2–4,
            // because the search resumes right after each match.
            labels.forEach { label ->
                var start = 0
                while (builder.text.length > start) {
                    val index = builder.text.indexOf(label.name, start, false)
                    if (index == -1) {
                        break
                    }
                    builder.styleRange(Typeface.BOLD, index, index + label.name.length)
                    start = index + label.name.length
                }
            }
        }
    }

    /**
     * This works like applyParagraphSpans but prefixes speaker names. speakerName is a
     * comma-separated list, and sentence.speaker is a 1-based index into it; values of 0 or below
     * print no name.
     */
    private fun applySpeakerSpans(paragraph: OutlineParagraph, builder: SpanUtil.SpanBuilder, labels: ArrayList<Label>, expanded: Boolean) {
        if (!expanded) {
            builder.append(paragraph.summay)
            if (paragraph.sentenceId > 0) builder.foregroundLast(paragraph.summay, App.application!!.resources.getColor(R.color.Orange))
        } else {
            // preSpeaker is the speaker of the last non-empty sentence, and detachSpeaker is the
            // last emphasized sentence id since the current speaker label (0 right after a label).
            var preSpeaker = 0
            var detachSpeaker = 0
            val speakerNames = paragraph.speakerName.split(",")
            paragraph.outSentences.forEach { sentence ->
                if (!sentence.text.isNullOrEmpty()) {
                    var finalText = sentence.text
                    // A label is printed only when the speaker changes, with a newline before
                    // every label except the first. With names "X,Y" and speakers 1, 1, 2, the
                    // output is "X：" s1 s2, then "\nY：" s3.
                    if (sentence.speaker.toInt() > 0 && preSpeaker != sentence.speaker.toInt()) {
                        if (preSpeaker != 0) builder.text?.insert(builder.text.length, "\n")
                        builder.appendColor(speakerNames[sentence.speaker.toInt() - 1] + "：", Color.parseColor("#28A0F5"))
                        detachSpeaker = 0
                    }
                    if (null != paragraph.emphasisArray?.get(sentence.sentenceId)) {
                        // A marker is added at a speaker start or when the id jumps by more than 1
                        // past the last emphasized id. Emphasized ids 4 then 5 share one marker,
                        // while 4 then 6 get two. Non-emphasized sentences do not reset this,
                        // unlike in the paragraph version.
                        if (App.instance?.typeface != null && (sentence.sentenceId - detachSpeaker > 1 || detachSpeaker == 0)) {
                            builder.appendTypeface("A", "trfont", App.instance?.typeface)
                            builder.foregroundLast("A", App.application!!.resources.getColor(R.color.Orange))
                            builder.backgroundLast("A", App.application!!.resources.getColor(R.color._FFF0C7))
                        }

                        builder.appendBackground(sentence.text, App.application!!.resources.getColor(R.color._FFF0C7))

                        if (null != paragraph.soundInfoArray?.get(sentence.sentenceId)) {
                            val styleInfo = paragraph.soundInfoArray?.get(sentence.sentenceId)!!
                            builder.appendStyle(getSoundDescription(styleInfo.type), Typeface.BOLD)
                            builder.backgroundLast(getSoundDescription(styleInfo.type), App.application!!.resources.getColor(R.color._FFF0C7))
                            finalText += getSoundDescription(styleInfo.type)
                        }

                        detachSpeaker = sentence.sentenceId
                    } else {
                        // In speaker layout, plain sentences take the builder's default color
                        // instead of explicit black.
                        builder.append(sentence.text)

                        if (null != paragraph.soundInfoArray?.get(sentence.sentenceId)) {
                            val styleInfo = paragraph.soundInfoArray?.get(sentence.sentenceId)!!
                            builder.appendStyle(getSoundDescription(styleInfo.type), Typeface.BOLD)
                            finalText += getSoundDescription(styleInfo.type)
                        }
                    }
                    if (sentence.sentenceId == paragraph.sentenceId) builder.foregroundLast(finalText, App.application!!.resources.getColor(R.color.Orange))
                    // Recorded for every non-empty sentence, including those with no speaker, so
                    // returning to the same speaker after a speaker-0 sentence prints the label
                    // again.
                    preSpeaker = sentence.speaker.toInt()
                }
            }

            labels.forEach { label ->
                var start = 0
                while (builder.text.length > start) {
                    val index = builder.text.indexOf(label.name, start, false)
                    if (index == -1) {
                        break
                    }
                    builder.styleRange(Typeface.BOLD, index, index + label.name.length)
                    start = index + label.name.length
                }
            }
        }
    }

    /**
     * The type is compared to the string form of the enum values. Any other type gives "", so
     * nothing visible is appended but the bold and background calls still run on an empty string.
     */
    private fun getSoundDescription(soundtype: String): String {
        return when (soundtype) {
            NonSpeechSoundType.SET_APPLAUSE.toString() -> applauseDesc
            NonSpeechSoundType.SET_LAUGHTER.toString() -> laughterDesc
            else -> {
                ""
            }
        }
    }


    /**
     * This replaces the list contents in place, stores the loading flag and the session labels
     * JSON, then rebinds everything. expandedStates is left as is, so expansion stays tied to
     * positions, not paragraphs.
     */
    fun replaceItems(list: List<OutlineParagraph>, labels: String, loading: Boolean) {
        items.clear()
        items.addAll(list)
        this.loading = loading
        session.labels = labels
        notifyDataSetChanged()
    }

    //设置item内的控件
    private fun bindItemHolder(paragraph: OutlineParagraph, labels: ArrayList<Label>, holder: OutlineItemHolder, expanded: Boolean) {
        // startAt is divided by 1000 before being formatted as a duration.
        holder.timeView.text = TimeUtils.formatDuration(paragraph.startAt / 1000L)
        // Unlike the header, item rows get an explicit white background when not highlighted.
        if(highlightFlag == "1"){
            holder.itemLayout.setBackgroundResource(R.drawable.bg_fbc)
        }else{
            holder.itemLayout.setBackgroundColor(Color.parseColor("#ffffff"))
        }

        // Both branches build the text with the matching flag, which picks between summary-only
        // and full-sentence rendering.
        if (expanded) {
            //带labels ==> 普通
            holder.contentView.setText(buildContentText(paragraph, labels, true))
        } else {
            //纯粹的paragraph.summay ===> 折叠
            holder.contentView.setText(buildContentText(paragraph, labels, false))
        }
        //遍历该段落每一句话
        var hasEmphasis = false
        // hasCurrent is true only if the paragraph's sentenceId matches one of its sentences, so
        // the reset value -1 never counts.
        var hasCurrent = false
        paragraph.outSentences.forEach {
            if (null != paragraph.emphasisArray?.get(it.sentenceId)) {
                hasEmphasis = true
            }

            if (it.sentenceId == paragraph.sentenceId) hasCurrent = true //该段落某句话正在播放时
        }
        // The play indicator is constrained after the mark icon when it is visible, and after the
        // time label otherwise. INVISIBLE keeps the mark's space in the layout.
        if (hasEmphasis) {
            holder.markView.visibility = View.VISIBLE
            val params = holder.playView.layoutParams as ConstraintLayout.LayoutParams
            params.startToEnd = R.id.tv_outline_item_mark
        } else {
            holder.markView.visibility = View.INVISIBLE
            val params = holder.playView.layoutParams as ConstraintLayout.LayoutParams
            params.startToEnd = R.id.tv_outline_item_time
        }

        // The indicator and orange time appear only while actually playing. A paused paragraph
        // keeps its orange sentence but shows a grey time.
        if (hasCurrent && paragraph.isPlaying){ //该段落正在播放的状态
            holder.timeView.setTextColor(context.resources.getColor(R.color._ff7b11))
            show(holder.playView)
        }else{
            holder.timeView.setTextColor(context.resources.getColor(R.color._908F9D))
            hide(holder.playView)
        }
    }

    //分段标签View
    private fun createLabelView(label: Label, newLabel: Boolean = false, expanded: Boolean = false): TextView {
        // The view is inflated with no parent, so Flexbox layout params are created here. Expanded
        // rows use the _8B5637 text color and the expanded tag background.
        val view = inflater.inflate(R.layout.item_textview_in_flex, null, false).findViewById<TextView>(R.id.item_flex_textview)
        view.text = label.name
        view.setTextColor(if (expanded) context.resources.getColor(R.color._8B5637) else context.resources.getColor(R.color._908F9D))
        view.setBackgroundResource(if (expanded) R.drawable.shape_tag_isexpand_bg else R.drawable.shape_tag_bg)
        val params = FlexboxLayout.LayoutParams(FlexboxLayout.LayoutParams.WRAP_CONTENT, FlexboxLayout.LayoutParams.WRAP_CONTENT)
        params.setMargins(0, dpToPx(8f), dpToPx(9f), 0)
        view.layoutParams = params
        return view

    }


    /**新增标签view*/
    private fun createAddTagView(newlabel: Boolean = false, expanded: Boolean = false): ImageView {
        // The icon follows the row's expanded state; the margins match the label chips so they
        // line up in the same flex row.
        val view = inflater.inflate(R.layout.item_imageview_in_flex, null, false).findViewById<ImageView>(R.id.item_flex_imageview)
        view.setImageResource(if (expanded) R.drawable.selector_shortand_isexpand_addtag else R.drawable.selector_shortand_notexpand_addtag)
        val params = FlexboxLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        params.setMargins(0, dpToPx(8f), dpToPx(9f), 0)
        view.layoutParams = params
        return view
    }


    /**
     * Adding 0.5 before truncating rounds to the nearest pixel: 9dp at density 1.5 gives 13.5 +
     * 0.5 = 14.
     */
    fun dpToPx(dp: Float): Int {
        val density = context.resources.displayMetrics.density
        return (dp * density + 0.5f).toInt()
    }

    /**
     * The statuses are joined into a key such as "Failed_Temp_1", where any localStatus other than
     * 1 becomes 0. The key is then matched against fixed combinations to pick the storage text. A
     * deviceId of "0000" hides the view outright.
     */
    private fun bindSyncStatusText(syncView: TextView, transferStatus: TransferStatus, storageStatus: StorageStatus, localStatus: Int) {
        if (session.deviceId == "0000") {
            hide(syncView)
            return
        }

        val key = transferStatus.name + "_" + storageStatus + "_" + if (localStatus == 1) 1 else 0
        if (key == TransferStatus.Create.name + "_" + StorageStatus.Create.name + "_" + 1 ||
                key == TransferStatus.Realtime.name + "_" + StorageStatus.Create.name + "_" + 1 ||
                key == TransferStatus.Transferred.name + "_" + StorageStatus.Create.name + "_" + 1 ||
                key == TransferStatus.Failed.name + "_" + StorageStatus.Create.name + "_" + 1 ||
                key == TransferStatus.Order.name + "_" + StorageStatus.Create.name + "_" + 1 ||
                key == TransferStatus.Failed.name + "_" + StorageStatus.Temp.name + "_" + 1 ||
                key == TransferStatus.Failed.name + "_" + StorageStatus.Temp.name + "_" + 0) {
            // Only the Member branch below calls show; the other branches change only the text,
            // leaving visibility as already set.
            syncView.text = context.getString(R.string.shorthand_storage_tips_local)
        } else if (key == TransferStatus.Create.name + "_" + StorageStatus.Member.name + "_" + 1 ||
                key == TransferStatus.Create.name + "_" + StorageStatus.Member.name + "_" + 0 ||
                key == TransferStatus.Realtime.name + "_" + StorageStatus.Member.name + "_" + 1 ||
                key == TransferStatus.Realtime.name + "_" + StorageStatus.Member.name + "_" + 0 ||
                key == TransferStatus.Transferred.name + "_" + StorageStatus.Member.name + "_" + 1 ||
                key == TransferStatus.Transferred.name + "_" + StorageStatus.Member.name + "_" + 0 ||
                key == TransferStatus.Failed.name + "_" + StorageStatus.Member.name + "_" + 1 ||
                key == TransferStatus.Failed.name + "_" + StorageStatus.Member.name + "_" + 0 ||
                key == TransferStatus.Order.name + "_" + StorageStatus.Member.name + "_" + 1) {
            show(syncView)
            syncView.text = context.getString(R.string.shorthand_storage_tips_member)
        } else if (key == TransferStatus.Create.name + "_" + StorageStatus.Temp.name + "_" + 1 ||
                key == TransferStatus.Create.name + "_" + StorageStatus.Temp.name + "_" + 0 ||
                key == TransferStatus.Realtime.name + "_" + StorageStatus.Temp.name + "_" + 1 ||
                key == TransferStatus.Realtime.name + "_" + StorageStatus.Temp.name + "_" + 0 ||
                key == TransferStatus.Transferred.name + "_" + StorageStatus.Temp.name + "_" + 1 ||
                key == TransferStatus.Transferred.name + "_" + StorageStatus.Temp.name + "_" + 0 ||
                key == TransferStatus.Failed.name + "_" + StorageStatus.Temp.name + "_" + 1 ||
                key == TransferStatus.Failed.name + "_" + StorageStatus.Temp.name + "_" + 0) {
            // Remaining whole days come from integer division. With 36 hours left, day is 1 and
            // the temp text shows "1"; with 20 hours left, day is 0 and the 24-hour text is used;
            // once expiredTime has passed, the local text is used.
            val create = System.currentTimeMillis()
            if (session.expiredTime > create) {
                val diff = session.expiredTime - create
                val day = diff / (1000 * 60 * 60 * 24)
                if (day > 0) {
                    syncView.text = context.getString(R.string.shorthand_storage_tips_temp, day.toString())
                } else {
                    syncView.text = context.getString(R.string.shorthand_storage_tips_temp_24)
                }
            } else {
                syncView.text = context.getString(R.string.shorthand_storage_tips_local)
            }
        } else {
            // Any other combination, including every Transferring one, falls back to the local
            // text.
            syncView.text = context.getString(R.string.shorthand_storage_tips_local)
        }
    }

    /**
     * This uses the same key format as bindSyncStatusText. The button is hidden for every Member
     * combination except Order with local 0, and for any Transferring with Member, Temp or Order
     * storage; every other combination shows it.
     */
    private fun updateSaveCloudVisibility(saveCloudView: TextView, transferStatus: TransferStatus, storageStatus: StorageStatus, localStatus: Int) {
        if (session.deviceId == "0000") {
            hide(saveCloudView)
            return
        }

        val key = transferStatus.name + "_" + storageStatus + "_" + if (localStatus == 1) 1 else 0
        if (key == TransferStatus.Create.name + "_" + StorageStatus.Member.name + "_" + 1 ||
                key == TransferStatus.Create.name + "_" + StorageStatus.Member.name + "_" + 0 ||
                key == TransferStatus.Realtime.name + "_" + StorageStatus.Member.name + "_" + 1 ||
                key == TransferStatus.Realtime.name + "_" + StorageStatus.Member.name + "_" + 0 ||
                key == TransferStatus.Transferring.name + "_" + StorageStatus.Member.name + "_" + 1 ||
                key == TransferStatus.Transferring.name + "_" + StorageStatus.Member.name + "_" + 0 ||
                key == TransferStatus.Transferring.name + "_" + StorageStatus.Temp.name + "_" + 1 ||
                key == TransferStatus.Transferring.name + "_" + StorageStatus.Temp.name + "_" + 0 ||
                key == TransferStatus.Transferring.name + "_" + StorageStatus.Order.name + "_" + 1 ||
                key == TransferStatus.Transferring.name + "_" + StorageStatus.Order.name + "_" + 0 ||
                key == TransferStatus.Transferred.name + "_" + StorageStatus.Member.name + "_" + 1 ||
                key == TransferStatus.Transferred.name + "_" + StorageStatus.Member.name + "_" + 0 ||
                key == TransferStatus.Failed.name + "_" + StorageStatus.Member.name + "_" + 1 ||
                key == TransferStatus.Failed.name + "_" + StorageStatus.Member.name + "_" + 0 ||
                key == TransferStatus.Order.name + "_" + StorageStatus.Member.name + "_" + 1) {
            hide(saveCloudView)
        } else {
            show(saveCloudView)
        }
    }

    /**更新段落标签并通知listener*/
    override fun onLabelAction(position: Int, name: String?, labels: ArrayList<Label>) {
        // position is an adapter position. The labels JSON is written back into the paragraph
        // model before notifying, but the row is not rebound here.
        val paragraph = items[position - 1]
        paragraph.labels = Gson().toJson(labels)
        listener.onLabelAdded(position, paragraph.outlineId, name, paragraph.labels)
    }

    /**段落标签改变时通知listener*/
    override fun onLabelsChanged(position: Int, labels: ArrayList<Label>) {
        // This passes the labels straight through to the outline listener.
        listener.onLabelsLoaded(position, labels)
    }

    /** 会话标签改变时*/
    override fun onTextLabelsChanged(sessionId: String?, labels: ArrayList<Label>) {
        // Only the model's labels JSON changes; the header row is not rebound here.
        session.labels = Gson().toJson(labels)
        listener.onTextPairChanged(sessionId, session.labels)
    }

    /**
     * This expects a paragraph position (1 or more), since it indexes items[position - 1].
     */
    override fun onPositionClicked(position: Int) {
        listener.onOutlineSelected(position, items[position - 1])
    }


    /**
     * position is an adapter position, and only the upper bound is checked. With 5 items, removing
     * position 2 leaves 4, then rebinds 4 + 1 - 2 = 3 rows from position 2. Bound click listeners
     * captured their old positions, so they must be refreshed.
     */
    fun removeItem(position: Int) {
        if (position > items.size) {
            logError(this, "deleteOutlineNotify oversize $position, ${items.size}")
            return
        }
        items.removeAt(position - 1)
        // The removed row's flag is deleted first; otherwise it would stay at that key and apply
        // to the paragraph that moves into the position.
        expandedStates.delete(position)
        shiftExpandedStates(position)
        notifyItemRemoved(position)
        notifyItemRangeChanged(position, items.size + 1 - position)
    }

    /**
     * A copy is built because changing keys in place would reorder the array mid-iteration. Keys
     * {1:true, 3:true, 4:false} with position 2 removed become {1:true, 2:true, 3:false}.
     */
    private fun shiftExpandedStates(removed: Int) {
        val shifted = SparseBooleanArray()
        for (i in 0 until expandedStates.size()) {
            val key = expandedStates.keyAt(i)
            shifted.put(if (key > removed) key - 1 else key, expandedStates.valueAt(i))
        }
        expandedStates.clear()
        for (i in 0 until shifted.size()) expandedStates.put(shifted.keyAt(i), shifted.valueAt(i))
    }

    inner class OutlineTopHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The header views are looked up once per holder and reused across binds.
         */
        val dateView = view.findViewById<TextView>(R.id.tv_outline_date)
        val storageView = view.findViewById<TextView>(R.id.tv_outline_storage)
        val saveCloudView = view.findViewById<TextView>(R.id.tv_outline_savecloud)
        val layout = view.findViewById<ConstraintLayout>(R.id.cl_item_outline_top)
        val labelsLayout = view.findViewById<FlexboxLayout>(R.id.fl_outline_tag)
        val syncImg = view.findViewById<RecyclableLottieAnimationView>(R.id.lv_record_sync_outline)

    }

    inner class PlaceHolder(view: View) : RecyclerView.ViewHolder(view) {
        val animationView = view.findViewById<RecyclableLottieAnimationView>(R.id.lav_shorthand_place)
        val syncText = view.findViewById<TextView>(R.id.tv_shorthand_place_sync)
    }

    inner class OutlineItemHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The paragraph row views are cached once per holder for reuse when the holder is rebound.
         */
        val contentView = view.findViewById<TextView>(R.id.tv_outline_content)
        val timeView = view.findViewById<TextView>(R.id.tv_outline_item_time)
        val markView = view.findViewById<ImageView>(R.id.tv_outline_item_mark)
        private val timeIconView = view.findViewById<ImageView>(R.id.iv_outline_item_time)
        val itemLayout = view.findViewById<ConstraintLayout>(R.id.cl_item_outline)
        val tagsLayout = view.findViewById<FlexboxLayout>(R.id.fl_outline_item_tag) //Label父布局
        val placeholderView = view.findViewById<View>(R.id.v_placeholder)
        val playView = view.findViewById<RecyclableLottieAnimationView>(R.id.iv_item_paragraph_play)
    }

    //标签长按简单包装
    inner class LabelLongClickListener(private val label: Label, private val position: Int, private val labels: ArrayList<Label>, private val actionListener: LabelListener) : View.OnLongClickListener {

        /**
         * Returning true consumes the long press, so the view's click does not also fire.
         * actionListener is this adapter, so popup actions return through its LabelListener
         * methods.
         */
        override fun onLongClick(v: View): Boolean {
            listener.onOperatingPopWindow(label, position, labels, actionListener, v)
            return true
        }
    }

    inner class ParagraphLongClickListener(private val position: Int, private val labels: ArrayList<Label>, private val actionListener: LabelListener) : View.OnLongClickListener {
        override fun onLongClick(v: View): Boolean {
            // A paragraph long press opens the same popup with no specific label and both trailing
            // flags set to true.
            listener.onOperatingPopWindow(null, position, labels, actionListener, v, true, true)
            return true
        }
    }

    //新增标签
    inner class AddTagClickListener(private val position: Int, private val labels: ArrayList<Label>) : View.OnClickListener {
        override fun onClick(p0: View?) {
            // This uses the same callback as onLabelsChanged, passing the row's position and its
            // sorted label list.
            listener.onLabelsLoaded(position, labels)
        }
    }
}
