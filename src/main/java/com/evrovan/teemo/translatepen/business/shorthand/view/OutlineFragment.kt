/*
 * Shows a session's outline paragraphs in a RecyclerView, keeps the paragraph at the current
 * playback time in view, and confirms label and paragraph deletions through dialogs. Data comes in
 * through the ShorthandView callbacks (onOutlineLoaded, onSessionLoaded, onStateChanged) and is
 * handed to OutlineAdapter. That adapter is given this fragment as its OutlineListener, so row
 * actions come back here to open dialogs, popups and the label editor. onPageUpdated follows
 * playback time unless isUserScrolling is set. The scroll listener sets that flag while the user
 * drags, and the main-looper handler clears it one second after scrolling goes idle.
 */
package com.evrovan.teemo.translatepen.business.shorthand.view

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.support.constraint.ConstraintLayout
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Layout
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.evrovan.teemo.log.util.logDebug
import com.evrovan.teemo.log.util.toast
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.bean.Label
import com.evrovan.teemo.translatepen.bean.LabelType
import com.evrovan.teemo.translatepen.bean.OutlineParagraph
import com.evrovan.teemo.translatepen.business.shorthand.adapter.OutlineAdapter
import com.evrovan.teemo.translatepen.business.shorthand.viewmodel.ShorthandDetailViewModel
import com.evrovan.teemo.translatepen.business.tag.LabelEditActivity
import com.evrovan.teemo.translatepen.common.view.CommonDialog
import com.evrovan.teemo.translatepen.manager.SaveTimeInfo
import com.evrovan.teemo.translatepen.manager.UserManager
import com.evrovan.teemo.translatepen.room.Session
import com.evrovan.teemo.translatepen.room.TransferStatus
import com.evrovan.teemo.translatepen.util.NetworkUtils
import com.evrovan.teemo.translatepen.util.Toaster
import kotlinx.android.synthetic.main.fragment_fulltext.*

