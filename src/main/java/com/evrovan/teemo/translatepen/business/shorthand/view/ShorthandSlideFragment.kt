/*
 * Shows a session's emphasis marks as a list, with an empty-state text and an edit mode for
 * selecting and deleting marks. The list, language code and session come from the arguments that
 * attachArguments writes, and onCreateView reads them before initViews builds the adapter. The
 * fragment registers itself with ShorthandDetailActivity as a ShorthandView, which can push new
 * data through onSessionEmphasisLoaded or leave edit mode through onFinish. Item taps and
 * deletions are reported to the SelectionCallback, so setOnShorthanSlideListener must be called
 * before the user interacts with the list.
 */
package com.evrovan.teemo.translatepen.business.shorthand.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.os.Bundle
import android.support.annotation.NonNull
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ImageSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.evrovan.teemo.log.util.logDebug
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.business.pay.LanguageManager
import com.evrovan.teemo.translatepen.business.shorthand.adapter.EmphasisAdapter
import com.evrovan.teemo.translatepen.common.view.CommonDialog
import com.evrovan.teemo.translatepen.room.Session
import com.evrovan.teemo.translatepen.util.NetworkUtils
import com.evrovan.teemo.translatepen.util.ToastUtil
import com.evrovan.teemo.translatepen.util.Toaster

class ShorthandSlideFragment : Fragment(), ShorthandView {

