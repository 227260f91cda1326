/*
 * Renders one session's detail list in a RecyclerView. Adapter position 0 is a header showing the
 * session's title, date and storage status, and every later position maps to items[position-1], so
 * paragraph row indices are offset by one throughout. Shorthand sessions show one text per
 * paragraph, with an optional speaker prefix, a coloured sentence range and text selection
 * reported to the action listener. Other session types show source and foreign text, and the whole
 * source text is one clickable span that reports the paragraph's startAt. setHighlight writes
 * focus offsets into the Paragraph objects and refreshes their rows, and onBindViewHolder reads
 * those offsets back; updateItems and setSyncVisible only change state, so the caller must trigger
 * a refresh afterwards.
 */
package com.evrovan.teemo.translatepen.business.shorthand.adapter

import android.content.Context
import android.graphics.Color
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.RecyclerView
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.airbnb.lottie.LottieAnimationView
import com.evrovan.teemo.log.util.hide
import com.evrovan.teemo.log.util.logDebug
import com.evrovan.teemo.log.util.makeSelectable
import com.evrovan.teemo.log.util.show
import com.evrovan.teemo.log.util.dip2px
import com.evrovan.teemo.selectabletextview.SelectionCallback
import com.evrovan.teemo.selectabletextview.SelectionInfo
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.bean.Paragraph
import com.evrovan.teemo.translatepen.business.shorthand.view.ShorthandActivity
import com.evrovan.teemo.translatepen.common.view.RecyclableLottieAnimationView
import com.evrovan.teemo.translatepen.room.FontSizeType
import com.evrovan.teemo.translatepen.room.Session
import com.evrovan.teemo.translatepen.room.SessionType
import com.evrovan.teemo.translatepen.room.StorageStatus
import com.evrovan.teemo.translatepen.room.TransferStatus
import com.evrovan.teemo.translatepen.util.TimeUtils

/**
 * The parent receives an empty list, and this class keeps its own copy in items, so every position
 * lookup and count below uses that copy rather than the parent's list.
 */