class OutlineFragment : Fragment(), OutlineListener, ShorthandView {
    // True from the start of a drag until the delayed scrollMessage fires; while true,
    // onPageUpdated leaves the list where it is.
    private var isUserScrolling: Boolean = false
    // Holds the last list passed to onOutlineLoaded, so onPageUpdated can find the paragraph for a
    // time and turn it into an adapter position.
    private var outlines: List<OutlineParagraph> = arrayListOf()
    private val scrollMessage = 1
    // Bound to the main looper, so it both runs the delayed scroll reset and moves view-model
    // callbacks onto the main thread before they touch the adapter or show toasts.
    private val handler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            if (msg != null) {
                if (msg.what == scrollMessage) {
                    isUserScrolling = false
                }
            }
        }
    }

    // Kotlin throws UninitializedPropertyAccessException if setOnOutlineFragmentListener has not
    // run before onOutlineUpdated, onDataLoaded or a tag-dialog success uses this.
    private lateinit var mListener: TimerListener
    private lateinit var adapter: OutlineAdapter
    lateinit var viewModel: ShorthandDetailViewModel
    private lateinit var mainView: View
    lateinit var session: Session

    // Re-binds all rows whenever the observed value changes; only the exact string "1" gets the
    // highlighted background, and any other value, null included, clears it.
    private val highlightObserver = Observer<String> {
        adapter.refresh()
        if (it == "1") {
            mainView.findViewById<ConstraintLayout>(R.id.cl_fulltext_fragment).setBackgroundResource(R.drawable.bg_fbc_normal)
        } else {
            mainView.findViewById<ConstraintLayout>(R.id.cl_fulltext_fragment).setBackgroundResource(0)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mainView = LayoutInflater.from(context).inflate(R.layout.fragment_fulltext, container, false)
        return mainView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The session must be read before the adapter is built below, because OutlineAdapter takes
        // it in its constructor.
        arguments?.let {
            session = it.getParcelable<Session>("FRAGMENT_SESSION")
        }

        viewModel = ViewModelProviders.of(this).get(ShorthandDetailViewModel::class.java)
        rv_shorthand_fulltext.apply {
            this.layoutManager = activity?.let {
                LinearLayoutManager(it)
            }
            // also() stores the new adapter in the fragment's own field as well, so the callbacks
            // below reach the same instance the RecyclerView shows.
            adapter = OutlineAdapter(this@OutlineFragment.context!!, session, layoutInflater, this@OutlineFragment).also { this@OutlineFragment.adapter = it }
        }

        ShorthandDetailActivity.update(this)
        // IDLE schedules the flag reset 1000 ms ahead, and DRAGGING cancels any pending reset. A
        // fling that settles and drags again keeps the flag set, and SETTLING leaves it unchanged.
        rv_shorthand_fulltext.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                when (newState) {
                    RecyclerView.SCROLL_STATE_IDLE -> {
                        handler.removeMessages(scrollMessage)
                        handler.sendEmptyMessageDelayed(scrollMessage, 1000)
                    }
                    RecyclerView.SCROLL_STATE_DRAGGING -> {
                        handler.removeMessages(scrollMessage)
                        isUserScrolling = true
                    }
                }
                super.onScrollStateChanged(recyclerView, newState)
            }
        })

        // Observed with this fragment as lifecycle owner, so updates stop when the fragment is
        // destroyed.
        UserManager.getInstance().fbcConfigData2.observe(this, highlightObserver)
    }

    override fun onOutlineLoaded(outlines: List<OutlineParagraph>, labels: String, needScrollToLast: Boolean) {
        this.outlines = outlines
        adapter.replaceItems(outlines, labels, needScrollToLast)
    }

    fun setOnOutlineFragmentListener(listener: TimerListener) {
        mListener = listener
    }

    override fun onDestroy() {
        super.onDestroy()
        // The counterpart call, ShorthandDetailActivity.update(this), is made in onViewCreated,
        // but this one runs in onDestroy and not onDestroyView.
        ShorthandDetailActivity.removeFragment(this)
    }

    override fun onIndexSelected(index: Int?) {
        index?.let { }
    }

    override fun onStateChanged(saveTimeInfo: SaveTimeInfo?) {
        adapter.setSyncManager(saveTimeInfo)
    }

    override fun onSessionLoaded(session: Session) {
        this.session = session
        adapter.setSession(session)
    }

    // Finds the paragraph whose inclusive [startAt, endAt] holds currentTime, scrolls the list if
    // that paragraph's row is off screen, and then may scroll further so the playing sentence
    // shows. For example, with currentTime 5000 and paragraphs spanning 0..4000 and 4001..9000,
    // the second one matches.
    override fun onPageUpdated(currentTime: Int, play: Boolean) {
        if (isUserScrolling) return

        // 遍历列表获取要滚动到的位置
        var current: OutlineParagraph? = null

        // The first outline whose inclusive [startAt, endAt] holds currentTime wins. Every outline
        // has its playing state reset first, so later ones keep no stale state.
        outlines.forEach { it.sentenceId = -1; it.current = -1; it.isPlaying = false }
        for (outline in outlines) {
            outline.sentenceId = -1
            outline.current = -1
            outline.isPlaying = false

            // 时长定位
            val last: Long = currentTime.toLong()

            // 根据当前的时间确定当前在哪段提纲上
            if (last in outline.startAt..outline.endAt) {
                outline.current = currentTime
                current = outline
                break
            }
        }

        val text = adapter.updatePlayingSentence(current, currentTime, play)
        if (current == null) return
        // The list index is shifted by one to get an adapter position, so the second paragraph
        // (index 1) is row 2. Row 0 is the one refreshed when the session labels change.
        val currentIndex = outlines.indexOf(current) + 1
        val recyclerView = rv_shorthand_fulltext
        val lastVisiblePos = (recyclerView.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
        val firstVisiblePos = (recyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()

        // If the row is outside the visible range, it is only scrolled toward here. The range
        // check further down then returns, because the visible positions were read before
        // scrolling.
        if (currentIndex > lastVisiblePos) {
            recyclerView.smoothScrollToPosition(currentIndex)
        } else if (currentIndex < firstVisiblePos) {
            recyclerView.smoothScrollToPosition(currentIndex)
        }

        if (text.isNullOrEmpty()) return
        if (firstVisiblePos > currentIndex || lastVisiblePos < currentIndex) return

        // getChildAt counts from the first visible child, so subtracting firstVisiblePos maps an
        // adapter position to a child index. For example, row 5 with first visible row 3 is child
        // 2.
        val childView = recyclerView.getChildAt(currentIndex - firstVisiblePos)
        val span = childView.findViewById<TextView>(R.id.tv_outline_content)
                ?: return
        val bottom = measureTextBottom(span, text)

        val topY = childView.top
        // These are pixel tests on the row's top and the bottom of the sentence's line. For
        // example, with topY = -300 and bottom = 200, the line is scrolled off above, so the list
        // scrolls by -100.
        if (topY < 0 && Math.abs(topY) > bottom
                || bottom - Math.abs(topY) > 800
                || topY > 0 && topY + bottom > 1200) {
            recyclerView.smoothScrollBy(0, topY + bottom)
        }
    }

    // Gives the bottom of the layout line that holds the first match of text, measured from the
    // TextView's top. It returns 0 when the text is not in the view, which the caller's thresholds
    // then use as is.
    private fun measureTextBottom(textView: TextView, text: String): Int {
        val srcText = textView.text
        val offset = srcText.indexOf(text)
        if (offset < 0) return 0
        val paint: Layout = textView.layout

        val line = paint.getLineForOffset(offset)
        val rect = Rect()
        paint.getLineBounds(line, rect)

        return rect.bottom
    }

    override fun onLabelSelected(label: String) {
        // Updates the shared session in place and re-binds only row 0.
        session.labels = label
        adapter.notifyItemChanged(0)
    }

    override fun onTextPairChanged(deleteLabel: String?, label: String) {
        showDeleteLabelDialog(deleteLabel, label)
    }

    override fun onLabelAdded(position: Int, index: Int, deleteLabel: String?, label: String) {
        showDeleteLabelItemDialog(position, index, deleteLabel, label)
    }

    override fun onOutlineSelected(position: Int, paragraph: OutlineParagraph) {
        showDeleteOutlineDialog(position, paragraph)
    }

    override fun onOperatingPopWindow(label: Label?, labelId: Int, list: ArrayList<Label>, listener: LabelListener, v: View, canEdit: Boolean, canDel: Boolean) {
        TagOperatingPopWindow(activity!!.applicationContext, labelId, label, list, listener, canEdit, canDel).showAt(v)
    }

    override fun onLabelsLoaded(position: Int, list: java.util.ArrayList<Label>) {
        // Falls back to outlineId 0 when the adapter has no paragraph at that position.
        val paragraph = adapter.getParagraph(position)
        val outlineId = paragraph?.outlineId ?: 0

        val comparator = ManualLabelFirstComparator<Label>()
        // A stable sort under this comparator keeps labels of the same kind in their existing
        // order.
        if (list.size > 1) list.sortWith(comparator)

        val type = if (session.transferStatus == TransferStatus.Transferred) 10 else 3
        // Started from the host activity, so the result for request code 1001 goes to the
        // activity's onActivityResult and not to this fragment.
        activity?.startActivityForResult(LabelEditActivity.Launcher.createIntent(activity!!.applicationContext, list, outlineId, type), 1001)
    }

    // Four cases: if item.current is within current..item.endAt and the item is playing, an
    // immediate update stops it and reports startAt with true, while a non-immediate one scrolls
    // to row current. If that check fails, a non-immediate update reports startAt with false and
    // scrolls, and an immediate one does nothing.
    override fun onOutlineUpdated(current: Int, item: OutlineParagraph, immediate: Boolean) {
        logDebug("slj $current, ${item.startAt}, ${item.endAt}, ${item.current}")
        val scrollCondition = item.current in current..item.endAt && item.isPlaying
        logDebug("slj $scrollCondition, $immediate, ${item.isPlaying}")
        if (scrollCondition) {
            if (immediate) {
                item.isPlaying = false
                mListener.onStayTimeChanged(item.startAt, true)
            } else {
                (rv_shorthand_fulltext.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(current, 0)
            }
        } else if (!immediate) {
            mListener.onStayTimeChanged(item.startAt, false)
            (rv_shorthand_fulltext.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(current, 0)
        }
    }

    override fun onDataLoaded() {
        mListener.onReset()
    }

    private fun showDeleteLabelDialog(deleteLabel: String?, labelText: String) {
        // With no context, for example after detach, no dialog is shown.
        context?.let {
            CommonDialog.Builder(it)
                    .setTitle(getString(R.string.delete_outline_tag))
                    .setContent(getString(R.string.sure_delete_outline_tag, deleteLabel))
                    .setNegativeButton(getString(R.string.cancel), DeleteLabelCancelListener())
                    .setPositiveButton(getString(R.string.sure), object : CommonDialog.ButtonClickListener {
                        override fun onClick(dialog: CommonDialog, inputText: String) {
                            dialog.dismiss()
                            // Offline, the confirm button only dismisses and shows a toast, and
                            // the label change is never sent.
                            if (!NetworkUtils.isNetworkConnected()) {
                                Toaster.showShort(getString(R.string.tag_edit_fail))
                                return
                            }

                            viewModel.updateSessionTag(session.remoteId, labelText) {
                                mListener.onTextShown(labelText)
                            }
                        }
                    })
                    .create()
                    .show()
        }
    }

    private fun showDeleteLabelItemDialog(position: Int, index: Int, deleteLabel: String?, newLabel: String) {
        context?.let {
            CommonDialog.Builder(it)
                    .setTitle(getString(R.string.delete_outline_tag))
                    .setContent(getString(R.string.sure_delete_outline_tag, deleteLabel))
                    .setNegativeButton(getString(R.string.cancel), DeleteLabelItemCancelListener())
                    .setPositiveButton(getString(R.string.sure), object : CommonDialog.ButtonClickListener {
                        override fun onClick(dialog: CommonDialog, inputText: String) {
                            dialog.dismiss()
                            if (!NetworkUtils.isNetworkConnected()) {
                                Toaster.showShort(getString(R.string.tag_edit_fail))
                                return
                            }

                            // Both callbacks go through the main-looper handler, so the adapter
                            // row change and the toast run on the main thread whatever thread the
                            // view model calls back on.
                            viewModel.updateOutlineTag(
                                    session.remoteId,
                                    index,
                                    newLabel,
                                    {
                                        handler.post {
                                            // Uses the position captured when the dialog opened;
                                            // if rows move while it is open, a different row is
                                            // refreshed.
                                            adapter.notifyItemChanged(position)
                                        }
                                    }, {
                                handler.post {
                                    this@OutlineFragment.toast(getString(R.string.net_disconnect_delete_fail))
                                }
                            })
                        }
                    })
                    .create()
                    .show()
        }
    }

    private fun showDeleteOutlineDialog(position: Int, paragraph: OutlineParagraph) {
        context?.let {
            CommonDialog.Builder(it)
                    .setTitle(getString(R.string.delete_outline))
                    .setContent(getString(R.string.sure_delete_outline))
                    .setNegativeButton(getString(R.string.cancel), DeleteOutlineCancelListener())
                    .setPositiveButton(getString(R.string.sure), object : CommonDialog.ButtonClickListener {
                        override fun onClick(dialog: CommonDialog, inputText: String) {
                            dialog.dismiss()
                            // Unlike the label dialogs, there is no network check here, so a
                            // failed delete is only reported through the failure callback's toast.
                            viewModel.deleteParagraph(
                                    paragraph,
                                    {
                                        handler.post { adapter.removeItem(position) }
                                    },
                                    {
                                        handler.post { this@OutlineFragment.toast(getString(R.string.net_disconnect_delete_fail)) }
                                    })
                        }
                    })
                    .create()
                    .show()
        }
    }

    // These are nested rather than inner classes, so they keep no reference to the fragment. Each
    // cancel listener only dismisses its dialog.
    class DeleteLabelCancelListener : CommonDialog.ButtonClickListener {
        override fun onClick(dialog: CommonDialog, inputText: String) {
            dialog.dismiss()
        }
    }

    class DeleteLabelItemCancelListener : CommonDialog.ButtonClickListener {
        override fun onClick(dialog: CommonDialog, inputText: String) {
            dialog.dismiss()
        }
    }

    class DeleteOutlineCancelListener : CommonDialog.ButtonClickListener {
        override fun onClick(dialog: CommonDialog, inputText: String) {
            dialog.dismiss()
        }
    }

    // Compares the two booleans "is LT_MANUAL", with false ordered before true, so labels that are
    // not LT_MANUAL sort ahead of manual ones. It casts both arguments to Label, so any other
    // element type throws ClassCastException.
    class ManualLabelFirstComparator<T> : Comparator<T> {
        override fun compare(p0: T, p1: T): Int = compareValues((p0 as Label).type == LabelType.LT_MANUAL, (p1 as Label).type == LabelType.LT_MANUAL)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