    /**
     * Formatted into the empty-state strings, then covered by an image span, so the text itself is
     * never drawn.
     */
    private val placeHolder = "图标"
    private lateinit var mListener:SelectionCallback
    lateinit var adapter:EmphasisAdapter
    private lateinit var editEmphasis:TextView
    private lateinit var noEmphasis1:TextView
    private lateinit var noEmphasis2:TextView
    private lateinit var delEmphasis:TextView
    private lateinit var listEmphasis:RecyclerView
    private lateinit var seplineBottom:View
    private lateinit var noEmphasisView:View
    private lateinit var hasEmphasisView:View
    private lateinit var emphasisNum:TextView
    /**
     * Stays null until arguments or onSessionEmphasisLoaded supply a session, and is handed to the
     * adapter as it is.
     */
    private var session:Session? = null
    private var emphasisList:ArrayList<EmphasisData> = ArrayList()
    /**
     * Used when the arguments carry no language code.
     */
    private var languageCode = LanguageManager.getDefaultLanguage().code

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = LayoutInflater.from(context).inflate(R.layout.fragment_shorthand_slide,container,false)
        arguments?.apply {
            // These keys must match the ones written in attachArguments.
            emphasisList = getSerializable("bundle_key_shorthandslide") as ArrayList<EmphasisData>
            languageCode = getString("bundle_key_shorthands_language", languageCode)
            session = getParcelable("bundle_key_shorthandslide_session")
        }
        initViews(view)
        return view
    }

    private fun initViews(view:View) {
        // Paired with removeShorthandListener in onDestroy.
        ShorthandDetailActivity.addShorthandListener(this)
        editEmphasis = view.findViewById(R.id.tv_edit_emphasis)
        noEmphasis1 = view.findViewById(R.id.txt_no_slide_content_with_image1)
        noEmphasis2 = view.findViewById(R.id.txt_no_slide_content_with_image2)
        listEmphasis = view.findViewById(R.id.list_emphasis)
        delEmphasis = view.findViewById(R.id.tv_del_emphasis)
        seplineBottom = view.findViewById(R.id.sepline_emphasis_bottom)
        noEmphasisView = view.findViewById(R.id.layout_no_emphasis)
        hasEmphasisView = view.findViewById(R.id.layout_emphasis)
        emphasisNum = view.findViewById(R.id.tv_emphasis_num)

        setupList()
        setupNoEmphasisText()

        // Edit mode can only be entered when the adapter reports at least one item from
        // countCategoryOne; otherwise a toast explains why. The button label shows which mode is
        // active: the edit label enters edit mode, and any other label leaves it.
        editEmphasis.setOnClickListener {
            val size = adapter.countCategoryOne()
            logDebug("MarkEmphasisSize $size")
            if (size > 0) {
                setEditMode(editEmphasis.text == getString(R.string.edit))
            } else {
                ToastUtil.show(context, getString(R.string.edit_not_find_mark))
            }
        }

        delEmphasis.setOnClickListener {
            CommonDialog.Builder(context!!)
                    .setTitle(getString(R.string.slide_del_emphasis))
                    .setContent(getString(R.string.slide_del_emphasis_confirm))
                    .setPositiveButton(getString(R.string.sure), object: CommonDialog.ButtonClickListener {
                        override fun onClick(dialog: CommonDialog, inputText: String) {
                            dialog.dismiss()
                            // Deleting requires a connection. Offline, nothing is removed and the
                            // dialog closes with a toast.
                            if (NetworkUtils.isConnected()) {
                                val data = adapter.getSelectedItems()
                                updateEmphasisList(data)
                                // Edit mode stays on after a deletion; only the empty-state switch
                                // is refreshed.
                                setEmphasisVisible(!emphasisList.isEmpty())
                            } else {
                                Toaster.showShort(getString(R.string.net_disconnect_delete_fail))
                            }
                        }
                    })
                    .setNegativeButton(getString(R.string.cancel), object : CommonDialog.ButtonClickListener {
                        override fun onClick(dialog: CommonDialog, inputText: String) {
                            dialog.dismiss()
                        }
                    })
                    .create()
                    .show()
        }
    }

    fun setOnShorthanSlideListener(listener:SelectionCallback) {
        mListener = listener
    }

    override fun onDestroy() {
        super.onDestroy()
        ShorthandDetailActivity.removeShorthandListener(this)
    }

    /**
     * Edit mode raises the list's bottom padding from 49dp to 95dp to leave room for the delete
     * bar. For example, at density 2.0 this is 98px in normal mode and 190px in edit mode.
     */
    private fun setEditMode(isEdit:Boolean) {
        if (isEdit) {
            editEmphasis.text = getString(R.string.finish)
            adapter.setSelectMode(true)
            listEmphasis.setPadding(dpToPx(20), dpToPx(0), dpToPx(20), dpToPx(95))
            seplineBottom.visibility = View.VISIBLE
            delEmphasis.visibility = View.VISIBLE
        } else {
            editEmphasis.text = getString(R.string.edit)
            adapter.setSelectMode(false)
            listEmphasis.setPadding(dpToPx(20), dpToPx(0), dpToPx(20), dpToPx(49))
            seplineBottom.visibility = View.GONE
            delEmphasis.visibility = View.GONE
        }
    }

    private fun setupList() {
        listEmphasis.layoutManager = LinearLayoutManager(context!!)
        // Builds the adapter over the fragment's own emphasisList, so a tapped position is looked
        // up in that list.
        adapter = EmphasisAdapter(context!!, session, languageCode, emphasisList).apply {
            setOnItemClickListener(object : EmphasisAdapter.OnItemClickListener {
                override fun onItemClick(view: View, position: Int, type: Int) {
                    // Forwards the tapped mark's start time to the listener, which must already be
                    // set.
                    mListener.onStayTimeSet(emphasisList[position].startTime)
                }

            })
            setOnItemSelectedListener(object : EmphasisAdapter.OnItemSelectedChangedListener {
                override fun onItemSelected(position: Int) {
                    // The delete button is enabled only while at least one item is selected.
                    delEmphasis.isEnabled = !getSelectedItems().isEmpty()
                }
            })
        }
        listEmphasis.adapter = adapter
        emphasisNum.text = getString(R.string.brackets_string, emphasisList.size.toString())
        setEmphasisVisible(!emphasisList.isEmpty())
    }

    private fun setupNoEmphasisText() {
        var content = getString(R.string.slide_no_emphasis_content2_1, placeHolder)
        var spanable = SpannableString(content)
        // The span covers exactly the placeholder's characters, from its first index to that index
        // plus its length, and draws the small emphasis icon in their place.
        spanable.setSpan(CenteredImageSpan(context!!, R.drawable.ic_slide_emphasis_small), content.indexOf(placeHolder), content.indexOf(placeHolder) + placeHolder.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        noEmphasis1.text = spanable

        content = getString(R.string.slide_no_emphasis_content2_2, placeHolder)
        spanable = SpannableString(content)
        spanable.setSpan(CenteredImageSpan(context!!, R.drawable.ic_slide_emphasis_small), content.indexOf(placeHolder), content.indexOf(placeHolder) + placeHolder.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        noEmphasis2.text = spanable
    }

    /**
     * Removes the marks from the adapter and from emphasisList, then reports their ids and whether
     * the list is now empty to the listener.
     */
    private fun updateEmphasisList(data:ArrayList<EmphasisData>) {
        adapter.removeItems(data)
        var ids = ArrayList<Int>()
        data.forEach {
            ids.add(it.id)
        }
        emphasisList.removeAll(data)
        mListener.onIdsUpdated(ids, emphasisList.isEmpty())

        val size = emphasisList.size
        // The count shown is the number of remaining marks plus the size of the adapter's
        // getRemovedData.
        emphasisNum.text = getString(R.string.brackets_string, (size + adapter.getRemovedData().size).toString())
    }

    /**
     * Draws the image centred on the text line rather than resting on the baseline.
     */
    inner class CenteredImageSpan(context:Context, resId:Int):ImageSpan(context, resId) {
        override fun draw(@NonNull canvas: Canvas, text: CharSequence, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, @NonNull paint: Paint) {
            val drawable = getDrawable()
            val fm = paint.fontMetricsInt
            // The midpoint of the text is y + (ascent + descent) / 2, and half the image height is
            // subtracted from it. For example, with y=40, ascent=-30, descent=8 and a bounds
            // bottom of 20: (40+40+8-30)/2 = 29, and 29-10 = 19.
            val transY = (y + y + fm.descent + fm.ascent)/2 - drawable.bounds.bottom / 2
            // The translation is applied between save and restore so it does not shift later
            // drawing on the same canvas.
            canvas.save()
            canvas.translate(x, transY.toFloat())
            drawable.draw(canvas)
            canvas.restore()
        }
    }

    /**
     * Switches between the empty-state layout and the list layout, and hides the count when there
     * are no marks.
     */
    private fun setEmphasisVisible(visible:Boolean) {
        if (visible) {
            noEmphasisView.visibility = View.GONE
            hasEmphasisView.visibility = View.VISIBLE
            emphasisNum.visibility = View.VISIBLE
        } else {
            noEmphasisView.visibility = View.VISIBLE
            hasEmphasisView.visibility = View.GONE
            emphasisNum.visibility = View.GONE
        }
    }

    /**
     * Converts dp to px with the screen density, and the result is truncated. For example, 20dp at
     * density 1.5 gives 30px.
     */
    private fun dpToPx(dp:Int):Int {
        return (dp * (resources.displayMetrics.density)).toInt()
    }

    companion object {
        private val TAG = ShorthandSlideFragment::class.java.name

        fun newInstance(): ShorthandSlideFragment {
            return ShorthandSlideFragment()
        }

        /**
         * Does nothing when fragment is null. The list is stored as a Serializable and the session
         * as a Parcelable.
         */
        fun attachArguments(fragment: Fragment?, session: Session, languageCode:String, list:ArrayList<EmphasisData>) {
            val args = Bundle()
            args.putSerializable("bundle_key_shorthandslide", list)
            args.putString("bundle_key_shorthands_language", languageCode)
            args.putParcelable("bundle_key_shorthandslide_session", session)
            fragment?.arguments = args
        }
    }

    /**
     * Called through ShorthandView to leave edit mode and restore the edit label and padding.
     */
    override fun onFinish() {
        setEditMode(false)
    }

    /**
     * Hands the new session and list to the adapter and takes the count from the new list's size.
     */
    override fun onSessionEmphasisLoaded(session: Session, list: ArrayList<EmphasisData>) {
        adapter.updateData(session, list)
        this.session = session
        emphasisNum.text = getString(R.string.brackets_string, list.size.toString())

        setEmphasisVisible(!list.isEmpty())
    }
}
