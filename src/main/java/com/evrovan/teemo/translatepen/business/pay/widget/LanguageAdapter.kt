/*
 * Shows a sectioned language picker as one flat RecyclerView list, where section header rows and
 * language rows are interleaved. setData rebuilds that list from three groups. getItemViewType,
 * onCreateViewHolder and onBindViewHolder all branch on the type stored in each entry to pick the
 * layout and binder. Clicks on a language row, or on its field button, go to the registered
 * OnItemSelectListener. The row data classes are Parcelable, and each one reads its fields back in
 * the same order it writes them.
 */
package com.evrovan.teemo.translatepen.business.pay.widget

import android.os.Parcel
import android.os.Parcelable
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.business.pay.Field
import com.evrovan.teemo.translatepen.business.pay.Language
import com.evrovan.teemo.translatepen.business.pay.LanguageManager

/**
 * When singleMode is true, rows never show the field button or the field-support tip, even if a
 * language has several fields.
 */
class LanguageAdapter(private val singleMode: Boolean) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Holds header and language entries in display order, so a position maps straight to an entry.
     */
    private val items = ArrayList<ViewData>()

    /**
     * Stays null until setOnItemSelectListener is called, and while it is null every click is
     * ignored.
     */
    private var listener: OnItemSelectListener? = null

    fun setOnItemSelectListener(l: OnItemSelectListener) {
        this.listener = l
    }

    /**
     * Clears the list and gives each non-empty group a header, then its rows. For example, 2
     * quick, 0 minority and 3 dialect entries give 7 items: header, 2 rows, header, 3 rows.
     * isLastInGroup is used as each entry already has it and is not computed here.
     */
    fun setData(quickSelected: List<LanguageViewData>, minority: List<LanguageViewData>, dialect: List<LanguageViewData>) {
        items.clear()
        if (!quickSelected.isEmpty()) {
            // The !! throws if App.getApplication() returns null.
            items.add(TitleViewData(App.getApplication()!!.getString(R.string.label_quick_selected)))
            items.addAll(quickSelected)
        }
        if (!minority.isEmpty()) {
            items.add(TitleViewData(App.getApplication()!!.getString(R.string.label_minority)))
            items.addAll(minority)
        }
        if (!dialect.isEmpty()) {
            items.add(TitleViewData(App.getApplication()!!.getString(R.string.label_dialect)))
            items.addAll(dialect)
        }
    }

    override fun getItemViewType(position: Int): Int {
        return items[position].type
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            // Any view type other than TYPE_TITLE gets the language row layout.
            ViewData.TYPE_TITLE -> TitleViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.listitem_language_select_title, parent, false))
            else -> LanguageViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.listitem_language_select, parent, false))
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (items[position].type) {
            // These casts depend on the type matching the class: TitleViewData always passes
            // TYPE_TITLE and LanguageViewData always passes TYPE_ITEM.
            ViewData.TYPE_TITLE -> bindTitleItem(holder as TitleViewHolder, items[position] as TitleViewData)
            else -> bindLanguageItem(holder as LanguageViewHolder, items[position] as LanguageViewData)
        }
    }

    private fun bindLanguageItem(holder: LanguageViewHolder?, data: LanguageViewData) {
        holder?.nameView?.let {
            it.text = data.desc
            // The ARGB literals are larger than Int.MAX_VALUE, so they are Long and need toInt().
            // The current selection is shown in orange and the others in black.
            it.setTextColor(if (data.isCurrentSelected) 0xFFFF7B11.toInt() else 0xFF000000.toInt())
        }
        holder?.tipView?.let {
            // The field-support tip takes precedence over the last-use tip. The empty string
            // clears text left behind by a recycled row.
            it.text =
                    if (data.fields.size > 1 && !singleMode) {
                        it.context.getString(R.string.language_select_tip_field_support)
                    } else if (data.needShowLastUseTip) {
                        it.context.getString(R.string.language_select_tip_last_use)
                    } else {
                        ""
                    }
        }
        holder?.fieldButton?.let {
            // The button appears only when there is a real choice of field. INVISIBLE keeps its
            // layout space, so row widths stay aligned.
            if (!singleMode && data.fields.size > 1) {
                it.visibility = View.VISIBLE
                it.text = data.selectField.shortName
                // listener is read when the click happens, so a listener set after binding still
                // receives it.
                it.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        listener?.onFieldClick(data)
                    }
                })
            } else {
                it.visibility = View.INVISIBLE
            }
        }
        holder?.itemView?.let {
            // Rebinding replaces the previous listener, so a recycled holder never reports the
            // item it showed before.
            it.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    listener?.onItemClick(data)
                }
            })
        }
        holder?.divider?.let {
            // The last row of a group hides its divider, so no line is drawn above the next
            // header.
            it.visibility = if (data.isLastInGroup) View.INVISIBLE else View.VISIBLE
        }
    }

    private fun bindTitleItem(holder: TitleViewHolder?, data: TitleViewData) {
        holder?.titleView?.let {
            it.text = data.title
        }
    }

    /**
     * Base entry type that only carries the view type. Subclasses pass a fixed type to this
     * constructor.
     */
    open class ViewData(val type: Int) : Parcelable {
        companion object {
            const val TYPE_TITLE = 1
            const val TYPE_ITEM = 2

            @JvmField
            val CREATOR: Parcelable.Creator<ViewData> = object : Parcelable.Creator<ViewData> {
                override fun createFromParcel(`in`: Parcel): ViewData {
                    return ViewData(`in`)
                }

                override fun newArray(size: Int): Array<ViewData?> {
                    return arrayOfNulls(size)
                }
            }
        }

        /**
         * Reads back the single int that writeToParcel writes.
         */
        constructor(`in`: Parcel) : this(`in`.readInt())

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(type)
        }
    }

    class TitleViewData(val title: String) : ViewData(ViewData.TYPE_TITLE) {
        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<TitleViewData> = object : Parcelable.Creator<TitleViewData> {
                override fun createFromParcel(`in`: Parcel): TitleViewData {
                    return TitleViewData(`in`)
                }

                override fun newArray(size: Int): Array<TitleViewData?> {
                    return arrayOfNulls(size)
                }
            }
        }

        /**
         * Only the title is read back, matching writeToParcel. The type comes from the primary
         * constructor, not from the parcel.
         */
        constructor(`in`: Parcel) : this(
                `in`.readString()) {
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(title)
        }
    }

    /**
     * selectField and isLastInGroup are mutable, so they can change after construction while the
     * other values stay fixed.
     */
    class LanguageViewData(
            val desc: String,
            val code: String,
            val fields: List<Field>,
            var selectField: Field,
            val needShowLastUseTip: Boolean,
            val isCurrentSelected: Boolean,
            var isLastInGroup: Boolean
            ) : ViewData(ViewData.TYPE_ITEM) {
        /**
         * Takes its field list from LanguageManager by language code instead of from the caller.
         */
        constructor(
                language: Language,
                selectedField: Field,
                needShowLastUseTip: Boolean,
                isCurrentSelected: Boolean,
                isLastInGroup: Boolean = false
        ) : this(
                language.name,
                language.code,
                LanguageManager.getFieldsForLanguage(language.code),
                selectedField,
                needShowLastUseTip,
                isCurrentSelected,
                isLastInGroup
                )

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<LanguageViewData> = object : Parcelable.Creator<LanguageViewData> {
                override fun createFromParcel(`in`: Parcel): LanguageViewData {
                    return LanguageViewData(`in`)
                }

                override fun newArray(size: Int): Array<LanguageViewData?> {
                    return arrayOfNulls(size)
                }
            }
        }

        /**
         * The read order must mirror writeToParcel exactly: desc, code, field count, that many
         * fields, the selected field, then three flags.
         */
        constructor(`in`: Parcel) : this(
                `in`.readString(),
                `in`.readString(),
                {
                    // This lambda runs at once, so the list can be read inside the delegating
                    // constructor call. With a count of 0 it returns an empty list.
                    val size = `in`.readInt()
                    val parcelableList = ArrayList<Field>(size)
                    var i = size
                    while (i != 0) {
                        parcelableList.add(Field.CREATOR.createFromParcel(`in`))
                        i--
                    }
                    parcelableList
                }.invoke(),
                Field.CREATOR.createFromParcel(`in`),
                `in`.readInt() != 0,
                `in`.readInt() != 0,
                `in`.readInt() != 0
                ) {
        }

        /**
         * If you change this order, you must change the Parcel constructor to match, or every
         * later value is misread.
         */
        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeString(desc)
            out.writeString(code)
            val size = fields.size
            out.writeInt(size)
            for (field in fields) {
                field.writeToParcel(out, 0)
            }
            selectField.writeToParcel(out, 0)
            // Booleans are written as 1 or 0, and the reader treats any nonzero value as true.
            out.writeInt(if (needShowLastUseTip) 1 else 0)
            out.writeInt(if (isCurrentSelected) 1 else 0)
            out.writeInt(if (isLastInGroup) 1 else 0)
        }
    }

    class TitleViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val titleView: TextView = view.findViewById(R.id.title_text)
    }

    /**
     * findViewById runs once per holder, so binding reuses these cached views.
     */
    class LanguageViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val nameView: TextView = view.findViewById(R.id.language_name)
        val tipView: TextView = view.findViewById(R.id.language_tip)
        val fieldButton: TextView = view.findViewById(R.id.field_btn)
        val divider: View = view.findViewById(R.id.divider)
    }

    /**
     * Gives the same LanguageViewData to both callbacks. Field selection is left to the receiver.
     */
    interface OnItemSelectListener {
        fun onItemClick(item: LanguageViewData)
        fun onFieldClick(item: LanguageViewData)
    }
}
