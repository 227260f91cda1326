/*
 * Shows a session's full text as a list of paragraph rows, driven by callbacks from
 * ShorthandDetailActivity. onViewCreated reads the Session from the arguments, builds a
 * FullTextAdapter, and registers this fragment as a ShorthandView and a PlaybackStateListener;
 * onDestroy removes both registrations. Loaded paragraphs, session updates and playback progress
 * are handed to the adapter. As the playback position moves, the matching paragraph is highlighted
 * and scrolled into view, unless the user has dragged the list recently. Adapter callbacks are
 * passed on to the ParagraphListener, so setOnFullFragmentListener must run before any of them
 * fires.
 */
package com.evrovan.teemo.translatepen.business.shorthand.view

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.Parcelable
import android.support.constraint.ConstraintLayout
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.evrovan.teemo.log.util.WrapLinearLayoutManager
import com.evrovan.teemo.log.util.hide
import com.evrovan.teemo.log.util.logDebug
import com.evrovan.teemo.log.util.show
import com.evrovan.teemo.selectabletextview.SelectionInfo
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.bean.Label
import com.evrovan.teemo.translatepen.bean.LabelType
import com.evrovan.teemo.translatepen.bean.OutlineParagraph
import com.evrovan.teemo.translatepen.bean.Paragraph
import com.evrovan.teemo.translatepen.business.shorthand.adapter.FullTextAdapter
import com.evrovan.teemo.translatepen.business.shorthand.viewmodel.ShorthandDetailViewModel
import com.evrovan.teemo.translatepen.business.tag.LabelEditActivity
import com.evrovan.teemo.translatepen.common.view.CommonDialog
import com.evrovan.teemo.translatepen.manager.SaveTimeInfo
import com.evrovan.teemo.translatepen.manager.UserManager
import com.evrovan.teemo.translatepen.room.Image
import com.evrovan.teemo.translatepen.room.Record
import com.evrovan.teemo.translatepen.room.RecordType
import com.evrovan.teemo.translatepen.room.Session
import com.evrovan.teemo.translatepen.room.SessionType
import com.evrovan.teemo.translatepen.room.TransferStatus
import com.evrovan.teemo.translatepen.util.NetworkUtils
import com.evrovan.teemo.translatepen.util.Toaster
import kotlin.math.abs

class FullTextFragment : Fragment(), OperationListener, ShorthandView, PlaybackStateListener {

    private lateinit var mainView: View
    private lateinit var adapter: FullTextAdapter
    lateinit var session: Session
    private lateinit var listener: ParagraphListener
    lateinit var viewModel: ShorthandDetailViewModel
    /**
     * True from the moment the user starts dragging until one second after the list goes idle;
     * while true, onPageUpdated changes neither the highlight nor the scroll position.
     */
    private var scrolling = false

    /**
     * Starts empty and is replaced by onFullTextLoaded; onPageUpdated searches it to find the
     * paragraph to highlight.
     */
    private var paragraphs: List<Paragraph> = ArrayList()

    /**
     * The only message code scrollHandler uses; it marks the delayed reset of scrolling.
     */
    private val messageWhat = 1

