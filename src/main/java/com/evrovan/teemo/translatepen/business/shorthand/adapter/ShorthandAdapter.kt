/*
 * Feeds a RecyclerView with a header row at position 0 followed by one row per Paragraph, so
 * paragraph i is shown at position i + 1. The header shows the session title and date and, outside
 * NEW mode, sends the title to ParagraphActionListener.onSearchSubmitted when tapped.
 * buildParagraphText builds paragraph rows with fixed bold sound labels and adds the highlight
 * text to the last row only. In DETAIL mode an empty list still yields a second row, which becomes
 * the waiting placeholder once the session is Transferred. updateItems replaces data without
 * notifying, while setSession and setHighlightText notify the affected row.
 */
package com.evrovan.teemo.translatepen.business.shorthand.adapter

import android.content.Context
import android.graphics.Typeface
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.RecyclerView
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.bean.Paragraph
import com.evrovan.teemo.translatepen.business.shorthand.view.ShorthandActivity
import com.evrovan.teemo.translatepen.common.view.RecyclableLottieAnimationView
import com.evrovan.teemo.translatepen.room.Session
import com.evrovan.teemo.translatepen.room.SessionType
import com.evrovan.teemo.translatepen.room.TransferStatus
import com.evrovan.teemo.translatepen.util.SpanUtil
import com.evrovan.teemo.translatepen.util.TimeUtils

/**
 * shorthandType sets the row count for an empty list, whether the header is clickable, and whether
 * setHighlightText inserts or rebinds a row.
 */
