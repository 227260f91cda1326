/*
 * Feeds a RecyclerView with a recording's paragraphs, one row per Paragraph, or a single music
 * placeholder row when the session's recordType is Music. Callers push data in through
 * updateItems, setSession, setLanguage and setHighlightText. The adapter keeps the session, the
 * paragraph list, the indent flag, the highlight text and the sound labels as state that
 * onBindViewHolder reads. Each paragraph row's text comes from buildParagraphText, which puts a
 * bold sound label before tagged sentences and, for the last row only, appends the highlight text
 * in the _908F9D color. updateItems changes data without notifying, so a notify call must follow
 * it, while setSession and setHighlightText notify for themselves.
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
import com.evrovan.teemo.log.util.logDebug
import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.bean.Paragraph
import com.evrovan.teemo.translatepen.business.pay.Language
import com.evrovan.teemo.translatepen.common.view.RecyclableLottieAnimationView
import com.evrovan.teemo.translatepen.room.RecordType
import com.evrovan.teemo.translatepen.room.Session
import com.evrovan.teemo.translatepen.room.SessionType
import com.evrovan.teemo.translatepen.room.TransferStatus
import com.evrovan.teemo.translatepen.util.SpanUtil
import com.evrovan.teemo.translatepen.util.TimeUtils

/**
 * paragraphs defaults to a new empty list; updateItems and setHighlightText replace the reference
 * rather than editing the list.
 */
open class LongRecordingAdapter(
    private val context: Context,
    private var session: Session,
    private val inflater: LayoutInflater,
    private var paragraphs: MutableList<Paragraph> = mutableListOf<Paragraph>()
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * View type ids returned by getItemViewType and matched in onCreateViewHolder.
     */
    private val typeTop = 1
    private val typeParagraph = 2
    private val typePlaceholder = 3
    private val typeMusicPlaceholder = 4

    /**
     * When true, paragraph text gets a 9dp left padding; set through updateItems.
     */
    private var indented = false
    /**
     * Appended only to the last paragraph row; an empty string means nothing is appended.
     */
    private var highlightText = ""
    /**
     * The labels start as the first two entries of the sound_type array until setLanguage replaces
     * them.
     */
    private var firstSoundLabel = context.resources.getStringArray(R.array.sound_type)[0]
    private var secondSoundLabel = context.resources.getStringArray(R.array.sound_type)[1]
    private var ready = true

    /**
     * Any view type other than the three special ids inflates a paragraph row.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == typeTop) {
            val view = inflater.inflate(
                R.layout.item_shorthand_detail_top,
                parent, false
            )
            TopHolder(view)
        } else if (viewType == typePlaceholder) {
            val view = inflater.inflate(R.layout.item_layout_placeholder, parent, false)
            PlaceHolder(view)
        } else if (viewType == typeMusicPlaceholder) {
            val view = inflater.inflate(R.layout.item_music_mode_placeholder, parent, false)
            MusicPlaceHolder(view)
        } else {
            val view = inflater.inflate(R.layout.item_layout_paragraph, parent, false)
            MyHolder(view)
        }
    }

    /**
     * Music sessions show only the music placeholder; otherwise rows are paragraphs, or the
     * placeholder when the list is empty and the session is Transferred.
     */
    override fun getItemViewType(position: Int): Int {
        return when {
            session.recordType == RecordType.Music -> typeMusicPlaceholder
            paragraphs.isEmpty() && session.transferStatus == TransferStatus.Transferred -> typePlaceholder
            else -> typeParagraph
        }
    }

    /**
     * Music mode has exactly one row whatever the paragraph list holds.
     */
    override fun getItemCount(): Int {
        return when (session.recordType == RecordType.Music) {
            true -> 1
            false -> paragraphs.size
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is MyHolder) {
            // Only the last row gets the highlight text, e.g. with 4 paragraphs, position 3 passes
            // true and positions 0 to 2 pass false.
            if (position == paragraphs.size - 1) {
                holder.titleView.text = buildParagraphText(paragraphs[position], true)
            } else {
                holder.titleView.text = buildParagraphText(paragraphs[position], false)
            }
            holder.markView.visibility = if (paragraphs[position].isMark) View.VISIBLE else View.GONE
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
                // Simultaneous sessions get a trailing space after the date.
                holder.dateView.text = TimeUtils.instance.formatDateFromSeconds(session.remoteId) + " "
            }
        } else if (holder is LongRecordingAdapter.PlaceHolder) {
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
     * Adding 0.5 before truncating rounds to the nearest pixel, e.g. 9dp at density 2.625 gives
     * 23.625 + 0.5 = 24.125, which becomes 24.
     */
    fun dpToPx(context: Context, valueInDp: Float): Int {
        val metrics = context.resources.displayMetrics
        return (valueInDp * metrics.density + 0.5f).toInt()
    }

    /**
     * Ignored in music mode, where the row count does not depend on paragraphs. Otherwise it keeps
     * the given list object and the indent flag but notifies nothing, so the caller must refresh
     * the RecyclerView.
     */
    open fun updateItems(newItems: MutableList<Paragraph>, change: Boolean) {
        logDebug("LongRecordingAdapter item size ${newItems.size}")
        if (session.recordType == RecordType.Music) return
        paragraphs = newItems
        indented = change

    }

    /**
     * In music mode the row count and view type both change, so the whole list is refreshed;
     * otherwise only position 0 is rebound.
     */
    fun setSession(session: Session) {
        this.session = session
        if (this.session.recordType == RecordType.Music) notifyDataSetChanged()
        else notifyItemChanged(0)
    }

    /**
     * The labels become the language's applause and laughter descriptions formatted through
     * bracket_string. No rebind is triggered, so rows already bound keep the old labels until they
     * are bound again.
     */
    fun setLanguage(language: Language) {
        firstSoundLabel =
                context.resources.getString(R.string.bracket_string, language.applauseDesc)
        secondSoundLabel =
                context.resources.getString(R.string.bracket_string, language.laughterDesc)
    }

    /**
     * Ignored in music mode, and null clears the highlight. An empty list gets an empty
     * Paragraph(0, 0) so a last row exists to show the highlight, and that row is inserted.
     * Otherwise only the last row is rebound.
     */
    fun setHighlightText(highlightText: String?) {
        if (session.recordType == RecordType.Music) return
        this.highlightText = highlightText ?: ""
        if (paragraphs.isEmpty()) {
            paragraphs = mutableListOf(
                Paragraph(0, 0)
            )
            notifyItemInserted(0)
            return
        }
        notifyItemChanged(paragraphs.size - 1)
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
     * Holds the waiting animation and sync text for a transferred session that has no paragraphs.
     */
    class PlaceHolder(view: View) : RecyclerView.ViewHolder(view) {
        val animationView: LottieAnimationView =
                view.findViewById(R.id.lav_shorthand_place) as RecyclableLottieAnimationView
        val syncView: TextView = view.findViewById(R.id.tv_shorthand_place_sync) as TextView
    }

    /**
     * Holds no views, so the music placeholder layout is shown as inflated with no binding.
     */
    class MusicPlaceHolder(view: View) : RecyclerView.ViewHolder(view) {

    }
}
