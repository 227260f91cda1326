/*
 * Shows ProgressRecord entries in a RecyclerView, one row each, switching every row between a
 * language/field chooser once processed and an upload, decode, waiting or failure display before
 * that. setItems turns each record into a DiffItem snapshot, lets DiffUtil compare it with the
 * previous snapshot, replaces both backing lists, then dispatches the updates so rebinding reads
 * the new records. items and diffItems are always replaced together, so they keep the same length
 * and order. Chooser clicks go to the listener passed to setOnLanguageChooseBtnClickedListener.
 */
package com.evrovan.teemo.translatepen.business.pay

import android.graphics.Color
import android.support.annotation.Keep
import android.support.v7.util.DiffUtil
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.business.pay.OrderConfirmViewModel.ProgressRecord

class ToConfirmedRecordListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    interface OnLanguageChooseListener {
        /**
         * Receives the clicked row's localId together with the language and field it currently
         * has.
         */
        fun onLanguageChoose(id: Long, language: Language, field: Field)
    }

    interface OnRetryListener

    /**
     * Holds only the values that decide how a row looks. progress is a whole percent, so 0.456
     * becomes 45, and a change from 0.451 to 0.459 counts as no content change.
     */
    @Keep
    data class DiffItem(
            val id: Long,
            val processed: Boolean,
            val hasProcessError: Boolean,
            val progress: Int,
            val language: Language,
            val field: Field)

    class MyDiffCallback(private val oldItems: List<DiffItem>, private val newItems: List<DiffItem>) : DiffUtil.Callback() {
        /**
         * Rows are matched by id alone, so a record whose localId stays the same is treated as the
         * same row even if its other values change.
         */
        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int) = oldItems[oldItemPosition].id == newItems[newItemPosition].id

        override fun getOldListSize() = oldItems.size

        override fun getNewListSize() = newItems.size

        /**
         * Compares only the flags, the percent, and the code and shortName of language and field.
         * Title and duration are not in DiffItem, so a change to only those does not rebind the
         * row.
         */
        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int) =
                oldItems[oldItemPosition].hasProcessError == newItems[newItemPosition].hasProcessError
                        && oldItems[oldItemPosition].processed == newItems[newItemPosition].processed
                        && oldItems[oldItemPosition].progress == newItems[newItemPosition].progress
                        && oldItems[oldItemPosition].language.code == newItems[newItemPosition].language.code
                        && oldItems[oldItemPosition].language.shortName == newItems[newItemPosition].language.shortName
                        && oldItems[oldItemPosition].field.code == newItems[newItemPosition].field.code
                        && oldItems[oldItemPosition].field.shortName == newItems[newItemPosition].field.shortName
    }

    /**
     * Looks up every view once when the holder is created. bindState then only toggles visibility
     * and text on these cached references.
     */
    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleText: TextView = itemView.findViewById(R.id.title_text)
        val durationText: TextView = itemView.findViewById(R.id.duration_text)
        val languageChooseButton: View = itemView.findViewById(R.id.language_choose_btn)
        val languageChooseText: TextView = itemView.findViewById(R.id.language_choose_text)
        val progressContainer: View = itemView.findViewById(R.id.progress)
        val progressBar: ProgressBar = itemView.findViewById(R.id.progress_bar)
        val progressText: TextView = itemView.findViewById(R.id.progress_text)
        val waitingIcon: ImageView = itemView.findViewById(R.id.waiting_icon)
        val stateText: TextView = itemView.findViewById(R.id.state_text)
        val indeterminateProgressBar: ProgressBar = itemView.findViewById(R.id.progress_bar_indeterminate)
        val failureText: View = itemView.findViewById(R.id.failure_text)
    }

    /**
     * The records that binding and item ids read from.
     */
    private val items = ArrayList<ProgressRecord>()
    /**
     * The snapshot from the previous setItems call, used as the old list in the next diff.
     */
    private val diffItems = ArrayList<DiffItem>()

    fun setItems(newItems: List<ProgressRecord>) {
        val newDiffItems = newItems.map {
            DiffItem(it.localId, it.isProcessed, it.hasProcessError, (it.progress * 100).toInt(), it.language, it.field)
        }
        // Runs the diff on the calling thread before the lists are cleared, because the callback
        // reads the old snapshot through diffItems itself.
        val result = DiffUtil.calculateDiff(MyDiffCallback(diffItems, newDiffItems))

        diffItems.clear()
        diffItems.addAll(newDiffItems)
        items.clear()
        items.addAll(newItems)

        // Dispatched after both lists hold the new data, so any rebind it triggers reads the new
        // records.
        result.dispatchUpdatesTo(this)
    }

    private var languageChooseListener: OnLanguageChooseListener? = null

    private var retryListener: OnRetryListener? = null

    fun setOnLanguageChooseBtnClickedListener(listener: OnLanguageChooseListener) {
        languageChooseListener = listener
    }

    fun setOnRetryBtnClickedListener(listener: OnRetryListener) {
        retryListener = listener
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder creates only MyViewHolder, whatever viewType
        // it gets.
        bindViewHolder(holder as MyViewHolder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            inflateViewHolder(parent, viewType)

    fun inflateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.listitem_order_confirm, parent, false)
        return MyViewHolder(view)
    }

    override fun getItemCount() = items.size

    /**
     * Returns the record's localId. RecyclerView uses it only if stable ids are turned on.
     */
    override fun getItemId(position: Int) = items[position].localId

    fun bindViewHolder(holder: MyViewHolder, position: Int) {
        bindTexts(items[position], holder)
        bindState(items[position], holder)
    }

    private fun bindTexts(record: ProgressRecord, holder: MyViewHolder) {
        holder.titleText.text = record.title
        // Divides the milliseconds by 1000 before formatting, so formatDuration receives seconds.
        holder.durationText.text = PayErrorMessages.formatDuration(record.durationInMS / 1000)
    }

    private fun bindState(record: ProgressRecord, holder: MyViewHolder) {
        // Every branch sets the visibility of each view it uses, because recycled holders still
        // carry the state of the row they last showed.
        if (record.isProcessed) { // 已完成处理，显示语言选择
            holder.languageChooseButton.visibility = View.VISIBLE
            holder.progressContainer.visibility = View.INVISIBLE
            holder.titleText.setTextColor(Color.BLACK)
            holder.durationText.setTextColor(0xff908f9d.toInt())
            // Adds the field name only when the language has more than one field. With a single
            // field, only the language shortName is shown.
            holder.languageChooseText.text =
                    if (record.language.fields.size > 1) {
                        "${record.language.shortName} / ${record.field.shortName}"
                    } else {
                        record.language.shortName
                    }
            // The listener is looked up at click time, so one set after binding still gets the
            // click. The record is the one captured at bind time.
            holder.languageChooseButton.setOnClickListener({
                languageChooseListener?.onLanguageChoose(record.localId, record.language, record.field)
            })
        } else { // 还没完成，显示上传进度或者失败提示
            holder.languageChooseButton.visibility = View.INVISIBLE
            holder.progressContainer.visibility = View.VISIBLE
            holder.titleText.setTextColor(0xff908f9d.toInt())
            holder.durationText.setTextColor(0x99908f9d.toInt())
            // An error takes precedence over any progress value.
            if (record.hasProcessError) {
                // 显示失败，不显示等待和等待详细信息
                holder.waitingIcon.visibility = View.INVISIBLE
                holder.stateText.visibility = View.INVISIBLE
                holder.progressBar.visibility = View.INVISIBLE
                holder.progressText.visibility = View.INVISIBLE
                holder.indeterminateProgressBar.visibility = View.INVISIBLE
                holder.failureText.visibility = View.VISIBLE
            } else {
                // 没有处理错误，不显示失败提示
                holder.failureText.visibility = View.INVISIBLE
                holder.stateText.visibility = View.INVISIBLE
                // Needs progress to be exactly 1f to show decoding with the indeterminate bar. A
                // value such as 0.999 goes to the percent branch and shows 99%.
                if (record.progress == 1f) {
                    // 显示等待状态
                    holder.stateText.visibility = View.VISIBLE
                    holder.waitingIcon.visibility = View.INVISIBLE
                    holder.progressText.visibility = View.INVISIBLE
                    holder.progressBar.visibility = View.INVISIBLE
                    holder.indeterminateProgressBar.visibility = View.VISIBLE
                    holder.failureText.visibility = View.INVISIBLE
                    holder.stateText.setText(R.string.decoding)
                } else if (record.progress > 0) {
                    // 显示上传进度条
                    holder.stateText.visibility = View.VISIBLE
                    holder.waitingIcon.visibility = View.INVISIBLE
                    holder.progressText.visibility = View.VISIBLE
                    holder.progressBar.visibility = View.VISIBLE
                    holder.indeterminateProgressBar.visibility = View.INVISIBLE
                    holder.failureText.visibility = View.INVISIBLE

                    // Turns the fraction into a percent, for example 0.37 becomes 37. The text
                    // below uses the same value.
                    holder.progressBar.progress = (record.progress * 100).toInt()
                    holder.progressText.setTextColor(0x3f908f9d)
                    holder.progressText.text = "${(record.progress * 100).toInt()}%"
                    holder.stateText.setText(R.string.uploading_1)
                } else {
                    // 进度为 0，显示等待图标
                    holder.indeterminateProgressBar.visibility = View.INVISIBLE
                    holder.failureText.visibility = View.INVISIBLE
                    holder.stateText.visibility = View.INVISIBLE
                    holder.waitingIcon.visibility = View.VISIBLE
                    holder.progressBar.visibility = View.INVISIBLE
                    holder.progressText.visibility = View.INVISIBLE
                }
            }
        }
    }
}