    /**
     * Bound to the main looper, so the delayed reset changes scrolling on the same thread as the
     * scroll callbacks.
     */
    private val scrollHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            if (msg?.what == messageWhat) {
                scrolling = false
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = LayoutInflater.from(context).inflate(R.layout.fragment_fulltext, container, false)
        mainView = view
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        arguments?.run {
            // session is lateinit, so the arguments must hold a Session under this key before any
            // later line reads it.
            session = getParcelable<Parcelable>("FRAGMENT_SESSION") as Session
        }
        // The edit icon is visible only for Memo sessions.
        if (session.type == SessionType.Memo) {
            mainView.findViewById<ImageView>(R.id.iv_memo_edit).show()
        } else{
            mainView.findViewById<ImageView>(R.id.iv_memo_edit).hide()
        }
        viewModel = ViewModelProviders.of(this).get(ShorthandDetailViewModel::class.java)
        mainView.findViewById<ImageView>(R.id.iv_memo_edit).setOnClickListener {
            // Tapping the edit icon acts as if the first paragraph were selected, and forwards it
            // to the listener.
            onParagraphSelected(paragraphs[0])
        }
        val rv = mainView.findViewById<RecyclerView>(R.id.rv_shorthand_fulltext)
        rv.layoutManager = activity?.let { WrapLinearLayoutManager(it) }
        adapter = FullTextAdapter(context!!, session, layoutInflater, this)
        adapter.setHasStableIds(true)
        // With no item animator, row changes from setHighLight or notifyItemChanged are redrawn
        // without an animation.
        rv.itemAnimator = null
        rv.adapter = adapter
        // These registrations last until onDestroy, not onDestroyView.
        ShorthandDetailActivity.addShorthandViewListener(this)
        ShorthandDetailActivity.addPlaybackStateListener(this)
        rv.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // Dragging sets the flag and cancels any pending reset. Idle keeps the current
                // value and schedules a reset in 1000 ms. Settling keeps the current value. For
                // example, a drag followed by a fling stays true through the fling and clears one
                // second after the list stops; a new drag within that second cancels the reset.
                scrolling = if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // scrolling is reset by the handler after the delay
                    scrollHandler.removeMessages(messageWhat)
                    scrollHandler.sendEmptyMessageDelayed(messageWhat, 1000)
                    scrolling
                } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    scrollHandler.removeMessages(messageWhat)
                    true
                } else
                    scrolling
                super.onScrollStateChanged(recyclerView, newState)
            }
        })
        // Because it is observed with this fragment as owner, background updates arrive only while
        // the fragment is active.
        UserManager.getInstance().getFbcConfigData2().observe(this, backgroundObserver)
        // Music sessions get the session pushed to the adapter at once, without waiting for
        // onSessionLoaded.
        if (session.recordType == RecordType.Music) {
            adapter.updateSession(session)
        }
    }

    fun setOnFullFragmentListener(listener: ParagraphListener) {
        this.listener = listener
    }

    private val backgroundObserver = object : Observer<String> {
        override fun onChanged(stateName: String?) {
            adapter.refreshThemeFlag()
            // "1" applies the themed background; any other value, including null, clears it with
            // resource 0.
            if (stateName == "1") {
                mainView.findViewById<ConstraintLayout>(R.id.cl_fulltext_fragment).setBackgroundResource(R.drawable.bg_fbc_normal)
            } else {
                mainView.findViewById<ConstraintLayout>(R.id.cl_fulltext_fragment).setBackgroundResource(0)
            }
        }
    }

    override fun onTextAction(collectionId: String, position: Int) {
        listener.onWordSaved(collectionId, position)
    }

    override fun onPageUpdated(pos: Int, isMusic: Boolean) {
        if (scrolling) return
        // The loop stops at the first paragraph with startAt <= pos < endAt. Every paragraph
        // visited up to and including that one gets its sentenceId reset, and paragraphs after the
        // match are left as they are.
        var hilightData: Paragraph? = null
        for (p in paragraphs) {
            p.sentenceId = -1
            if (pos in p.startAt until p.endAt) {
                hilightData = p
                break
            }
        }

        // The adapter is called even when no paragraph matched, with null; it returns the text it
        // highlighted.
        val updatedHighlight = adapter.setHighLight(hilightData, pos, isMusic)
        hilightData ?: return

        paragraphs.indexOf(hilightData!!).run {
            // Adapter rows are one ahead of the paragraph list, since row 0 is the one refreshed
            // on a label change. For example, paragraph index 2 is row 3.
            val keyWordPos = this + 1
            val rv = mainView.findViewById<RecyclerView>(R.id.rv_shorthand_fulltext)
            val last = (rv.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
            val first = (rv.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
            // The list is scrolled only when the target row is outside the visible range.
            if (keyWordPos > last) {
                rv.smoothScrollToPosition(keyWordPos)
            } else if (keyWordPos < first) {
                rv.smoothScrollToPosition(keyWordPos)
            }
            if (updatedHighlight.isNullOrEmpty()) return
            if (first > keyWordPos || last < keyWordPos) return
            // Child views are numbered from the first visible row. For example, with first=2 and
            // keyWordPos=4, the row is child 2.
            val firstItemView = rv.getChildAt(keyWordPos - first)
            val content = firstItemView.findViewById<TextView>(R.id.item_paragraph_content)
                    ?: return
            // bottom is the bottom of the line holding the highlighted text, measured within the
            // TextView's layout; top is the row's top relative to the RecyclerView.
            val bottom = findTextBottom(content, updatedHighlight!!)
            val top = firstItemView.top
            // The list scrolls if the row's top is above the screen and the hidden part is taller
            // than bottom, or if the line ends more than 800 px below the visible top, or if a row
            // below the top edge has top+bottom above 1200. For example, top=-300 and bottom=200
            // gives a scroll of -100, which moves the content down so that line's bottom meets the
            // top edge.
            if (top < 0 && abs(top) > bottom            //顶部在屏幕外 && 顶部到bottom的距离大于屏幕上面一部分的高度
                    || bottom - abs(top) > 800
                    || (top > 0 && top + bottom > 1200)) {
                rv.smoothScrollBy(0, top + bottom)
            }
        }
    }

    /**
     * Uses the first occurrence of the text in the TextView; if the text is not found it returns
     * 0.
     */
    private fun findTextBottom(content: TextView, text: String): Int {
        val paraText = content.text
        val keywordStartIndex = paraText.indexOf(text)
        if (keywordStartIndex < 0) return 0
        val layout = content.layout
        val rect = Rect()
        val keywordLine = layout.getLineForOffset(keywordStartIndex)
        layout.getLineBounds(keywordLine, rect)
        return rect.bottom
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // setUserVisibleHint can run before onViewCreated, so the adapter is touched only once it
        // exists.
        if (!isVisibleToUser && this::adapter.isInitialized) {
            adapter.releaseSelectableViews()
        }
    }

    override fun onParagraphSelected(paragraph: Paragraph) {
        // This method and the callbacks after it, through onEditStart, only relay adapter events
        // to the listener.
        listener.onParagraphChanged(paragraph)
    }

    override fun onSelectionMade(info: SelectionInfo, paragraph: Paragraph) {
        listener.onSelectionChanged(info, paragraph)
    }

    override fun onSelectionCleared(info: SelectionInfo, paragraph: Paragraph) {
        listener.onSelectionDismissed(info, paragraph)
    }

    override fun onTextEdited(speakerName: String, position: Int) {
        listener.onWordAction(speakerName, position)
    }

    override fun onPositionChanged(pos: Int) {
        listener.onPositionSelected(pos)
    }

    override fun onIdsChanged(sentenceIds: ArrayList<Int>) {
        listener.onIdsSelected(sentenceIds)
    }

    //取消全局的选中
    override fun onEditStart() {
        listener.onReset()
    }

    override fun onOperatingPopWindow(label: Label?, position: Int, list: ArrayList<Label>, listener: LabelListener, v: View, showDivider: Boolean, isRecording: Boolean) {
        // The pop window is built with the application context and anchored to the tapped view.
        TagOperatingPopWindow(activity!!.applicationContext, position, label, list, listener,
                showDivider, isRecording).showAt(v)
    }

    override fun onLabelsUpdated(position: Int, list: ArrayList<Label>) {
        if (list.size > 1) {
            // Sorting is stable.
            list.sortWith(LabelManualFirstComparator())
        }
        // The edit mode is 10 for transferred sessions and 3 otherwise. The activity is started
        // from the host activity with request code 1001, so the result goes to that activity.
        val labelEditMode = if (session.transferStatus == TransferStatus.Transferred) 10 else 3
        activity?.run {
            startActivityForResult(LabelEditActivity.createIntent(applicationContext, list, 0, labelEditMode), 1001)
        }
    }

    override fun onPlaybackUpdate(progress: Int, isPlaying: Boolean, playbackSpeed: Float, timeSave: String) {
        adapter.setTransferProgress(progress, isPlaying, playbackSpeed, timeSave)
    }

    override fun onProgressChanged(progress: Int) {
        adapter.resetTransferProgress(progress)
    }

    override fun onLabelEdited(deleteLabel: String?, label: String) {
        showDeleteLabelDialog(deleteLabel, label)
    }

    /**
     * deleteLabel is shown in the message. Confirming dismisses the dialog first. Without a
     * network it shows a toast and stops; otherwise the session tag is set to label on the server,
     * and only after that call's callback is the listener told about the new keyword.
     */
    private fun showDeleteLabelDialog(deleteLabel: String?, label: String) {
        context?.run {
            val builder = CommonDialog.Builder(this)
            builder.setTitle(getString(R.string.delete_outline_tag))
                    .setContent(getString(R.string.sure_delete_outline_tag, deleteLabel))
                    .setNegativeButton(getString(R.string.cancel), DismissClickListener())
                    .setPositiveButton(getString(R.string.sure), object : CommonDialog.ButtonClickListener {
                        override fun onClick(dialog: CommonDialog, inputText: String) {
                            dialog.dismiss()
                            if (!NetworkUtils.isNetworkAvailable()) {
                                Toaster.showShort(getString(R.string.tag_edit_fail))
                                return
                            }
                            viewModel.updateSessionTag(session.remoteId, label) {
                                listener.onKeywordChanged(label)
                            }
                        }
                    }).create().show()
        }
    }

    private class DismissClickListener : CommonDialog.ButtonClickListener {
        override fun onClick(dialog: CommonDialog, inputText: String) {
            dialog.dismiss()
        }
    }

    override fun onDismiss() {
        // Dismiss pauses playback, refresh starts it and close stops it.
        listener.onPausePlayback()
    }

    override fun onRefresh() {
        listener.onStartPlayback()
    }

    override fun onClose() {
        listener.onStopPlayback()
    }

    override fun onDestroy() {
        super.onDestroy()
        ShorthandDetailActivity.removeShorthandViewListener(this)
        ShorthandDetailActivity.removePlaybackStateListener(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onEnabledChanged(enabled: Boolean) {
        adapter.setSpeedUpVisible(enabled)
    }

    override fun onSessionLoaded(session: Session) {
        logDebug("")
        // Replaces the session that is later read by label edits, the transfer-status checks and
        // onFullTextLoaded.
        this.session = session
        adapter.updateSession(session)
    }

    override fun onLabelSelected(label: String) {
        // Row 0 shows the labels, so only that row is redrawn.
        session.labels = label
        adapter.notifyItemChanged(0)
    }

    override fun onFullTextLoaded(fulltext: MutableList<Paragraph>, count: Int, isApp: Boolean,
                                  record: Record?, records: List<Image>?) {
        // Kept for the position lookup in onPageUpdated. The status values passed to the adapter
        // come from the session held at this moment.
        paragraphs = fulltext
        adapter.updateItems(fulltext, count, isApp, this.session.localStatus, this.session.transferStatus, record, records)
    }

    override fun onStateChanged(info: SaveTimeInfo?) {
        adapter.setTransferState(info)
    }

    override fun onSessionEmphasisLoaded(session: Session, list: ArrayList<EmphasisData>) {
        super.onSessionEmphasisLoaded(session, list)
    }

    override fun onIndexSelected(index: Int?) {
        super.onIndexSelected(index)
    }

    override fun onOutlineLoaded(outline: List<OutlineParagraph>, labels: String, expand: Boolean) {
        super.onOutlineLoaded(outline, labels, expand)
    }

    override fun onFinish() {
        super.onFinish()
    }

    /**
     * compareValues orders false before true, so labels whose type is not LT_MANUAL sort ahead of
     * manual ones.
     */
    class LabelManualFirstComparator : Comparator<Label> {

        override fun compare(o1: Label, o2: Label): Int {
            return compareValues(o1.type == LabelType.LT_MANUAL, o2.type == LabelType.LT_MANUAL)
        }
    }
}
