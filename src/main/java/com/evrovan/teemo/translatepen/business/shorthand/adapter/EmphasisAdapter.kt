/*
 * Shows emphasis entries in a RecyclerView, each as an orange timestamp, the entry's content and
 * an optional bold applause or laughter label, with the row icon chosen by category. In normal
 * mode a row click reports the entry id through OnItemClickListener. setSelectMode(true) moves
 * category-2 entries into removedData, shows checkboxes and tracks checked entries in
 * selectedItems; setSelectMode(false) puts them back and re-sorts by startTime. updateData runs a
 * DiffUtil pass against the current list, then replaces it. Rows are disabled unless the session
 * has a non-zero localStatus and a Processed frontStatus.
 */
package com.evrovan.teemo.translatepen.business.shorthand.adapter

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.support.v7.util.DiffUtil
import android.support.v7.widget.RecyclerView
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.evrovan.teemo.selectabletextview.TextLayoutUtils
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.bean.NonSpeechSoundType
import com.evrovan.teemo.translatepen.business.pay.LanguageManager
import com.evrovan.teemo.translatepen.business.shorthand.view.EmphasisData
import com.evrovan.teemo.translatepen.business.shorthand.view.copyEmphasis
import com.evrovan.teemo.translatepen.room.FrontStatus
import com.evrovan.teemo.translatepen.room.Session
import com.evrovan.teemo.translatepen.util.SpanUtil
import com.evrovan.teemo.translatepen.util.TimeUtils
import java.util.Comparator

