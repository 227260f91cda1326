/*
 * Shows one recorded session as a list: row 0 is a header with the date, storage tips, save
 * progress and labels, and the rows after it are either one text row per paragraph or a single
 * placeholder, music or empty-state row. Callers push state through updateItems, updateSession,
 * setTransferProgress, resetTransferProgress, setSpeedUpVisible, setTransferState and
 * setHighLight; each stores fields and notifies particular positions, and onBindViewHolder reads
 * those fields back. Paragraph text is built as spannable text with images, speaker prefixes,
 * emphasis markers and sound descriptions, and taps on those spans reach the OperationListener.
 * Text selection uses a SelectableTextHelper per bound paragraph row, and a per-row map of
 * inserted lengths shifts selection offsets back onto the transcript.
 */
package com.evrovan.teemo.translatepen.business.shorthand.adapter

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.net.Uri
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.RecyclerView
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.bumptech.glide.Glide
import com.google.android.flexbox.FlexboxLayout
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.evrovan.teemo.log.util.hide
import com.evrovan.teemo.log.util.logDebug
import com.evrovan.teemo.log.util.logDebugIf
import com.evrovan.teemo.log.util.makeInvisible
import com.evrovan.teemo.selectabletextview.SelectableTextHelper
import com.evrovan.teemo.log.util.show
import com.evrovan.teemo.log.util.enlargeTouchArea
import com.evrovan.teemo.selectabletextview.SelectionCallback
import com.evrovan.teemo.selectabletextview.SelectionInfo
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.bean.Label
import com.evrovan.teemo.translatepen.bean.NonSpeechSoundType
import com.evrovan.teemo.translatepen.bean.Paragraph
import com.evrovan.teemo.translatepen.business.pay.LanguageManager
import com.evrovan.teemo.translatepen.business.pay.PayErrorMessages
import com.evrovan.teemo.translatepen.business.shorthand.view.LabelListener
import com.evrovan.teemo.translatepen.business.shorthand.view.OperationListener
import com.evrovan.teemo.translatepen.common.view.RecyclableLottieAnimationView
import com.evrovan.teemo.translatepen.manager.RecordManager
import com.evrovan.teemo.translatepen.manager.RecordTransferProgress
import com.evrovan.teemo.translatepen.manager.SaveTimeInfo
import com.evrovan.teemo.translatepen.manager.TranslatePenFiles
import com.evrovan.teemo.translatepen.manager.UserManager
import com.evrovan.teemo.translatepen.room.FontSizeType
import com.evrovan.teemo.translatepen.room.Image
import com.evrovan.teemo.translatepen.room.Record
import com.evrovan.teemo.translatepen.room.RecordType
import com.evrovan.teemo.translatepen.room.Sentence
import com.evrovan.teemo.translatepen.room.Session
import com.evrovan.teemo.translatepen.room.SessionType
import com.evrovan.teemo.translatepen.room.StorageStatus
import com.evrovan.teemo.translatepen.room.TransferStatus
import com.evrovan.teemo.translatepen.util.FileUtils2
import com.evrovan.teemo.translatepen.util.NetworkUtils
import com.evrovan.teemo.translatepen.util.SpanUtil
import com.evrovan.teemo.translatepen.util.TimeUtils
import com.evrovan.teemo.translatepen.util.ToastUtil
import java.io.File
import java.util.ArrayList
import java.util.HashMap

/**
 * Position 0 is always the header, and paragraph i sits at adapter position i + 1. The adapter
 * also implements LabelListener, so edits made in the label popup come back to it and are
 * forwarded to the OperationListener.
 */
class FullTextAdapter(private val context: Context, private var session:Session, private val inflater: LayoutInflater, private val listener: OperationListener,private var paragraphs: List<Paragraph> = ArrayList()) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), LabelListener {

    /**
     * Save progress shown in the header. When it is null the saving text is hidden, a negative
     * rate means failure, a rate of exactly 1f means saved, and any other rate is shown as a
     * percentage.
     */
    private var transferState: SaveTimeInfo? = null

    /**
     * Row type codes returned by getItemViewType and matched in onCreateViewHolder.
     */
    private val viewTypeTop = 1
    private val viewTypeContent = 2
    private val viewTypePlaceholder = 3
    private val viewTypeMusic = 4
    private val viewTypeEmpty = 5

    /**
     * Helpers keyed by adapter position. Each bind of a selectable paragraph row replaces the
     * entry for its position, and releaseSelectableViews hides and resets every stored helper.
     */
    private val selectableViews = HashMap<Int, SelectableTextHelper>()
    /**
     * While false, every row after the header is a placeholder, whatever the session holds.
     */
    private var isLoaded: Boolean = false
    /**
     * Set from updateItems; the empty-state row treats the values 1 and 2 alike.
     */
    private var downloadStatus: Int = 0
    /**
     * A value of "1" selects the bg_fbc background for the header and the paragraph rows;
     * refreshThemeFlag reads it again.
     */
    private var themeFlag = UserManager.getInstance().getForbiddenCityVersion()
    /**
     * Status passed in through updateItems, kept apart from session.transferStatus; the
     * empty-state row chooses its look from this field.
     */
    private var transferStatus: TransferStatus = TransferStatus.Create
    private var record: Record? = null
    private var images: List<Image>? = null
    /**
     * Progress and speed-up figures from setTransferProgress; a ratio of 0f or a saved-time text
     * of "0s" counts as having no speed-up data, and resetTransferProgress puts those two values
     * back.
     */
    private var transferPercent: Int = 0
    private var speedUpRatio: Float = 0f
    private var speedUpSaveText: String = "0s"
    /**
     * Sound descriptions, fixed once in init for the session's language and reused for every
     * sentence.
     */
    private var applauseDesc: String
    private var laughterDesc: String

    /**
     * When the language is not found or its description is null or empty, the first and second
     * items of the sound_type array are used; otherwise the description is formatted through
     * bracket_string.
     */
    init {
        applauseDesc = if (LanguageManager.getLanguage(session.language)?.applauseDesc.isNullOrEmpty())  context.resources.getStringArray(R.array.sound_type)[0] else context.resources.getString(R.string.bracket_string, LanguageManager.getLanguage(session.language)?.applauseDesc)
        laughterDesc = if (LanguageManager.getLanguage(session.language)?.laughterDesc.isNullOrEmpty())  context.resources.getStringArray(R.array.sound_type)[1] else context.resources.getString(R.string.bracket_string, LanguageManager.getLanguage(session.language)?.laughterDesc)
    }

    /**
     * Gson type used to parse session.labels, a JSON array, into an ArrayList of Label.
     */
    private val labelListType = object : TypeToken<ArrayList<Label>>() {}.type

    /**
     * The id is the adapter position itself, so a row's id changes whenever rows shift.
     */
    override fun getItemId(position: Int): Long {
        return  position.toLong()
    }

    /**
     * Any type not matched below, viewTypeContent included, gets the paragraph layout. The music
     * row reuses the holder class from LongRecordingAdapter.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if(viewType == viewTypeTop){
            val view: View = inflater.inflate(R.layout.layout_fulltext_top, parent, false)
            return FullTextTopHolder(view);
        }
        if(viewType == viewTypePlaceholder){
            val  placeItem = inflater.inflate(R.layout.item_layout_placeholder, parent, false)
            return PlaceHolder(placeItem)
        }
        if(viewType == viewTypeMusic){
            val musicItem = inflater.inflate(R.layout.item_music_mode_placeholder, parent, false)
            return LongRecordingAdapter.MusicPlaceHolder(musicItem)
        }
        if(viewType == viewTypeEmpty){
            val emptyItem = inflater.inflate(R.layout.item_not_transfer, parent, false)
            return EmptyItemHolder(emptyItem)
        }
        val view: View = inflater.inflate(R.layout.layout_fulltext_content, parent, false)
        return FullTextItemHolder(view);
    }

    /**
     * The transcript counts as empty only when session.summary is empty, whatever the paragraphs
     * list holds. The check runs on many paths and logs every time.
     */
    private fun isRealEmpty(): Boolean {
        logDebug("FullTextAdapter isRealEmpty ${session.summary}")
        return session.summary.isEmpty()
    }