class ShorthandDetailAdapter(private val context: Context,
                             session: Session,
                             private val inflater: LayoutInflater,
                             private val actionListener: ParagraphActionListener,
                             items: List<Paragraph>) :
        ShorthandAdapter(context, session, inflater, actionListener, ShorthandActivity.ShorthandType.DETAIL, ArrayList<Paragraph>()) {
    /**
     * Copied at construction, so later changes to the caller's list are not seen; new data arrives
     * only through updateItems.
     */
    private val items: ArrayList<Paragraph> = ArrayList<Paragraph>(items)
    /**
     * The JVM getter name is changed so that this private property does not clash with the
     * getSession() it delegates to.
     */
    @get:JvmName("detailSession")
    private val session get() = getSession()
    /**
     * The paragraph whose focus offsets setHighlight last set; when focus moves, its focusStart is
     * reset to -1 and its row is refreshed.
     */
    private var focusedParagraph: Paragraph? = null
    /**
     * Read only when the header row is bound, so a change made through setSyncVisible shows only
     * after that row is rebound.
     */
    private var syncVisible: Boolean = false
    private val colors: IntArray = intArrayOf(
            Color.parseColor("#FF9139"),
            Color.parseColor("#3CCFFF"),
            Color.parseColor("#00EDA3"),
            Color.parseColor("#B185FF"))

    /**
     * Builds a listener for ColorClickSpan: a plain click forwards the paragraph's startAt to
     * onItemSelected, and the speaker-name overload does nothing.
     */
    private fun createClickListener(): ItemClickListener {
        return object : ItemClickListener {
            override fun onClick(startAt: Int) {
                actionListener.onItemSelected(startAt)
            }

            override fun onClick(speakerName: String, position: Int) {
            }
        }
    }

    /**
     * Shared by both paragraph layouts. The fields are nullable so that a layout without one of
     * these ids leaves that field null instead of failing, and every caller below reaches them
     * with safe calls.
     */
    class MyHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val itemContainer: ViewGroup? = view.findViewById<ConstraintLayout>(R.id.cl_item)
        private val linearContainer: ViewGroup? = view.findViewById<LinearLayout>(R.id.ll_item)
        private val titleView: TextView? = view.findViewById<TextView>(R.id.tv_title)
        private val sourceView: TextView? = view.findViewById<TextView>(R.id.item_source)
        private val targetView: TextView? = view.findViewById<TextView>(R.id.item_target)
        private val editIcon: ImageView? = view.findViewById<ImageView>(R.id.iv_edit)
        private val markIcon: ImageView? = view.findViewById<ImageView>(R.id.iv_mark)

        fun getItemContainer(): ViewGroup? {
            return linearContainer
        }

        fun getTitleView(): TextView? {
            return titleView
        }

        fun getSourceView(): TextView? {
            return sourceView
        }

        fun getTargetView(): TextView? {
            return targetView
        }

        fun getEditIcon(): ImageView? {
            return editIcon
        }

        fun getMarkIcon(): ImageView? {
            return markIcon
        }
    }

    /**
     * Picks the layout from the view type. Paragraph rows also depend on the session type:
     * shorthand sessions use the single-text layout, and every other type uses the layout with
     * source and target views.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == typeTop) {
            val layout = inflater.inflate(R.layout.item_shorthand_detail_top, parent, false)
            return TopHolder(layout)
        }
        if (viewType == typePlaceholder) {
            val layout = inflater.inflate(R.layout.item_layout_placeholder, parent, false)
            return PlaceHolder(layout)
        }
        if (session.type == SessionType.Shorthand) {
            val layout = inflater.inflate(R.layout.item_layout_paragraph, parent, false)
            return MyHolder(layout)
        } else {
            val layout = inflater.inflate(R.layout.item_layout_paragraph_2, parent, false)
            return MyHolder(layout)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is MyHolder) {
            // When the list is empty, getItemCount still reports one row after the header, and
            // that row may be a paragraph row; returning here leaves it unbound instead of reading
            // items[0].
            if (items.size == 0) {
                return
            }
            val item = items[position-1]
            if (session.type == SessionType.Shorthand) {
                val holderView = holder.getTitleView()
                holderView?.let {
                    val paragraph = items[position-1]
                    // The speaker prefix is added only when tag is positive. Its length shifts the
                    // focus span below, because the focus offsets count from the start of content.
                    val startedAt = if (paragraph.tag > 0) "${paragraph.speakerName}：" else ""
                    if (paragraph.focusStart < 0) {
                        val sb = SpannableStringBuilder("$startedAt${paragraph.content}")
                        it.text = sb
                        it.movementMethod = LinkMovementMethod.getInstance()
                    } else {
                        logDebug(it,"SET SPAN start = ${paragraph.focusStart} - ${paragraph.focusEnd} - ${paragraph.content.length}")
                        val sb = SpannableStringBuilder("$startedAt${paragraph.content}")
                        // Example: speaker "A" gives the two-character prefix "A：". With content
                        // of length 11 and focus 6..11, the span covers 8..13 of the combined
                        // text. Offsets beyond the content length leave the text uncoloured.
                        if (paragraph.focusStart < paragraph.content.length && paragraph.focusEnd <= paragraph.content.length) {
                            // focus offsets are relative to the content, so both ends skip the speaker prefix
                            sb.setSpan(ForegroundColorSpan(Color.parseColor("#FF8932")), paragraph.focusStart + startedAt.length, paragraph.focusEnd + startedAt.length, 33)
                        }
                        it.text = sb
                    }
                    // Selection events reach the listener only for sessions stored as Temp or
                    // Member. Dismissal and updates pass the current paragraph, and a new
                    // selection first clears the old one.
                    if (session.storageStatus == StorageStatus.Temp || session.storageStatus == StorageStatus.Member) {
                        it.makeSelectable(object : SelectionCallback {
                            override fun onHighlightLinesChanged(highlightLines: ArrayList<Int>) {
                            }

                            override fun onSelectionDismissed(info: SelectionInfo) {
                                actionListener.onSelectionChanged(info, item)
                            }

                            override fun onSelectionCleared() {
                            }

                            override fun onSelectionStarted() {
                                actionListener.onSelectionCleared()
                            }

                            override fun onSelectionCreated(info: SelectionInfo) {
                            }

                            override fun onSelectionUpdated(info: SelectionInfo) {
                                actionListener.onSelectionMade(info, item)
                            }
                        })
                    }

                    // Only ordinals 0, 1 and 2 map to sizes here. Any other value leaves the size
                    // as it was, which on a recycled view may be a size set for a different
                    // paragraph.
                    when (paragraph.fontSize) {
                        0 -> it.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17.0f)
                        1 -> it.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25.5f)
                        2 -> it.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12.0f)
                        else -> {}
                    }
                }

                val imagViewcontainer = holder.getEditIcon()
                // expanded is inherited state. The edit icon is shown and wired to
                // onParagraphMarked only while it is set, and otherwise hidden.
                if (expanded) {
                    imagViewcontainer?.show()
                    imagViewcontainer?.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            actionListener.onParagraphMarked(item)
                        }
                    })
                } else {
                    imagViewcontainer?.hide()
                }

                if (items[position-1].isMark) {
                    holder.getMarkIcon()?.let { it.visibility = View.VISIBLE }
                } else {
                    holder.getMarkIcon()?.let{ it.visibility= View.GONE }
                }

                val params = (holderView?.layoutParams) as ConstraintLayout.LayoutParams
                // The 9dp left padding is converted to pixels for the current display; when
                // indented is off, the padding is reset to 0 so that recycled rows do not keep an
                // old indent.
                if (indented) {
                    holder.getTitleView()?.setPadding(dip2px(context, 9.0f), 0, 0, 0)
                } else {
                    holder.getTitleView()?.setPadding(0, 0, 0, 0)
                }
            } else { //翻译
                val item = items[position-1]
                logDebug(this, "item = $item")
                // Translation rows: the whole source text is one ColorClickSpan, black when the
                // paragraph has no focus and orange when it has one. Clicking it sends
                // item.startAt to onItemSelected, and LinkMovementMethod is needed for the span to
                // receive clicks.
                holder.getSourceView()?.let {
                    if (item.focusStart < 0) {
                        val ss = SpannableStringBuilder(item.content)
                        ss.setSpan(ColorClickSpan(createClickListener(), Color.parseColor("#FF000000"), item.startAt), 0, item.content.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        it.text = ss
                        it.movementMethod = LinkMovementMethod.getInstance()
                    } else {
                        val ss = SpannableStringBuilder(item.content)
                        ss.setSpan(ColorClickSpan(createClickListener(), Color.parseColor("#FFFF7B11"), item.startAt), 0, item.content.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        it.text = ss
                        it.movementMethod = LinkMovementMethod.getInstance()
                    }
                    // Unlike the shorthand branch, font size here goes through
                    // FontSizeType.ordinalToSize, so both text views follow the paragraph's stored
                    // ordinal.
                    it.setTextSize(TypedValue.COMPLEX_UNIT_DIP, FontSizeType.ordinalToSize(item.fontSize).toFloat())
                }

                holder.getTargetView()?.let {
                    if (item.focusStart < 0) {
                        val ss = SpannableStringBuilder(item.contentForeign)
                        it.text = ss
                        it.movementMethod = LinkMovementMethod.getInstance()
                    } else {
                        val ss = SpannableStringBuilder(item.contentForeign)
                        it.text = ss
                        it.movementMethod = LinkMovementMethod.getInstance()
                    }
                    it.setTextSize(TypedValue.COMPLEX_UNIT_DIP, FontSizeType.ordinalToSize(item.fontSize).toFloat())
                }


                holder.getItemContainer().let {
                }

            }
        } else if (holder is TopHolder) {
            // Header row: the title is shown in the name view, and tapping it submits that text as
            // a search through the listener.
            holder.getNameView().setText(session.title)
            if (session.type == SessionType.Shorthand) {
                // remoteId is multiplied by 1000L before formatting; the Long literal keeps the
                // product in Long arithmetic. Non-shorthand sessions also hide the storage and
                // save-cloud views.
                holder.getDateView().setText(TimeUtils.formatDate(session.remoteId * 1000L))
            } else {
                holder.getDateView().setText(TimeUtils.formatDate(session.remoteId * 1000L))
                holder.getStorageView().hide()
                holder.getSaveCloudView().hide()
            }
            holder.getNameView().setOnClickListener(object: View.OnClickListener{
                override fun onClick(v: View?) {
                    actionListener.onSearchSubmitted(holder.getNameView().text.toString())
                }
            })
            if (session.type == SessionType.Shorthand) {
                // Storage status text and save-cloud visibility are computed only for shorthand
                // sessions, because other types already had both views hidden above.
                updateStatusText(holder.getStorageView(), session.transferStatus, session.storageStatus, session.localStatus)
                updateStatusVisibility(holder.getSaveCloudView(), session.transferStatus, session.storageStatus, session.localStatus)
            }
            holder.getSaveCloudView().setOnClickListener(object: View.OnClickListener{
                override fun onClick(v: View?) {
                    actionListener.onRetry()
                }
            })
            // Reflects the syncVisible flag at bind time only; nothing here starts or stops the
            // animation.
            holder.getSyncAnimation().setVisibility(if (syncVisible) View.VISIBLE else View.GONE)
        } else if (holder is PlaceHolder) {
            // The placeholder row is bound fully hidden, with its animation cancelled first so
            // that it does not keep running out of sight.
            holder.getPlaceAnimation().cancelAnimation()
            holder.getPlaceAnimation().setVisibility(View.GONE)
            holder.getSyncTextView().setVisibility(View.GONE)
        }
    }

    /**
     * Encodes the three statuses as "Transfer_Storage_flag" and compares the key against fixed
     * groups in order, so the first group that matches decides the text. Any combination that is
     * not listed falls back to the local-storage tip.
     */
    private fun updateStatusText(statusView: TextView, transferStatus: TransferStatus, storageStatus: StorageStatus, localStatus: Int) {
        if (session.deviceId == "0000") {
            statusView.hide()
            return
        }
        // Normalises localStatus so that only 1 counts as 1 and every other value becomes 0. This
        // keeps the key set to the two suffixes listed below.
        val localStatus2 = if (localStatus == 1) 1 else 0
        val toStatus = "${transferStatus.name}_${storageStatus}_$localStatus2"
        // Example: Failed with Temp and localStatus 5 gives "Failed_Temp_0". That key matches this
        // first group and gets the local tip, so the same keys listed later in the Temp group
        // never decide the text.
        if (toStatus == "${TransferStatus.Create.name}_${StorageStatus.Create.name}_1" || toStatus == "${TransferStatus.Realtime.name}_${StorageStatus.Create.name}_1"
                    || toStatus == "${TransferStatus.Transferred.name}_${StorageStatus.Create.name}_1" || toStatus == "${TransferStatus.Failed.name}_${StorageStatus.Create.name}_1"
                    || toStatus == "${TransferStatus.Order.name}_${StorageStatus.Create.name}_1"|| toStatus == "${TransferStatus.Failed.name}_${StorageStatus.Temp.name}_1"
                    || toStatus == "${TransferStatus.Failed.name}_${StorageStatus.Temp.name}_0") {
            statusView.setText(context.getString(R.string.shorthand_storage_tips_local))
        } else if (toStatus == "${TransferStatus.Create.name}_${StorageStatus.Member.name}_1" || toStatus == "${TransferStatus.Create.name}_${StorageStatus.Member.name}_0"
                    || toStatus == "${TransferStatus.Realtime.name}_${StorageStatus.Member.name}_1" || toStatus == "${TransferStatus.Realtime.name}_${StorageStatus.Member.name}_0"
                    || toStatus == "${TransferStatus.Transferred.name}_${StorageStatus.Member.name}_1" || toStatus == "${TransferStatus.Transferred.name}_${StorageStatus.Member.name}_0"
                    || toStatus == "${TransferStatus.Failed.name}_${StorageStatus.Member.name}_1" || toStatus == "${TransferStatus.Failed.name}_${StorageStatus.Member.name}_0"
                    || toStatus == "${TransferStatus.Order.name}_${StorageStatus.Member.name}_1") {
                statusView.setText(context.getString(R.string.shorthand_storage_tips_member))
        } else if (toStatus == "${TransferStatus.Create.name}_${StorageStatus.Temp.name}_1" || toStatus == "${TransferStatus.Create.name}_${StorageStatus.Temp.name}_0"
                    || toStatus == "${TransferStatus.Realtime.name}_${StorageStatus.Temp.name}_1" || toStatus == "${TransferStatus.Realtime.name}_${StorageStatus.Temp.name}_0"
                    || toStatus == "${TransferStatus.Transferred.name}_${StorageStatus.Temp.name}_1" || toStatus == "${TransferStatus.Transferred.name}_${StorageStatus.Temp.name}_0"
                    || toStatus == "${TransferStatus.Failed.name}_${StorageStatus.Temp.name}_1" || toStatus == "${TransferStatus.Failed.name}_${StorageStatus.Temp.name}_0") {
            // Temp storage shows time left until expiredTime, which is compared with
            // System.currentTimeMillis(); once that time has passed, the local tip is shown
            // instead.
            val currentTime = System.currentTimeMillis()
            if (session.expiredTime > currentTime) {
                // The integer division truncates, so a remaining span shorter than one divisor
                // unit gives 0 days and selects the 24-hour string below.
                val days = (session.expiredTime - currentTime) / 86400000
                if (days > 0) {
                    statusView.setText(context.getString(R.string.shorthand_storage_tips_temp, days.toString()))
                } else {
                    statusView.setText(context.getString(R.string.shorthand_storage_tips_temp_24))
                }
            } else {
                statusView.setText(context.getString(R.string.shorthand_storage_tips_local))
            }
        } else {
            // Covers every combination not listed above, for example any key with Transferring.
            statusView.setText(context.getString(R.string.shorthand_storage_tips_local))
        }
    }

    /**
     * Hides the save-cloud view for the listed combinations and shows it for any other. Example:
     * "Transferred_Temp_1" is not listed, so the view is shown, and "Order_Member_0" is shown
     * while "Order_Member_1" is hidden.
     */
    private fun updateStatusVisibility(statusView: TextView, transferStatus: TransferStatus, storageStatus: StorageStatus, localStatus: Int) {
        // The same device-id check as updateStatusText, so the header hides both views for that
        // id.
        if (session.deviceId == "0000") {
            statusView.hide()
            return
        }
        val localStatus2 = if (localStatus != 1) 0 else 1
        val toStatus = "${transferStatus.name}_${storageStatus}_$localStatus2"
        if (toStatus == "${TransferStatus.Create.name}_${StorageStatus.Member.name}_1" || toStatus == "${TransferStatus.Create.name}_${StorageStatus.Member.name}_0"
                || toStatus == "${TransferStatus.Realtime.name}_${StorageStatus.Member.name}_1" || toStatus == "${TransferStatus.Realtime.name}_${StorageStatus.Member.name}_0"
                || toStatus == "${TransferStatus.Transferring.name}_${StorageStatus.Member.name}_1" || toStatus == "${TransferStatus.Transferring.name}_${StorageStatus.Member.name}_0"
                || toStatus == "${TransferStatus.Transferring.name}_${StorageStatus.Temp.name}_1" || toStatus == "${TransferStatus.Transferring.name}_${StorageStatus.Temp.name}_0"
                || toStatus == "${TransferStatus.Transferring.name}_${StorageStatus.Order.name}_1" || toStatus == "${TransferStatus.Transferring.name}_${StorageStatus.Order.name}_0"
                || toStatus == "${TransferStatus.Transferred.name}_${StorageStatus.Member.name}_1" || toStatus == "${TransferStatus.Transferred.name}_${StorageStatus.Member.name}_0"
                || toStatus == "${TransferStatus.Failed.name}_${StorageStatus.Member.name}_1" || toStatus == "${TransferStatus.Failed.name}_${StorageStatus.Member.name}_0"
                || toStatus == "${TransferStatus.Order.name}_${StorageStatus.Member.name}_1") {
            statusView.hide()
        } else {
            statusView.show()
        }
    }

    /**
     * Holds the header row's views. The fields are non-null, so the header layout must contain all
     * five ids.
     */
    class TopHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val nameView: TextView = view.findViewById<TextView>(R.id.tv_record_name)
        private val dateView: TextView = view.findViewById<TextView>(R.id.tv_record_date)
        private val storageView: TextView = view.findViewById<TextView>(R.id.tv_record_storage)
        private val saveCloudView: TextView = view.findViewById<TextView>(R.id.tv_record_savecloud)
        private val syncAnimation: LottieAnimationView = view.findViewById<RecyclableLottieAnimationView>(R.id.lv_record_sync)

        fun getNameView(): TextView {
            return nameView
        }

        fun getDateView(): TextView {
            return dateView
        }

        fun getStorageView(): TextView {
            return storageView
        }

        fun getSaveCloudView(): TextView {
            return saveCloudView
        }

        fun getSyncAnimation(): LottieAnimationView {
            return syncAnimation
        }
    }

    /**
     * Holds the placeholder row's animation and sync text, both of which onBindViewHolder hides.
     */
    class PlaceHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val placeAnimation: LottieAnimationView = view.findViewById<RecyclableLottieAnimationView>(R.id.lav_shorthand_place)
        private val syncTextView: TextView = view.findViewById<TextView>(R.id.tv_shorthand_place_sync)

        fun getPlaceAnimation(): LottieAnimationView {
            return placeAnimation
        }

        fun getSyncTextView(): TextView {
            return syncTextView
        }
    }

    /**
     * Position 0 is always the header. The placeholder appears only when the list is empty, the
     * transfer has finished and localStatus is 1; otherwise the row is a paragraph row, even when
     * no paragraph exists for it.
     */
    override fun getItemViewType(position: Int): Int {
        if (position == 0) {
            return typeTop
        } else if (items.isEmpty() && session.transferStatus == TransferStatus.Transferred && session.localStatus == 1) {
            return typePlaceholder
        } else {
            return typeParagraph
        }
    }

    /**
     * An empty list still yields two rows, the header and one slot, so that slot can become the
     * placeholder or an empty paragraph row.
     */
    override fun getItemCount(): Int {
        if (items.isEmpty()) {
            return 2
        } else {
            return items.size + 1
        }
    }

    /**
     * Replaces the contents in place and stores the indent flag without notifying the
     * RecyclerView, so the caller must refresh the list itself.
     */
    override fun updateItems(newItems: MutableList<Paragraph>, indentFlag: Boolean) {
        this.items.clear()
        this.items.addAll(newItems)
        indented = indentFlag
    }

    /**
     * Stores the flag only; the header row must be rebound for the change to show.
     */
    fun setSyncVisible(visible: Boolean) {
        syncVisible = visible
    }


    /**
     * Turns a playback time into character offsets within the paragraph and stores them in
     * focusStart and focusEnd. A null paragraph, or a start past the paragraph's endAt, clears the
     * previous focus and returns.
     */
    fun setHighlight(paragraph: Paragraph?, start: Int) {
        logDebug(this, "setHighLight  start=$start，paragraph.startAt = ${paragraph?.startAt}, paragraph.endAt = ${paragraph?.endAt}]")
        if (paragraph == null) {
            // If nothing was focused, indexOf returns -1 and the refresh goes to position 0, the
            // header row. focusedParagraph itself is left as it was on this path.
            focusedParagraph?.let { focusedParagraph!!.focusStart = -1 }
            notifyItemChanged(items.indexOf(focusedParagraph)+1)
            return
        } else if (start > paragraph.endAt) {
            focusedParagraph?.let { focusedParagraph!!.focusStart = -1 }
            notifyItemChanged(items.indexOf(focusedParagraph)+1)
            return
        }
        // When focus moves to another paragraph, the old one is reset and its row refreshed before
        // the new one is remembered.
        if (focusedParagraph != paragraph) {
            focusedParagraph?.let { focusedParagraph!!.focusStart = -1 }
            notifyItemChanged(items.indexOf(focusedParagraph)+1)
            focusedParagraph = paragraph
        }
        var focusStart = 0
        var focusEnd = 0
        // Sums sentence lengths until the first sentence whose endAt lies after start. Example:
        // sentences of length 5 (endAt 1000) and 7 (endAt 2500) with start 1200 give the range
        // 5..12. If no sentence matches, focusStart ends at the total length and focusEnd stays 0.
        for (sentence in paragraph.sentences) {
            logDebug(this, "setHighLight  start = $start, sentence.endAt = ${sentence.endAt}, length = ${sentence.content.length}")
            if (start < sentence.endAt) {
                focusEnd = focusStart + sentence.content.length
                break
            } else {
                focusStart += sentence.content.length
            }
        }

        if (paragraph.focusStart != focusStart) {
            paragraph.focusStart = -1
        }

        // The row is rebound only when the computed start differs from the stored one, so repeated
        // calls inside the same sentence cause no redraw.
        if (paragraph.focusStart != focusStart) {
            paragraph.focusStart = focusStart
            paragraph.focusEnd = focusEnd
            logDebug(this, "setHighLight  notifyItemChanged = ${items.indexOf(paragraph) + 1}")
            notifyItemChanged(items.indexOf(paragraph) + 1)
        }
    }

    /**
     * A click span that reports a fixed position, here a paragraph's startAt, through the given
     * listener.
     */
    class ColorClickSpan(private val listener: ItemClickListener, private val color: Int, private val position: Int) : ClickableSpan() {
        /**
         * super is not called, so the default link styling is not applied, and only the text
         * colour changes.
         */
        override fun updateDrawState(ds: TextPaint?) {
            ds?.let {
                it.color = color
            }
        }

        override fun onClick(widget: View?) {
            listener.onClick(position)
        }
    }

}