class EmphasisAdapter(private val context: Context, private var session: Session?, private val languageCode: String, private var emphasisData: ArrayList<EmphasisData>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Entries checked in select mode. It is cleared on every setSelectMode call, and
     * getSelectedItems hands out this same list, so callers see later changes.
     */
    private val selectedItems: ArrayList<EmphasisData> = ArrayList()

    /**
     * Category-2 entries held aside while select mode is on and re-added when it is turned off.
     */
    private val removedData = ArrayList<EmphasisData>()

    private var selectMode = false

    private var onItemClickListener: OnItemClickListener? = null

    private var onItemSelectedListener: OnItemSelectedChangedListener? = null

    interface OnItemClickListener {
        fun onItemClick(view: View, position: Int, id: Int)
    }

    interface OnItemSelectedChangedListener {
        fun onItemSelected(position: Int)
    }

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        this.onItemClickListener = onItemClickListener
    }

    fun setOnItemSelectedListener(onItemSelectedListener: OnItemSelectedChangedListener) {
        this.onItemSelectedListener = onItemSelectedListener
    }

    override fun getItemCount(): Int {
        return emphasisData.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_slide_emphasis, parent, false)
        when (viewType) {
            // viewType is the entry's category from getItemViewType: 1 gets the emphasis icon, 2
            // the AI icon, and any other value keeps the layout's default. The icon is set only at
            // creation, which works because holders are reused only for the same view type.
            1 -> view.findViewById<ImageView>(R.id.tv_emphasis_icon).setImageResource(R.drawable.ic_slide_emphasis)
            2 -> view.findViewById<ImageView>(R.id.tv_emphasis_icon).setImageResource(R.drawable.ic_slide_ai)
        }
        return EmphasisViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val data = emphasisData[position]
        holder as EmphasisViewHolder
        val emphasis = emphasisData[position]
        // Holders are recycled, so the TextView from an earlier bind is removed before a new one
        // is added.
        holder.sentenceLayout.removeAllViews()
        val spans = emphasis.content
        val sentenceText = TextView(context).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 17.toFloat())
            setLineSpacing(TextLayoutUtils.dipToPx(context, 8f).toFloat(), 1f)

            val builder = SpanUtil.createBuilder()
            // startTime is divided by 1000 before formatting, so 65000 becomes 65.
            builder.appendColor("${TimeUtils.formatDuration(emphasis.startTime / 1000)} ", context.resources.getColor(R.color._FF7B11))

            builder.append(spans)

            // type holds an enum name as a string, so it is compared with the constant's name.
            if (emphasis.type == NonSpeechSoundType.SET_APPLAUSE.name) {
                builder.appendStyle(applauseLabel, Typeface.BOLD)
            } else if (emphasis.type == NonSpeechSoundType.SET_LAUGHTER.name) {
                builder.appendStyle(laughterLabel, Typeface.BOLD)
            }

            text = builder.text!!
        }
        sentenceText.setTextColor(Color.BLACK)
        holder.sentenceLayout.addView(sentenceText)

        if (selectMode) {
            holder.iconView.visibility = View.GONE
            holder.checkBox.visibility = View.VISIBLE
            // This listener is attached before the restore at the end of this branch, so that
            // restore also fires it when the recycled checkbox held a different state.
            // updateSelectedItems then leaves the list unchanged, because the value was read from
            // the list.
            holder.checkBox.setOnCheckedChangeListener { _, isChecked ->
                updateSelectedItems(isChecked, data)
                onItemSelectedListener?.onItemSelected(position)
            }
            if (onItemClickListener != null) {
                // A row click flips this entry's membership in selectedItems. It then sets the
                // checkbox from the list, which fires the checkbox listener above, so
                // onItemSelected is reported for row clicks as well. The click is only wired when
                // an OnItemClickListener is set.
                holder.itemView.setOnClickListener {
                    val isChecked = holder.checkBox.isChecked
                    updateSelectedItems(!isChecked, data)
                    holder.checkBox.isChecked = selectedItems.contains(data)
                }
            }
            //更新checkbox
            holder.checkBox.isChecked = selectedItems.contains(data)
        } else {
            holder.iconView.visibility = View.VISIBLE
            holder.checkBox.visibility = View.GONE
            if (onItemClickListener != null) {
                holder.itemView.setOnClickListener {
                    // position is captured at bind time and is passed along with the entry id.
                    onItemClickListener!!.onItemClick(holder.itemView, position, emphasis.id)
                }
            }
        }

        // 未完成正式结构化录音禁用点击行为
        if (session?.localStatus == 0 || session?.frontStatus != FrontStatus.Processed) {
            // A null session also lands here, because a null frontStatus is not Processed.
            holder.itemView.isEnabled = false
        } else {
            holder.itemView.isEnabled = true
        }
    }

    override fun getItemViewType(position: Int): Int {
        return emphasisData[position].category
    }

    /**
     * The contains check keeps one copy per entry by equals, so repeated checks add nothing.
     */
    private fun updateSelectedItems(isChecked: Boolean, data: EmphasisData) {
        if (isChecked) {
            if (!selectedItems.contains(data)) {
                selectedItems.add(data)
            }
        } else {
            selectedItems.remove(data)
        }
    }

    fun getRemovedData(): ArrayList<EmphasisData> {
        return removedData
    }

    fun updateData(session: Session, data: ArrayList<EmphasisData>) {
        this.session = session
        // Each incoming entry is mapped through copyEmphasis into temp, which becomes the new
        // content of emphasisData.
        val temp = ArrayList<EmphasisData>(data.size)
        data.forEach {
            temp.add(it.copyEmphasis())
        }
        val diffCallback = object : DiffUtil.Callback() {
            // Rows count as the same item only when both id and type match; content is compared
            // separately below.
            override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                val oldData = emphasisData[oldItemPosition]
                val newData = temp[newItemPosition]
                if (oldData.id != newData.id) {
                    return false
                }
                return oldData.type == newData.type
            }

            override fun getOldListSize(): Int {
                return emphasisData.size
            }

            override fun getNewListSize(): Int {
                // data and temp have the same size.
                return data.size
            }

            override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                val oldContent = emphasisData[oldItemPosition].content
                val newContent = temp[newItemPosition].content
                // A length mismatch short-circuits before the full string comparison.
                if (oldContent.length != newContent.length) {
                    return false
                }
                return oldContent == newContent
            }
        }
        // The diff is computed and dispatched while emphasisData still holds the old list. The
        // list is then cleared and refilled in place, so the constructor's list object itself
        // changes. notifyDataSetChanged finally rebinds every row.
        val result = DiffUtil.calculateDiff(diffCallback)
        result.dispatchUpdatesTo(this)

        emphasisData.clear()
        emphasisData.addAll(temp)
        notifyDataSetChanged()
    }

    fun getSelectedItems(): ArrayList<EmphasisData> {
        return selectedItems
    }

    /**
     * 删除所选择的数据
     */
    fun removeItems(list: ArrayList<EmphasisData>?) {
        // Each entry is removed by equals, first match only; entries not in the list are ignored.
        // A null list just refreshes.
        list?.forEach {
            emphasisData.remove(it)
        }
        notifyDataSetChanged()
    }

    /**
     * 进入多选模式
     */
    fun setSelectMode(selectMode: Boolean) {
        this.selectMode = selectMode
        if (selectMode) {
            removedData.clear()
            // On entering select mode only category-1 entries stay visible, so AI entries cannot
            // be checked.
            val aiData = emphasisData.filter {
                it.category == 2
            }
            removedData.addAll(aiData)
            emphasisData.removeAll(aiData)
        } else if (!emphasisData.containsAll(removedData)) {
            emphasisData.addAll(removedData)
            if (emphasisData.size > 1) {
                // Restored entries are appended at the end, so the list is re-sorted by startTime
                // to put them back in time order.
                emphasisData.sortWith(SentenceStartTimeComparator())
            }
        }
        // Selection is reset on both entering and leaving select mode.
        selectedItems.clear()
        notifyDataSetChanged()
    }

    /**
     * 编辑模式的ViewHolder
     */
    private inner class EmphasisViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val iconView = itemView.findViewById<ImageView>(R.id.tv_emphasis_icon)
        val checkBox = itemView.findViewById<CheckBox>(R.id.btn_check_ai)
        val sentenceLayout: LinearLayout = itemView.findViewById(R.id.layout_sentences)
    }

    /**
     * Counts category-1 entries in the current list; in select mode, that is every visible row.
     */
    fun countCategoryOne(): Int = emphasisData.filter { it.category == 1 }.count()

    class SentenceStartTimeComparator<T> : Comparator<T> {

        // sort by sentence startTime
        override fun compare(first: T, second: T): Int {
            // Both arguments are cast, so the comparator only works on EmphasisData; any other
            // element type throws ClassCastException.
            val d1 = (first as EmphasisData).startTime
            val d2 = (second as EmphasisData).startTime
            return d1 compareTo d2
        }
    }

    /**
     * Uses the language's applauseDesc wrapped by the bracket_string format. When there is none,
     * the first entry of the sound_type array is used.
     */
    private val applauseLabel: String = run {
        val desc = LanguageManager.getLanguage(languageCode)?.applauseDesc
        if (desc.isNullOrEmpty()) {
            context.resources.getStringArray(R.array.sound_type)[0]
        } else {
            context.resources.getString(R.string.bracket_string, LanguageManager.getLanguage(languageCode)?.applauseDesc)
        }
    }

    /**
     * Same rule as applauseLabel, using laughterDesc and the second entry of sound_type.
     */
    private val laughterLabel: String = run {
        val laughter = LanguageManager.getLanguage(languageCode)
        if (laughter?.laughterDesc.isNullOrEmpty()) {
            context.resources.getStringArray(R.array.sound_type)[1]
        } else {
            context.resources.getString(R.string.bracket_string, LanguageManager.getLanguage(languageCode)?.laughterDesc)
        }
    }

    companion object
}