    /**
     * Music sessions and sessions with an empty summary always have two rows, the header and one
     * state row; otherwise there is one row per paragraph after the header. For example, a
     * non-empty summary with three paragraphs gives 4 rows, and with no paragraphs it gives only
     * the header.
     */
    override fun getItemCount(): Int {
        return if (session.recordType == RecordType.Music || isRealEmpty()) 2 else paragraphs.size + 1
    }

    /**
     * The checks run in order: header, then placeholder while not loaded, then music, then three
     * empty-summary cases, then content. The first empty case reads session.transferStatus and the
     * other two read the adapter's own transferStatus. Example: with an empty summary, session
     * Transferred and adapter status Failed, none of the three cases match, so a content row is
     * returned; its bind then returns at once because the summary is empty.
     */
    override fun getItemViewType(position: Int): Int {
        if(position == 0){
            return viewTypeTop
        }
        if (!isLoaded) {
            return viewTypePlaceholder
        }
        if (session.recordType == RecordType.Music) {
            return viewTypeMusic
        }
        if (isRealEmpty() && (session.transferStatus != TransferStatus.Transferred && session.transferStatus != TransferStatus.Transferring)) {
            return viewTypeEmpty
        }
        if (isRealEmpty() && isLoaded && transferStatus == TransferStatus.Transferred) {
            return viewTypeEmpty
        }
        if (isRealEmpty() && transferStatus == TransferStatus.Transferring) {
            return viewTypeEmpty
        }
        return viewTypeContent
    }


    /**
     * Row shown while data is still loading; only the row at position 1 makes its views visible.
     */
    class PlaceHolder(playItem:View):RecyclerView.ViewHolder(playItem){
        val placeAnimation = playItem.findViewById<LottieAnimationView>(R.id.lav_shorthand_place)!!
        val syncView = playItem.findViewById<TextView>(R.id.tv_shorthand_place_sync)!!
    }