open class ShorthandAdapter(private val context: Context, private var session: Session, private val inflater: LayoutInflater,
                       private val listener: ParagraphActionListener, private val shorthandType: ShorthandActivity.ShorthandType,
                       private var paragraphs: MutableList<Paragraph> = mutableListOf<Paragraph>()) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * View type ids shared by getItemViewType and onCreateViewHolder.
     */
    val typeTop = 1
    val typeParagraph = 2
    val typePlaceholder = 3
    /**
     * Public indent flag that updateItems also sets; true gives paragraph text a 9dp left padding.
     */
    var indented = false
    private var highlightText = ""

    var expanded: Boolean = true

    /**
     * Fixed labels placed before sentences with soundTag 1 and 2; this class has no method that
     * changes them.
     */
    private val firstSoundLabel = "[掌声]"
    private val secondSoundLabel = "[笑声]"

    /**
     * Returns the session last passed in through the constructor or setSession.
     */
    fun getSession(): Session = session

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == typeTop) {
            val view = inflater.inflate(R.layout.item_shorthand_detail_top, parent, false)
            TopHolder(view)
        } else if (viewType == typePlaceholder) {
            val view = inflater.inflate(R.layout.item_layout_placeholder, parent, false)
            PlaceHolder(view)
        } else {
            val view = inflater.inflate(R.layout.item_layout_paragraph, parent, false)
            MyHolder(view)
        }
    }

    /**
     * Position 0 is the header; any other row is a paragraph unless the list is empty and the
     * session is Transferred.
     */
    override fun getItemViewType(position: Int): Int {
        if (position == 0) {
            return typeTop
        }

        return when {
            paragraphs.isEmpty() && session.transferStatus == TransferStatus.Transferred -> typePlaceholder
            else -> typeParagraph
        }
    }

    /**
     * Header plus paragraphs, e.g. 3 paragraphs give 4 rows; an empty list gives 2 rows in DETAIL
     * mode and only the header otherwise.
     */
    override fun getItemCount(): Int {
        return when {
            paragraphs.isEmpty() && shorthandType == ShorthandActivity.ShorthandType.DETAIL -> 2
            else -> paragraphs.size + 1
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is MyHolder) {
            // With the header offset the last paragraph sits at position paragraphs.size, e.g. 3
            // paragraphs put paragraphs[2] at position 3, and only that row gets the highlight.
            if (position == paragraphs.size) {
                holder.titleView.text = buildParagraphText(paragraphs[position - 1], true)
            } else {
                holder.titleView.text = buildParagraphText(paragraphs[position - 1], false)
            }
            holder.markView.visibility = if (paragraphs[position - 1].isMark) View.VISIBLE else View.GONE
            val params = holder.titleView.layoutParams as ConstraintLayout.LayoutParams

            // Padding is set in both branches so a recycled view does not keep the indent from its
            // previous binding.
            if (indented) {
                holder.titleView.setPadding(dpToPx(context, 9f), 0, 0, 0)
            } else {
                holder.titleView.setPadding(0, 0, 0, 0)
            }
        } else if (holder is TopHolder) {
            holder.nameView.text = session.title

            // shorthand
            if (session.type == SessionType.Shorthand && session.remoteId != 0) {
                holder.dateView.text = TimeUtils.instance.formatDateFromSeconds(session.remoteId).toString()
            }
            // simultaneous
            else if (session.type == SessionType.Simultaneous && session.remoteId != 0) {
                holder.dateView.text = TimeUtils.instance.formatDateFromSeconds(session.remoteId) + " "
            }

            // The click listener is set on every bind, replacing the earlier one, and passes the
            // title text as currently shown.
            if (shorthandType != ShorthandActivity.ShorthandType.NEW) {
                holder.nameView.setOnClickListener {
                    listener.onSearchSubmitted(holder.nameView.text.toString())
                }
            }
        } else if (holder is PlaceHolder) {
            // Restarts the waiting animation from the wait_a_moment.json asset on every bind.
            holder.animationView.visibility = View.VISIBLE
            holder.syncView.visibility = View.VISIBLE
            holder.animationView.setAnimation("wait_a_moment.json")
            holder.animationView.playAnimation()
        }
    }

    /**
     * Sentences are joined in order; soundTag 1 or 2 puts the matching bold label before that
     * sentence's content, and other tags add no label.
     */
    private fun buildParagraphText(paragraph: Paragraph, hasHighlightText: Boolean): SpannableStringBuilder {
        val builder = SpanUtil.createBuilder()
        paragraph.sentences.forEach {
            when {
                it.soundTag == 1 -> builder.appendStyle(firstSoundLabel, Typeface.BOLD)
                it.soundTag == 2 -> builder.appendStyle(secondSoundLabel, Typeface.BOLD)
            }
            builder.append(it.content)
        }
        if (hasHighlightText) {
            if (highlightText.isNotEmpty()) {
                builder.appendColor(
                    highlightText,
                    App.getApplication()!!.resources.getColor(R.color._908F9D)
                )
            }
        }
        return builder.text!!
    }

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel, e.g. 9dp at density 2.0 gives 18 +
     * 0.5 = 18.5, which becomes 18.
     */
    fun dpToPx(context: Context, valueInDp: Float): Int {
        val metrics = context.resources.displayMetrics
        return (valueInDp * metrics.density + 0.5f).toInt()
    }

    /**
     * Keeps the given list object and the indent flag without notifying, so the caller must
     * refresh the RecyclerView; unlike the music check elsewhere, this applies in every mode.
     */
    open fun updateItems(newItems: MutableList<Paragraph>, change: Boolean) {
        paragraphs = newItems
        indented = change

    }

    /**
     * Here only the header reads the session, so only position 0 is rebound.
     */
    fun setSession(session: Session) {
        this.session = session
        notifyItemChanged(0)
    }

    /**
     * null clears the highlight. An empty list gets an empty Paragraph(0, 0) so a last paragraph
     * row exists. With the header offset, that row's position is paragraphs.size. Outside DETAIL
     * mode the empty list had no row there, so the row is inserted.
     */
    fun setHighlightText(highlightText: String?) {
        this.highlightText = highlightText ?: ""
        if (paragraphs.isEmpty()) {
            paragraphs = mutableListOf(
                Paragraph(0, 0)
            )
            if (shorthandType != ShorthandActivity.ShorthandType.DETAIL) {
                notifyItemInserted(paragraphs.size)
                return
            }
        }
        // Rebinds the last paragraph row, e.g. 5 paragraphs rebind position 5; an emptied list in
        // DETAIL mode already had 2 rows, so position 1 is rebound.
        notifyItemChanged(paragraphs.size)
    }

    /**
     * Paragraph row holder; the edit icon stays hidden, and the mark icon starts hidden until
     * onBindViewHolder shows it for marked paragraphs.
     */
    class MyHolder(view: View) : RecyclerView.ViewHolder(view) {
        val titleView: TextView = view.findViewById(R.id.tv_title) as TextView
        private val editView: ImageView = view.findViewById(R.id.iv_edit) as ImageView
        val markView: ImageView = view.findViewById(R.id.iv_mark) as ImageView
        init {
            editView.visibility = View.GONE
            markView.visibility = View.GONE
        }

    }

    /**
     * Header holder whose title and date views are filled in onBindViewHolder.
     */
    class TopHolder(view: View) : RecyclerView.ViewHolder(view) {
        val nameView: TextView = view.findViewById(R.id.tv_record_name) as TextView
        val dateView: TextView = view.findViewById(R.id.tv_record_date) as TextView
        private val storageView: TextView = view.findViewById(R.id.tv_record_storage) as TextView
        private val saveCloudView: TextView = view.findViewById(R.id.tv_record_savecloud) as TextView
    }

    /**
     * Holds the waiting animation and sync text shown in the placeholder row.
     */
    class PlaceHolder(view: View) : RecyclerView.ViewHolder(view) {
        val animationView: LottieAnimationView = view.findViewById(R.id.lav_shorthand_place) as RecyclableLottieAnimationView
        val syncView: TextView = view.findViewById(R.id.tv_shorthand_place_sync) as TextView
    }
}