    /**
     * Row for an empty transcript. It shows one of the not-transcribed, failed, no-result or
     * network-error states, or the transfer progress with its optional speed-up section.
     */
    class EmptyItemHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tipView = view.findViewById<TextView>(R.id.tv_now_transcribe)!!
        val imageView =view.findViewById<ImageView>(R.id.iv_image)!!
        val imageCountView =view.findViewById<TextView>(R.id.tv_image_count)!!
        val notTransferIcon = view.findViewById<ImageView>(R.id.iv_not_transfer_icon)!!
        val notTransferHint = view.findViewById<TextView>(R.id.tv_not_transfer_hint)!!
        val transferAnim = view.findViewById<RecyclableLottieAnimationView>(R.id.anim_transfer)!!
        val imagesLayout = view.findViewById<ConstraintLayout>(R.id.cl_images)!!
        val transferProgressView = view.findViewById<TextView>(R.id.tv_transfer_progress)!!
        val speedProgressView = view.findViewById<TextView>(R.id.tv_speed_transfer_progress)!!
        val speedLayout = view.findViewById<ConstraintLayout>(R.id.cl_trans_speed)!!
        val trySpeedView = view.findViewById<TextView>(R.id.tv_try_speed_transfer)!!
        val speedHintView = view.findViewById<TextView>(R.id.tv_speed_trans_hint)!!
        val loadingView = view.findViewById<LottieAnimationView>(R.id.lav_shorthand_loading)!!
    }

    /**
     * Header row views. rootLayout and tagLayout are looked up without a not-null assertion,
     * unlike the other views.
     */
    class FullTextTopHolder(view: View) : RecyclerView.ViewHolder(view) {
        val dateView =view.findViewById<TextView>(R.id.tv_fulltext_date)!!
        val addressView =view.findViewById<TextView>(R.id.tv_fulltext_address)!!
        val storageView = view.findViewById<TextView>(R.id.tv_fulltext_storage)!!
        val saveIngView = view.findViewById<TextView>(R.id.tv_fulltext_save_ing)!!
        val saveCloudView = view.findViewById<TextView>(R.id.tv_fulltext_savecloud)!!
        val rootLayout = view.findViewById<ConstraintLayout>(R.id.cl_item_fulltext_top)
        val tagLayout = view.findViewById<FlexboxLayout>(R.id.fl_fulltext_tag)
    }

    /**
     * Name of the last Lottie file loaded by setAnimation. It is shared by all holders, so a file
     * is loaded again only when the name differs from the one loaded last by any holder.
     */
    private var lastAnimationFile: String? = null

    /**
     * Reads the theme value again and rebinds every row so the backgrounds follow it.
     */
    fun refreshThemeFlag(){
        themeFlag = UserManager.getInstance().getForbiddenCityVersion()
        notifyDataSetChanged()
    }

    /**
     * Binding branches on the holder's class, not on the view type.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is FullTextTopHolder) {
            // remoteId is read as seconds and multiplied by 1000 to get the milliseconds that
            // formatDate takes.
            holder.dateView.text = TimeUtils.formatDate(session.remoteId * 1000L)
            // Memo sessions never show the save-to-cloud entry, and their storage tip is visible
            // only after transcription; other sessions use the two status tables at the end of the
            // class.
            if (session.type == SessionType.Memo) {
                holder.saveCloudView.hide()
                if (session.transferStatus == TransferStatus.Transferred) {
                    holder.storageView.show()
                } else {
                    holder.storageView.makeInvisible()
                }
            } else {
                updateStorageVisibility(holder.saveCloudView, session.transferStatus, session.storageStatus, session.localStatus)
                initStorageTips(holder.storageView, session.transferStatus, session.storageStatus, session.localStatus)
            }
            // The same click goes to onRefresh whether the text reads as save or, after a failure,
            // as retry.
            holder.saveCloudView.setOnClickListener { listener.onRefresh() }
            if (themeFlag == "1") {
                holder.rootLayout.setBackgroundResource(R.drawable.bg_fbc)
            } else {
                holder.rootLayout.setBackgroundResource(0)
            }
            // Chips are cleared on every bind because recycled holders keep the views added
            // before.
            holder.tagLayout.removeAllViews()
            if(session.labels.isNotEmpty()){
                // The add button is added only when at least one label parses. An empty labels
                // string, or JSON that gives an empty or null list, leaves the tag area empty.
                val labels: ArrayList<Label>? = Gson().fromJson(session.labels, labelListType)
                if(labels != null && labels.isNotEmpty()){
                    if (labels.size>1){
                        // The sort works in place, so the chips and both click listeners share the
                        // same name-sorted list.
                        labels.sortWith(compareBy { it.name })
                    }
                    labels.forEach { label->
                        val tagView = createLabelView(label,false,false)
                        // The adapter itself is passed as the LabelListener, so changes made in
                        // the popup come back to onTextLabelsChanged and onLabelsChanged.
                        val onlongClick=LabelLongClickListener(label,position,labels,this)
                        tagView.setOnLongClickListener(onlongClick)
                        holder.tagLayout.addView(tagView)
                    }
                    val addTagView=createAddTagView(false,false)
                    addTagView.setOnClickListener(TagAddClickListener(position,labels))
                    holder.tagLayout.addView(addTagView)
                }
            }
            // The checks run as failure, then complete, then in progress. A rate of 0.5 shows 50,
            // because it is multiplied by 100 and truncated. Completion needs exactly 1f.
            if (transferState == null) {
                holder.saveIngView.hide()
            } else {
                if (transferState!!.rate < 0) {
                    holder.saveIngView.show()
                    holder.saveIngView.setTextColor(context.resources.getColor(R.color._908F9D))
                    holder.saveIngView.text = context.getString(R.string.save_failure)
                    holder.saveCloudView.text = context.getString(R.string.retry)
                    holder.saveCloudView.show()
                } else if (transferState!!.rate == 1f) {
                    // On completion the storage tip is overwritten with the local text, whatever
                    // initStorageTips set above.
                    holder.storageView.show()
                    holder.storageView.text = context.getString(R.string.shorthand_storage_tips_local) 
                    holder.saveIngView.show()
                    holder.saveIngView.setTextColor(context.resources.getColor(R.color._908F9D))
                    holder.saveIngView.text = context.getString(R.string.shorthand_storage_tips_saved)
                    holder.saveCloudView.hide()
                } else {
                    holder.saveIngView.show()
                    holder.saveIngView.setTextColor(context.resources.getColor(R.color._FF7B11))
                    holder.saveIngView.text = context.getString(R.string.shorthand_storage_tips_save_ing, (transferState!!.rate * 100).toInt())
                    holder.saveCloudView.hide()
                }
            }
        } else if (holder is FullTextItemHolder) {
            // With an empty summary the paragraph row is left unbound.
            if (isRealEmpty()) return
            // For this row, maps the plain-text offset at which inserted text begins (speaker
            // label, newline, emphasis marker, sound text) to that text's length.
            // buildParagraphText fills it, and onSelectionDismissed reads it through the closure.
            val spanLengths = HashMap<Int, Int>()
            // Minus one skips the header row.
            val paragraph = paragraphs[position - 1]
            holder.contentView.text = buildParagraphText(paragraph, spanLengths)
            holder.contentView.textSize = FontSizeType.ordinalToSize(paragraph.fontSize).toFloat()
            // The movement method lets taps reach the sentence, speaker and image spans.
            holder.contentView.movementMethod = ClickableSpanMovementMethod.getInstance()

            // startAt is in milliseconds; it is shown as a duration in seconds, and tapping the
            // time seeks to the unconverted value.
            holder.timeView.text = TimeUtils.formatDuration(paragraph.startAt / 1000L)
            holder.timeView.setOnClickListener { listener.onPositionChanged(paragraph.startAt) }
            holder.editView.setOnClickListener { listener.onParagraphSelected(paragraph) }
            holder.editView.enlargeTouchArea(20f)
            // Memo rows hide the time and edit bar and drop the text's top margin so the text sits
            // at the top.
            if (session.type == SessionType.Memo) {
                holder.itemLayout.hide()
                val params = holder.contentView.layoutParams as ConstraintLayout.LayoutParams
                params.topMargin = 0
                holder.contentView.layoutParams = params
            }
            // Selection is set up only for Temp or Member storage. A new helper is built on every
            // bind and takes the place of the position's earlier entry in selectableViews.
            if (session.storageStatus == StorageStatus.Temp || session.storageStatus == StorageStatus.Member) {
                val contentView = holder.contentView
                val helper = SelectableTextHelper.Builder(contentView)
                        .setSelectedColor(context.resources.getColor(R.color.selected_blue))
                        .setCursorSize(20f)
                        .setCursorColor(context.resources.getColor(R.color.cursor_handle_color))
                        .build()
                // Memo sessions get a helper with selection turned off.
                helper.setSelectEnabled(session.type != SessionType.Memo)
                helper.setSelectListener(object : SelectionCallback {
                    // Walks the sentences, giving each the character range step..end based only on
                    // its content length, and gathers the ids of emphasised sentences touched by
                    // the selection; inserted prefixes are not counted in these offsets. A
                    // sentence can pass more than one of the three checks and is then added once
                    // for each.
                    override fun onSelectionCreated(info: SelectionInfo) {
                        val emphasisArray = paragraph.emphasisArray
                        val emphasisList = ArrayList<Int>()
                        val contentList = ArrayList<String>()
                        if (emphasisArray != null) {
                            var step = 0
                            for (sentence in paragraph.sentences) {
                                val end = sentence.content.length + step
                                logDebug("onTextSelected ${info.mStart} - ${info.mEnd} - $step - $end")
                                // The selection starts inside this sentence; both ends of the
                                // range are inclusive.
                                if (info.mStart in step..end) {
                                    sentence.sentenceId?.toInt()?.let { id ->
                                        if (emphasisArray[id] != null) {
                                            emphasisList.add(id)
                                            contentList.add(sentence.content)
                                        }
                                    }
                                }
                                // The whole sentence lies inside the selection.
                                if (step >= info.mStart && end <= info.mEnd) {
                                    sentence.sentenceId?.toInt()?.let { id ->
                                        if (emphasisArray[id] != null) {
                                            emphasisList.add(id)
                                            contentList.add(sentence.content)
                                        }
                                    }
                                }
                                // The selection ends in this sentence, so no later sentence can
                                // match and the walk stops.
                                if (info.mEnd <= end) {
                                    sentence.sentenceId?.toInt()?.let { id ->
                                        if (emphasisArray[id] != null) {
                                            emphasisList.add(id)
                                            contentList.add(sentence.content)
                                        }
                                    }
                                    break
                                }
                                step = end
                            }
                        }
                        logDebug("setEmphasisArray $emphasisList")
                        helper.setEmphasisArray(emphasisList)
                    }

                    // Both this callback and onSelectionStarted show the same copied toast.
                    override fun onSelectionCleared() {
                        ToastUtil.showLong(context, context.getString(R.string.shorthand_has_copied))
                    }

                    override fun onSelectionStarted() {
                        ToastUtil.showLong(context, context.getString(R.string.shorthand_has_copied))
                        listener.onEditStart()
                    }

                    // An update is forwarded as listener.onSelectionCleared, together with the
                    // paragraph.
                    override fun onSelectionUpdated(info: SelectionInfo) {
                        listener.onSelectionCleared(info, paragraph)
                    }

                    override fun onHighlightLinesChanged(sentenceIds: ArrayList<Int>) {
                        listener.onIdsChanged(sentenceIds)
                    }

                    // Takes out of mEnd the inserted characters recorded before it, so the end
                    // offset points into transcript text; mStart is left as it is. Example: with
                    // {0:3, 10:1} and mEnd 12, both entries count in full, len = 4, and mEnd
                    // becomes 8. With {10:3} and mEnd 11 only 11 − 10 = 1 is counted, so mEnd
                    // becomes 10.
                    override fun onSelectionDismissed(info: SelectionInfo) {
                        var len = 0
                        spanLengths.entries.forEach { (start, spanLen) ->
                            if (start < info.mEnd) {
                                if (info.mEnd - start < spanLen) {
                                    len += info.mEnd - start
                                } else {
                                    len += spanLen
                                }
                            }
                        }
                        // When the subtraction would give zero or less, mEnd keeps its old value.
                        info.mEnd = if (info.mEnd - len > 0) info.mEnd - len else info.mEnd
                        listener.onSelectionMade(info, paragraph)
                    }
                })
                selectableViews[position] = helper
            }
            // The edit icon appears only for transcribed sessions whose deviceId is not "0000".
            if (session.transferStatus == TransferStatus.Transferred && session.deviceId != "0000") {
                holder.editView.visibility = View.VISIBLE
            } else {
                holder.editView.visibility = View.GONE
            }

            // The background is set on every bind so a recycled row does not keep the other theme.
            if (themeFlag == "1") {
                holder.rootLayout.setBackgroundResource(R.drawable.bg_fbc)
            } else {
                holder.rootLayout.setBackgroundResource(0)
            }
            // The play animation needs both a sentence of this paragraph whose id equals
            // paragraph.sentenceId and paragraph.isPlaying; setHighLight sets both.
            var isPlaying = false
            paragraph.sentences.forEach { sentence ->
                if(sentence.sentenceId != null && sentence.sentenceId!!.toInt() == paragraph.sentenceId) {
                    logDebugIf("cl", "FullTextItemHolder setPlaying sentenceId:${sentence.sentenceId}")
                    isPlaying = true
                }
            }
            logDebugIf("cl", "FullTextItemHolder isPlaying:$isPlaying paragraph:${paragraph.isPlaying}, paragraph size:${paragraph.size}")
            if (isPlaying && paragraph.isPlaying) {
                holder.playAnimation.show()
            } else {
                holder.playAnimation.hide()
            }
        } else if (holder is PlaceHolder) {
            // Only the first row after the header shows the loading animation and sync text; later
            // placeholder rows stay blank.
            if(position>1) {
                holder.placeAnimation.visibility = View.GONE
                holder.syncView.visibility = View.GONE
            }else{
                holder.placeAnimation.visibility = View.VISIBLE
                holder.syncView.visibility = View.VISIBLE
            }
        } else if (holder is EmptyItemHolder) {
            logDebugIf("cl", "FullTextApadter transferStatus：$transferStatus, isDownLoaded:$downloadStatus, isRealEmpty():${isRealEmpty()}, Network:${NetworkUtils.isNetworkAvailable()}")
            // The preview uses the first image file and shows how many images there are; a tap
            // opens the first image's collection at index 0.
            if(images.isNullOrEmpty()){
                holder.imagesLayout.visibility=View.INVISIBLE
            }else{
                holder.imagesLayout.visibility=View.VISIBLE
                holder.imageCountView.text=images!!.size.toString()
                val imgFile: File = TranslatePenFiles.getImageFile(session.userId, session.remoteId, images!![0].imageId)
                Glide.with(context).load(imgFile).into(holder.imageView)
                holder.imagesLayout.setOnClickListener {
                    listener.onTextEdited(images!![0].collectionId,0)
                }
            }
            // The tip button sends onDismiss, whether it reads as transcribe or retry, and the
            // try-speed button sends onClose.
            holder.tipView.setOnClickListener {
                listener.onDismiss()
            }
            holder.trySpeedView.setOnClickListener{
                listener.onClose()
            }

            // Checked in order: transferring shows progress; transcribed with an empty summary and
            // download status 1 or 2 shows no result; failed shows retry; transcribed with
            // localStatus 3, or localStatus 0 while offline, shows a network error; any other
            // status that is not Transferred shows not transcribed. A Transferred status matching
            // none of these leaves the recycled views as they were.
            if (transferStatus == TransferStatus.Transferring) {
                showTransferProgress(holder)
                holder.loadingView.visibility = View.GONE
            } else  if ((downloadStatus == 1 || downloadStatus == 2) && isRealEmpty() && transferStatus== TransferStatus.Transferred ) {
                holder.notTransferIcon.setImageResource(R.drawable.ic_shorthand_not_word_hint)
                holder.notTransferHint.text = context.getString(R.string.transfer_no_result_record)
                holder.tipView.visibility = View.INVISIBLE

                holder.loadingView.visibility = View.GONE
                holder.loadingView.cancelAnimation()
                showIdleState(holder)
            } else if (transferStatus == TransferStatus.Failed) {
                holder.notTransferIcon.setImageResource(R.drawable.ic_shorthand_transfer_fail_hint)
                holder.notTransferHint.text = context.getString(R.string.trans_fail)
                holder.tipView.text = context.getString(R.string.now_re_transcribe)
                holder.tipView.visibility = View.VISIBLE

                holder.loadingView.visibility = View.GONE
                holder.loadingView.cancelAnimation()
                showIdleState(holder)
            } else if (transferStatus == TransferStatus.Transferred && (session.localStatus == 3 || (session.localStatus == 0 && !NetworkUtils.isNetworkAvailable()))) {
                holder.notTransferIcon.setImageResource(R.drawable.ic_shorthand_network_error)
                holder.notTransferHint.text = context.getString(R.string.shorthand_network_error)
                holder.tipView.text = context.getString(R.string.retry)
                holder.tipView.visibility = View.VISIBLE

                holder.loadingView.visibility = View.GONE
                holder.loadingView.cancelAnimation()
                showIdleState(holder)
            } else if (transferStatus != TransferStatus.Transferred) {
                holder.notTransferIcon.setImageResource(R.drawable.ic_shorthand_not_transfer_hint)
                holder.notTransferHint.text = context.getString(R.string.shorthand_audio_not_transcribed)
                holder.tipView.text = context.getString(R.string.now_transcribe)
                holder.tipView.visibility = View.VISIBLE

                holder.loadingView.visibility = View.GONE
                holder.loadingView.cancelAnimation()
                showIdleState(holder)
            }
        }
    }

    /**
     * needsProgressAnim is a one-shot flag set by setSpeedUpVisible when the speed-up button goes
     * from shown to hidden and cleared by the next showTransferProgress. hasSpeedUp comes from
     * setTransferProgress, and speedUpShown decides whether the try-speed button is visible in
     * normal mode.
     */
    private var needsProgressAnim = false
    private var hasSpeedUp = false
    private var speedUpShown = false

    /**
     * The speed section is hidden through alpha 0, so it still takes space in the layout.
     */
    private fun showIdleState(holder: EmptyItemHolder) {
        holder.notTransferIcon.visibility = View.VISIBLE
        holder.notTransferHint.visibility = View.VISIBLE
        holder.transferAnim.visibility = View.INVISIBLE
        holder.transferProgressView.visibility = View.INVISIBLE
        holder.speedLayout.alpha = 0f
        holder.speedHintView.visibility = View.INVISIBLE
    }

    /**
     * Normal mode applies when speed-up is off and the ratio or saved time is missing, or whenever
     * the network is unavailable; `&&` binds before `||`. Example: online with hasSpeedUp true and
     * ratio 0f goes to speed mode, but its hint stays as it was because the ratio is 0.
     */
    private fun showTransferProgress(holder: EmptyItemHolder) {
        holder.notTransferHint.visibility = View.INVISIBLE
        holder.notTransferIcon.visibility = View.INVISIBLE
        holder.tipView.visibility = View.INVISIBLE
        holder.transferAnim.visibility = View.VISIBLE
        holder.transferProgressView.visibility = View.VISIBLE
        if (!hasSpeedUp && (speedUpRatio == 0f || speedUpSaveText == "0s") || !NetworkUtils.isNetworkAvailable()) {
            holder.transferAnim.setImageAssetsFolder("images_transfer_normal")
            setAnimation(holder.transferAnim, "transfer_normal.json")
            holder.speedLayout.alpha = 0f
            holder.transferProgressView.alpha = 1f
            holder.transferProgressView.show()
            // The percent is appended as is, so 37 shows the label followed by "37%".
            holder.transferProgressView.text = context.getString(R.string.shorthand_standard_transferring) + transferPercent + "%"
            if (speedUpShown) {
                holder.trySpeedView.show()
            } else {
                holder.trySpeedView.hide()
            }
        } else {
            holder.transferAnim.setImageAssetsFolder("images_transfer_speed")
            setAnimation(holder.transferAnim, "transfer_speed.json")
            holder.speedLayout.alpha = 1f
            holder.speedProgressView.text = context.getString(R.string.shorthand_speed_transfering) + transferPercent + "%"
            holder.transferProgressView.hide()
            // The ratio is shown with two decimals, so 1.5 gives "1.50", and the saved time is
            // parsed and formatted again through PayErrorMessages.
            if ((speedUpRatio != 0f) && !(speedUpSaveText == "0s")) {
                holder.speedHintView.text = context.getString(R.string.speedup_times_timesave,
                        String.format("%.2f", speedUpRatio),
                        PayErrorMessages.formatDuration(PayErrorMessages.parseSeconds(speedUpSaveText))
                )
                holder.speedHintView.show()
            }
        }
        // When the button was just hidden, the matching RecordManager task is looked up by
        // session.remoteId and enabled, and then the fade sequence runs; a missing task is skipped
        // and the animation still runs.
        if (needsProgressAnim) {
            needsProgressAnim = false
            val task = RecordManager.getInstance().getTaskById(session.remoteId)
            task?.enabled = true
            logDebug("cl setTransferProgress:percent=${task?.rate},sessionId=${task?.count},speedUpTimes=${task?.saving},timeSave=${task?.timeSave},hasSpeedUp=${task?.enabled}")
            animateSpeedButton(holder)
        }
    }

    // Fades out the speed-up button, then fades in the speed-up progress
    private fun animateSpeedButton(holder: EmptyItemHolder) {
        // The layout fade from 0 to 1 starts only from the button fade's end listener, so the two
        // 200 ms steps run one after the other, about 400 ms in all. The progress text is
        // refreshed just before the fade-in, so it shows the percent current at that moment.
        val animator = ValueAnimator.ofFloat(0f, 1f)
        animator.addUpdateListener { animation -> holder.speedLayout.alpha = animation.animatedValue as Float }
        animator.duration = 200
        val btnAnimator = ObjectAnimator.ofFloat(holder.trySpeedView, "alpha", 1f, 0f)
        btnAnimator.addListener(object: AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                holder.speedProgressView.text = context.getString(R.string.shorthand_speed_transfering) + transferPercent + "%"
                animator.start()
            }
        })
        btnAnimator.duration = 200
        btnAnimator.start()
    }

    /**
     * Calls for the file loaded last do nothing, so repeated binds do not restart the animation.
     */
    private fun setAnimation(view: RecyclableLottieAnimationView, fileName: String) {
        if (lastAnimationFile != fileName) {
            lastAnimationFile = fileName
            view.setAnimation(fileName)
            view.playAnimation()
        }
    }

    /**
     * Paragraph row views. itemLayout holds the time and edit bar hidden for Memo sessions, and
     * playAnimation is the playing indicator.
     */
    class FullTextItemHolder(view: View) : RecyclerView.ViewHolder(view) {
        val timeView = view.findViewById<TextView>(R.id.tv_item_paragraph_time)!!
        val editView = view.findViewById<ImageView>(R.id.item_paragraph_edit)!!
        val contentView = view.findViewById<TextView>(R.id.item_paragraph_content)!!
        val itemLayout = view.findViewById<ConstraintLayout>(R.id.cl_item_fulltext)
        val rootLayout = view.findViewById<ConstraintLayout>(R.id.cl_root_view)
        val playAnimation = view.findViewById<RecyclableLottieAnimationView>(R.id.iv_item_paragraph_play)
        val timeIcon = view.findViewById<ImageView>(R.id.iv_item_paragraph_time)
    }

    /**
     * Writes the labels as JSON into session.labels and sends the text and that JSON to the
     * listener.
     */
    override fun onTextLabelsChanged( text: String?,  labels: ArrayList<Label>) {
        session.labels = Gson().toJson(labels)
        listener.onLabelEdited(text,session.labels)
    }

    override fun onLabelsChanged( position: Int,  labels: ArrayList<Label>) {
        listener.onLabelsUpdated(position,labels)
    }

    override fun onLabelAction( position: Int,  label: String?,  labels: ArrayList<Label>) {

    }

    override fun onPositionClicked( position: Int) {

    }

    /**
     * Sends the header position and the sorted label list so the listener can open label editing.
     */
    inner class TagAddClickListener( private val position:Int,private val labels:ArrayList<Label>):View.OnClickListener{
        override fun onClick(v: View?) {
           listener.onLabelsUpdated(position,labels)
        }

    }
    inner class LabelLongClickListener( private val label:Label,private val position:Int,private val labels:ArrayList<Label>,private val listener:LabelListener):View.OnLongClickListener{
        override fun onLongClick(v: View): Boolean {
            this@FullTextAdapter.listener.onOperatingPopWindow(label,position,labels,listener,v)
            return true

        }

    }
    /**
     * The item is inflated without a parent, so FlexboxLayout params are set by hand: top margin 8
     * dp, right margin 9 dp. isExpand picks the color and background; the only caller passes
     * false.
     */
    private fun createLabelView(label: Label, showDel: Boolean = false, isExpand: Boolean = false): TextView {
        val flexItem: View = inflater.inflate(R.layout.item_textview_in_flex, null, false)
        val textView: TextView = flexItem.findViewById(R.id.item_flex_textview)
        val params = FlexboxLayout.LayoutParams(FlexboxLayout.LayoutParams.WRAP_CONTENT, FlexboxLayout.LayoutParams.WRAP_CONTENT)
        val margin = dpToPx(9f)
        params.setMargins(0, dpToPx(8f), margin, 0)
        textView.text = label.name
        textView.setTextColor(context.resources.getColor(if (isExpand)R.color._8B5637 else R.color._908F9D))
        textView.setBackgroundResource(if (isExpand) R.drawable.shape_tag_isexpand_bg else R.drawable.shape_tag_bg)
        textView.layoutParams = params
        return textView
    }

    /**
     * Built like a label chip; isEdit picks the selector drawable, and the only caller passes
     * false.
     */
    private fun createAddTagView(isdelete: Boolean = false, isEdit: Boolean = false): ImageView {
        val inflater = this.inflater.inflate(R.layout.item_imageview_in_flex, null, false)
        val addImageView = inflater.findViewById<ImageView>(R.id.item_flex_imageview)
        addImageView.setImageResource(if (isEdit) R.drawable.selector_shortand_isexpand_addtag else R.drawable.selector_shortand_notexpand_addtag)
        val params = FlexboxLayout.LayoutParams(FlexboxLayout.LayoutParams.WRAP_CONTENT, FlexboxLayout.LayoutParams.WRAP_CONTENT)
        val margin = dpToPx(9f)
        params.setMargins(0, dpToPx(8f), margin, 0)
        addImageView.layoutParams = params
        return addImageView
    }
    /**
     * Adding 0.5 before truncating rounds to the nearest pixel: at density 2.75, 9 dp gives 24.75
     * + 0.5 = 25.25, so 25.
     */
    fun dpToPx(dp: Float): Int {
        val scale: Float = context.resources.displayMetrics.density
        return (dp * scale + 0.5f).toInt()
    }

    /**
     * Used by speaker-label spans: the name-and-tag click becomes onTextAction. Each call builds a
     * new listener.
     */
    private fun createSpeakerListener(): ItemClickListener {
        return object : ItemClickListener {

            override fun onClick(position: Int) {
                listener.onPositionChanged(position)
            }

            override fun onClick(text: String, atTime: Int) {
                listener.onTextAction(text,atTime)

            }
        }
    }

    /**
     * Used by sentence spans: the Int click carries the sentence's startAt and becomes
     * onPositionChanged.
     */
    private fun createSentenceListener(): ItemClickListener {
        return object : ItemClickListener {

            override fun onClick(position: Int) {
                listener.onPositionChanged(position)
            }

            override fun onClick(text: String, atTime: Int) {
                listener.onTextAction(text,atTime)

            }
        }
    }

    /**
     * A paragraph with a null or empty speakerName is built without speaker prefixes. The
     * builder's text is asserted not null.
     */
    private fun buildParagraphText(paragraph: Paragraph, spanLengths: HashMap<Int, Int>): SpannableStringBuilder {
        val spBuilder = SpanUtil.createBuilder()
        val speakerName = paragraph.speakerName
        if (speakerName == null || speakerName.isEmpty()) {
            return spBuilder.run {
                appendPlainSentences(paragraph, this, spanLengths)
                this
            }.getText()!!
        } else {
            return spBuilder.run {
                appendSpeakerSentences(paragraph, this, spanLengths)
                this
            }.getText()!!
        }
    }



    /**
     * speakerName is split on commas, and sentence.tag is a 1-based index into that list, so tag 1
     * is the first name; a tag must not exceed the number of names. Sentences with empty content
     * are skipped whole, with no image check and no update of lastSpeakerTag.
     */
    private fun appendSpeakerSentences(paragraph: Paragraph, spBuilder: SpanUtil.SpanBuilder, spanLengths: HashMap<Int, Int>) {
        val speakerList = paragraph.speakerName.split(",")
        var lastSpeakerTag = 0
        var lastSentenceId = 0
        // Images are copied, so removing the ones shown leaves paragraph.imageList unchanged, and
        // the loop below walks a second copy so it can remove during iteration. imageIndex starts
        // at paragraph.imageIndex and goes up once for each image shown.
        val imageList = ArrayList<Image>(paragraph.imageList ?: ArrayList())
        var imageIndex = paragraph.imageIndex
        paragraph.sentences.forEach { sentence: Sentence ->
            var wordCountPlus = sentence.content
            if (wordCountPlus.isNotEmpty()) {
                ArrayList<Image>(imageList).forEach { image ->
                    if (image.markTime <= sentence.startAt) {
                        val imgFile: File = TranslatePenFiles.getImageFile(session.userId, session.remoteId, image.imageId)
                        if (imgFile.exists()) {
                            val originSpanStart = spBuilder.getText()!!.length
                            // The newlines and the image share one clickable span, which opens the
                            // image's collection at its index. Image characters are not recorded
                            // in spanLengths.
                            spBuilder.append("\n")
                            val imgUri: Uri = FileUtils2.getUriForFile(context, imgFile)
                            spBuilder.appendImage(context, imgUri)
                            spBuilder.append("\n")
                            imageList.remove(image)
                            val originSpanEnd = spBuilder.getText()!!.length
                            val clickIndex = imageIndex
                            spBuilder.getText()?.setSpan(object : ClickableSpan() {
                                override fun onClick(widget: View) {
                                    listener.onTextEdited(image.collectionId, clickIndex)
                                }
                            }, originSpanStart, originSpanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                            imageIndex++
                        }
                    }
                }
                // speaker name prefix when the speaker changes
                if (sentence.tag > 0 && lastSpeakerTag != sentence.tag) {
                    // Every speaker change except the first gets a newline first, and its length
                    // is recorded. Inserting at the current length is the same as appending.
                    if (lastSpeakerTag != 0) {
                        val lineStart = spBuilder.getText()!!.length
                        spanLengths[spBuilder.getPlainText().length] = "\n".length
                        spBuilder.getText()?.insert(lineStart, "\n")
                    }
                    // The label ends with a full-width colon, and its length is recorded so
                    // selection offsets can skip it.
                    val speakerLabel = speakerList[sentence.tag - 1] + "："
                    spanLengths[spBuilder.getPlainText().length] = speakerLabel.length
                    spBuilder.appendColor(speakerLabel, Color.parseColor("#28A0F5"))
                    val speakerEnd = spBuilder.getText()!!.length
                    // The label gets both the color and a speaker click span that carries the name
                    // and tag.
                    spBuilder.getText()?.setSpan(SentenceClickSpan(createSpeakerListener(), Color.parseColor("#28A0F5"), speakerList[sentence.tag - 1], sentence.tag), speakerEnd - speakerLabel.length, speakerEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    // Resetting to 0 makes the first emphasised sentence after a speaker change
                    // get a marker again.
                    lastSentenceId = 0
                }
                // Emphasis and sound info are looked up by sentenceId, which must not be null
                // here.
                val hasEmphasis: Boolean = paragraph.emphasisArray != null && paragraph.emphasisArray!![sentence.sentenceId!!] != null
                if (hasEmphasis) {
                    // The "A" marker in the custom typeface opens each emphasised run: after a
                    // reset, or when the id jumps by more than one. Example: last 4 and current 5
                    // gives no marker; last 4 and current 7 gives a marker. Without a typeface no
                    // marker is drawn.
                    if (App.getInstance()?.getTypeface() != null && ((sentence.sentenceId!! - lastSentenceId) > 1 || lastSentenceId == 0)) {
                        spanLengths[spBuilder.getPlainText().length] = "A".length
                        spBuilder.appendTypeface("A", "trfont", App.getInstance()?.getTypeface())
                        spBuilder.foregroundLast("A", App.getApplication()!!.resources.getColor(R.color.Orange))
                        spBuilder.backgroundLast("A", App.getApplication()!!.resources.getColor(R.color._FFF0C7))
                    }
                    spBuilder.appendBackground(sentence.content, App.getApplication()!!.resources.getColor(R.color._FFF0C7))
                    // Sound text is appended in bold after the sentence and added to
                    // wordCountPlus, so the highlight and the click span cover it.
                    // getSoundTypeText returns "" for unknown types, which records a zero length.
                    val sound = paragraph.soundInfoArray?.get(sentence.sentenceId!!)

                    if(sound!=null) {
                        val sourceSound = paragraph.soundInfoArray?.get(sentence.sentenceId!!)
                        spanLengths[spBuilder.getPlainText().length] = getSoundTypeText(sourceSound!!.type).length
                        (spBuilder.appendStyle(getSoundTypeText(sourceSound.type), Typeface.BOLD))
                        spBuilder.backgroundLast(getSoundTypeText(sourceSound.type), App.getApplication()!!.resources.getColor(R.color._FFF0C7))
                        wordCountPlus += getSoundTypeText(sourceSound.type)
                    }
                    lastSentenceId = sentence.sentenceId!!
                } else {
                    spBuilder.append(sentence.content)
                    val sound = paragraph.soundInfoArray?.get(sentence.sentenceId!!)
                    if(sound!=null){
                        val sourceSound = paragraph.soundInfoArray?.get(sentence.sentenceId!!)
                        spanLengths[spBuilder.getPlainText().length] = getSoundTypeText(sourceSound!!.type).length

                        (spBuilder.appendStyle(getSoundTypeText(sourceSound.type), Typeface.BOLD))
                        wordCountPlus += getSoundTypeText(sourceSound.type)
                    }
                }
                // The sentence currently being played is colored orange, sound text included.
                if (sentence.sentenceId != null && sentence.sentenceId == paragraph.sentenceId) {
                    spBuilder.foregroundLast(wordCountPlus, App.getApplication()!!.resources.getColor(R.color.Orange))
                }
                val sentenceEnd = spBuilder.getText()!!.length
                // The click span is measured back from the end by wordCountPlus.length, so it
                // covers the content and any sound text and seeks to the sentence's startAt.
                spBuilder.getText()?.setSpan(SentenceClickSpan(createSentenceListener(), null, sentence.startAt.toInt()), sentenceEnd - wordCountPlus.length, sentenceEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                lastSpeakerTag = sentence.tag
            }
        }
        // Images left over, because no later sentence started after them or their file was missing
        // earlier, are added after the last sentence if their file exists now.
        imageList.forEach { image ->
            val imgFile: File = TranslatePenFiles.getImageFile(session.userId, session.remoteId, image.imageId)
            if (imgFile.exists()) {
                val originSpanStart = spBuilder.getText()!!.length
                spBuilder.append("\n")
                val imgUri: Uri = FileUtils2.getUriForFile(context, imgFile)
                spBuilder.appendImage(context, imgUri)
                spBuilder.append("\n")
                val originSpanEnd = spBuilder.getText()!!.length
                val clickIndex = imageIndex
                spBuilder.getText()?.setSpan(object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        listener.onTextEdited(image.collectionId, clickIndex)
                    }
                }, originSpanStart, originSpanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                imageIndex++
            }
        }
    }

    /**
     * Images are placed as in appendSpeakerSentences, without speaker labels. The applause or
     * laughter text for soundTag 1 or 2 goes before the sentence, and it is not recorded in
     * spanLengths or included in the sentence's click span.
     */
    private fun appendPlainSentences(paragraph: Paragraph, spBuilder: SpanUtil.SpanBuilder, spanLengths: HashMap<Int, Int>) {
        var lastPlay=false
        val imageList = ArrayList<Image>(paragraph.imageList ?: ArrayList())
        var imageIndex = paragraph.imageIndex
        paragraph.sentences.forEach { sentence: Sentence ->
            var wordCountPlus = sentence.content
            if (wordCountPlus.isNotEmpty()) {
                ArrayList<Image>(imageList).forEach { image ->
                    if (image.markTime <= sentence.startAt) {
                        val imgFile: File = TranslatePenFiles.getImageFile(session.userId, session.remoteId, image.imageId)
                        if (imgFile.exists()) {
                            val originSpanStart = spBuilder.getText()!!.length
                            spBuilder.append("\n")
                            val imgUri: Uri = FileUtils2.getUriForFile(context, imgFile)
                            spBuilder.appendImage(context, imgUri)
                            spBuilder.append("\n")
                            imageList.remove(image)
                            val originSpanEnd = spBuilder.getText()!!.length
                            val clickIndex = imageIndex
                            spBuilder.getText()?.setSpan(object : ClickableSpan() {
                                override fun onClick(widget: View) {
                                    listener.onTextEdited(image.collectionId, clickIndex)
                                }
                            }, originSpanStart, originSpanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                            imageIndex++
                        }
                    }
                }
                if((sentence.soundTag == 1) ) {
                    spBuilder.appendStyle(applauseDesc, Typeface.BOLD)
                }
                else if((sentence.soundTag == 2)) {
                    spBuilder.appendStyle(laughterDesc, Typeface.BOLD)
                }
                val hasEmphasis: Boolean = paragraph.emphasisArray != null && paragraph.emphasisArray!![sentence.sentenceId!!] != null
                if (hasEmphasis) {
                    // A marker opens each run of emphasised sentences that follow one another in
                    // list order; lastPlay keeps its value across sentences with empty content.
                    if (!lastPlay&&App.getInstance()?.getTypeface() != null) {

                        spanLengths[spBuilder.getPlainText().length] = "A".length
                        spBuilder.appendTypeface("A", "trfont", App.getInstance()?.getTypeface())
                        spBuilder.foregroundLast("A", App.getApplication()!!.resources.getColor(R.color.Orange))
                        spBuilder.backgroundLast("A", App.getApplication()!!.resources.getColor(R.color._FFF0C7))
                    }
                    lastPlay=true
                    spBuilder.appendBackground(sentence.content, App.getApplication()!!.resources.getColor(R.color._FFF0C7))
                    val sound = paragraph.soundInfoArray?.get(sentence.sentenceId!!)

                    if(sound!=null) {
                        val sourceSound = paragraph.soundInfoArray?.get(sentence.sentenceId!!)
                        spanLengths[spBuilder.getPlainText().length] = getSoundTypeText(sourceSound!!.type).length
                        (spBuilder.appendStyle(getSoundTypeText(sourceSound.type), Typeface.BOLD))
                        spBuilder.backgroundLast(getSoundTypeText(sourceSound.type), App.getApplication()!!.resources.getColor(R.color._FFF0C7))
                       wordCountPlus += getSoundTypeText(sourceSound.type)
                    }
                } else {
                    lastPlay=false
                    spBuilder.append(sentence.content)
                    val sound = paragraph.soundInfoArray?.get(sentence.sentenceId!!)
                    if(sound!=null) {
                        val sourceSound = paragraph.soundInfoArray?.get(sentence.sentenceId!!)
                        spanLengths[spBuilder.getPlainText().length] = getSoundTypeText(sourceSound!!.type).length
                        (spBuilder.appendStyle(getSoundTypeText(sourceSound.type), Typeface.BOLD))
                        wordCountPlus += getSoundTypeText(sourceSound.type)
                    }
                }
                if (sentence.sentenceId != null && sentence.sentenceId == paragraph.sentenceId) {
                    spBuilder.foregroundLast(wordCountPlus, App.getApplication()!!.resources.getColor(R.color.Orange))
                }
                // The click span covers the content plus any trailing sound text and seeks to
                // startAt.
                val sentenceEnd = spBuilder.getText()!!.length
                spBuilder.getText()?.setSpan(SentenceClickSpan(createSentenceListener(), null, sentence.startAt.toInt()), sentenceEnd - wordCountPlus.length, sentenceEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
        imageList.forEach { image ->
            val imgFile: File = TranslatePenFiles.getImageFile(session.userId, session.remoteId, image.imageId)
            if (imgFile.exists()) {
                val originSpanStart = spBuilder.getText()!!.length
                spBuilder.append("\n")
                val imgUri: Uri = FileUtils2.getUriForFile(context, imgFile)
                spBuilder.appendImage(context, imgUri)
                spBuilder.append("\n")
                val originSpanEnd = spBuilder.getText()!!.length
                val clickIndex = imageIndex
                spBuilder.getText()?.setSpan(object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        listener.onTextEdited(image.collectionId, clickIndex)
                    }
                }, originSpanStart, originSpanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                imageIndex++
            }
        }
    }

    /**
     * Matches on the enum values' string form; any other type gives an empty string.
     */
    private fun getSoundTypeText(soundType:String):String{
        if (soundType == NonSpeechSoundType.SET_APPLAUSE.toString()) {
            return applauseDesc
        }
        if (soundType == NonSpeechSoundType.SET_LAUGHTER.toString()) {
            return laughterDesc
        }
        return ""
    }

    /**
     * Replaces the list and state and then notifies position. For position -1, a not-loaded state
     * refreshes only row 1, and a loaded state rebinds everything because the row count and types
     * may change.
     */
    fun updateItems(item: List<Paragraph>, position: Int, isLoaded: Boolean, isDownloaded: Int, transferStatus: TransferStatus, record: Record?, images: List<Image>?) {
        logDebug("FullTextAdapter setFulltextData newItems：${item.size}")
        this.downloadStatus = isDownloaded
        this.transferStatus = transferStatus
        this.isLoaded = isLoaded
        this.paragraphs = item
        this.record = record
        this.images = images
        notifyItemChanged(position)
        if (position == -1) {
            if (!isLoaded) {
                notifyItemRangeChanged(1, 1)
            } else notifyDataSetChanged()
        }
    }

    /**
     * Music sessions and transferring sessions rebind every row, since the row count or types can
     * change; any other change refreshes only the header.
     */
    fun updateSession(item: Session) {
        this.session = item
        if (session.recordType == RecordType.Music || session.transferStatus == TransferStatus.Transferring) {
            notifyDataSetChanged()
        } else {
            notifyItemChanged(0)
        }
    }

    /**
     * Applies only while the summary is empty, because only then is row 1 the empty-state row that
     * shows progress.
     */
    fun setTransferProgress(percent: Int, hasSpeedUp: Boolean, ratio: Float, timeSave: String) {
        if (this.isRealEmpty()) {
            transferPercent = percent
            this.hasSpeedUp = hasSpeedUp
            this.speedUpRatio = ratio
            this.speedUpSaveText = timeSave
            notifyItemChanged(1)
        }
    }

    /**
     * Clears the ratio and saved time but keeps hasSpeedUp, so normal mode comes back only if
     * hasSpeedUp is false or the network is unavailable.
     */
    fun resetTransferProgress(percent: Int) {
        if (this.isRealEmpty()) {
            transferPercent = percent
            speedUpRatio = 0f
            speedUpSaveText = "0s"
            notifyItemChanged(1)
        }
    }

    /**
     * The fade animation is armed only when the button goes from shown to hidden; every other call
     * disarms it.
     */
    fun setSpeedUpVisible(show: Boolean) {
        if (isRealEmpty()) {
            if (speedUpShown && !show) {
                needsProgressAnim = true
            } else {
                needsProgressAnim = false
            }
            speedUpShown = show
            notifyItemChanged(1)
        }
    }

    /**
     * Selections are hidden and reset, but the map keeps its entries.
     */
    fun releaseSelectableViews() {
        selectableViews.values.forEach {
            it.hideSelectView()
            it.resetSelectionInfo()
        }
    }

    /**
     * Only the header shows save progress, so only row 0 is refreshed.
     */
    fun setTransferState(transferState: SaveTimeInfo?) {
        this.transferState = transferState
        notifyItemChanged(0)
    }

    // Storage tip text by transfer status, storage status and local flag
    private fun initStorageTips(view: TextView, transferStatus: TransferStatus, storageStatus: StorageStatus, localStatus: Int) {
        // Sessions whose deviceId is "0000" show no storage tip.
        if (session.deviceId == "0000") {
            view.hide()
            return
        }
        // Any localStatus other than 1 counts as 0. The key joins the transfer status name, the
        // storage status's string form and the flag, for example Failed_Temp_0.
        val localFlag = if (localStatus == 1) 1 else 0
        val status = transferStatus.name + "_" + storageStatus + "_" + localFlag
        logDebug("initStorageTips status:$status")
        // when takes the first matching branch, so the Failed_Temp keys listed in both the first
        // and third groups always get the local text. Only the Member branch calls show; the
        // others change the text but not the visibility.
        when (status) {
            TransferStatus.Create.name + "_" + StorageStatus.Create.name + "_1",
            TransferStatus.Realtime.name + "_" + StorageStatus.Create.name + "_1",
            TransferStatus.Transferred.name + "_" + StorageStatus.Create.name + "_1",
            TransferStatus.Failed.name + "_" + StorageStatus.Create.name + "_1",
            TransferStatus.Order.name + "_" + StorageStatus.Create.name + "_1",
            TransferStatus.Failed.name + "_" + StorageStatus.Temp.name + "_1",
            TransferStatus.Failed.name + "_" + StorageStatus.Temp.name + "_0" -> {
                view.text = context.getString(R.string.shorthand_storage_tips_local)
            }
            TransferStatus.Create.name + "_" + StorageStatus.Member.name + "_1",
            TransferStatus.Create.name + "_" + StorageStatus.Member.name + "_0",
            TransferStatus.Realtime.name + "_" + StorageStatus.Member.name + "_1",
            TransferStatus.Realtime.name + "_" + StorageStatus.Member.name + "_0",
            TransferStatus.Transferred.name + "_" + StorageStatus.Member.name + "_1",
            TransferStatus.Transferred.name + "_" + StorageStatus.Member.name + "_0",
            TransferStatus.Failed.name + "_" + StorageStatus.Member.name + "_1",
            TransferStatus.Failed.name + "_" + StorageStatus.Member.name + "_0",
            TransferStatus.Order.name + "_" + StorageStatus.Member.name + "_1",
            TransferStatus.Transferring.name + "_" + StorageStatus.Member.name + "_1",
            TransferStatus.Transferring.name + "_" + StorageStatus.Member.name + "_0" -> {
                view.show()
                view.text = context.getString(R.string.shorthand_storage_tips_member)
            }
            TransferStatus.Create.name + "_" + StorageStatus.Temp.name + "_1",
            TransferStatus.Create.name + "_" + StorageStatus.Temp.name + "_0",
            TransferStatus.Realtime.name + "_" + StorageStatus.Temp.name + "_1",
            TransferStatus.Realtime.name + "_" + StorageStatus.Temp.name + "_0",
            TransferStatus.Transferred.name + "_" + StorageStatus.Temp.name + "_1",
            TransferStatus.Transferred.name + "_" + StorageStatus.Temp.name + "_0",
            TransferStatus.Failed.name + "_" + StorageStatus.Temp.name + "_1",
            TransferStatus.Failed.name + "_" + StorageStatus.Temp.name + "_0" -> {
                // Days left are floored: an expiry 2.5 days away shows 2, less than one day shows
                // the 24-hour text, and a past expiry shows the local text.
                val currentTimeMillis = System.currentTimeMillis()
                if (session.expiredTime > currentTimeMillis) {
                    val days = (session.expiredTime - currentTimeMillis) / 86400000
                    if (days > 0L) {
                        view.text = context.getString(R.string.shorthand_storage_tips_temp, days.toString())
                    } else {
                        view.text = context.getString(R.string.shorthand_storage_tips_temp_24)
                    }
                } else {
                    view.text = context.getString(R.string.shorthand_storage_tips_local)
                }
            }
            else -> {
                view.text = context.getString(R.string.shorthand_storage_tips_local)
            }
        }
    }

    // Hides the save-to-cloud entry when the session is already stored in the cloud
    private fun updateStorageVisibility(view: TextView, transferStatus: TransferStatus, storageStatus: StorageStatus, localStatus: Int) {
        // Sessions whose deviceId is "0000" never show the save-to-cloud entry.
        if (session.deviceId == "0000") {
            view.hide()
            return
        }
        // The key is built as in initStorageTips. Listed keys, such as Transferring_Temp_0, hide
        // the entry, and every other key, such as Create_Temp_1, shows it.
        val localFlag = if (localStatus != 1) 0 else 1
        val status = transferStatus.name + "_" + storageStatus + "_" + localFlag
        when (status) {
            TransferStatus.Create.name + "_" + StorageStatus.Member.name + "_1",
            TransferStatus.Create.name + "_" + StorageStatus.Member.name + "_0",
            TransferStatus.Realtime.name + "_" + StorageStatus.Member.name + "_1",
            TransferStatus.Realtime.name + "_" + StorageStatus.Member.name + "_0",
            TransferStatus.Transferring.name + "_" + StorageStatus.Member.name + "_1",
            TransferStatus.Transferring.name + "_" + StorageStatus.Member.name + "_0",
            TransferStatus.Transferring.name + "_" + StorageStatus.Temp.name + "_1",
            TransferStatus.Transferring.name + "_" + StorageStatus.Temp.name + "_0",
            TransferStatus.Transferring.name + "_" + StorageStatus.Order.name + "_1",
            TransferStatus.Transferring.name + "_" + StorageStatus.Order.name + "_0",
            TransferStatus.Transferred.name + "_" + StorageStatus.Member.name + "_1",
            TransferStatus.Transferred.name + "_" + StorageStatus.Member.name + "_0",
            TransferStatus.Failed.name + "_" + StorageStatus.Member.name + "_1",
            TransferStatus.Failed.name + "_" + StorageStatus.Member.name + "_0",
            TransferStatus.Order.name + "_" + StorageStatus.Member.name + "_1" -> view.hide()
            else -> view.show()
        }
    }

    /**
     * Built either for a sentence, carrying startAt, or for a speaker, carrying the name and tag;
     * onClick calls the listener overload that matches what was set.
     */
    class SentenceClickSpan : ClickableSpan {
        private var listener: ItemClickListener

        private var startAt: Int? = null
        private var speakerName: String? = null
        private var speakerTag: Int? = null
        private var colorValue :Int? = null

        constructor(listener: ItemClickListener, color: Int?, startAt: Int) {
            this.listener = listener
            this.colorValue = color
            this.startAt = startAt
        }

        constructor(listener: ItemClickListener, color: Int?, speakerName: String, speakerTag: Int) {
            this.listener = listener
            this.colorValue = color
            this.speakerName = speakerName
            this.speakerTag = speakerTag
        }


        /**
         * super is not called, so there is no underline and no link color; the paint's color
         * changes only when a color was given, as for speaker labels.
         */
        override fun updateDrawState(ds: TextPaint) {
            colorValue?.let {
                ds.color = colorValue!!
            }
        }

        override fun onClick(widget: View?) {
            startAt?.let {
                listener.onClick(startAt!!)
            }
            speakerName?.let {
                speakerTag?.let {
                    listener.onClick(speakerName!!, speakerTag!!)
                }
            }

        }
    }

    /**
     * focusedParagraph, lastSentenceId and lastPlaying persist between setHighLight calls, so a
     * row is redrawn only when its highlight changes.
     */
    private var focusedParagraph: Paragraph? = null
    private var lastSentenceId = -1
    private var lastPlaying = false
    /**
     * A null paragraph clears the old focus; otherwise a switch of paragraph (compared with
     * equals) clears and redraws the old one. The sentence whose inclusive startAt..endAt range
     * contains start becomes paragraph.sentenceId, and the row is redrawn only when the playing
     * flag or sentence changes or the last id was 0. Returns the content of the last matching
     * sentence, or "" when none matches.
     */
    fun setHighLight(paragraph: Paragraph?, start: Int, isPlaying: Boolean): String {
        logDebugIf("cl", "setHighLight start:$start, isPlaying:$paragraph")
        var content = ""
        if(paragraph==null){
            focusedParagraph?.sentenceId = -1
            // With no earlier focus indexOf gives -1, so position 0, the header, is refreshed.
            // focusedParagraph keeps its value here.
            val lastFocused = paragraphs.indexOf(focusedParagraph) + 1
            notifyItemChanged(lastFocused)
            return content
        }
        paragraph.isPlaying = isPlaying
        if (focusedParagraph != paragraph) {
            focusedParagraph?.sentenceId = -1
            logDebugIf("cl", "setHighLight lastParagraph:$focusedParagraph, paragraph:$paragraph")
            val lastFocused = paragraphs.indexOf(focusedParagraph) + 1
            notifyItemChanged(lastFocused)
            focusedParagraph = paragraph
        }
        paragraph.sentences.forEach {sentence ->
            if (start >= sentence.startAt && start <= sentence.endAt) {
                paragraph.sentenceId = sentence.sentenceId?.toInt() ?: -1
                //set状态改变才更新

                logDebugIf("cl", "setHighLight $lastPlaying==${paragraph.isPlaying}, $lastSentenceId==${paragraph.sentenceId}")
                // lastSentenceId and lastPlaying are shared by all paragraphs, so moving to
                // another paragraph with the same id and playing state does not pass this check.
                if (paragraph.isPlaying != lastPlaying || paragraph.sentenceId != lastSentenceId || lastSentenceId == 0) {
                    logDebugIf("cl", "setHighLight lastPlay:$lastPlaying, lastSentenceId:$lastSentenceId" +
                            " paragraph.sentenceId:${paragraph.sentenceId}")
                    val highLight = paragraphs.indexOf(paragraph) + 1
                    notifyItemChanged(highLight)
                    lastSentenceId = sentence.sentenceId?.toInt()?: -1
                    lastPlaying = isPlaying
                }
                content = sentence.content
            }
        }
        return content
    }
}
