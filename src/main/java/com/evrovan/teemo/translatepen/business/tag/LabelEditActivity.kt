/*
 * Runs a screen for editing the list of tags on one item and returns the edited list to the
 * caller. The working list `labels` starts from the launch intent, or from saved instance state
 * after recreation. Tags can come from typed text, a search-suggestion list or a recent-tags grid.
 * Every path goes through createLabel for its checks and then updateFinishState, which enables the
 * finish button only when the ordered names differ from the starting ones. Leaving with unsaved
 * changes prompts a save dialog, and saving requires network access before the list and the
 * editing id are set as the activity result.
 */
package com.evrovan.teemo.translatepen.business.tag

import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v4.content.res.ResourcesCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.widget.TextView

import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.evrovan.teemo.log.util.dp2px
import com.evrovan.teemo.log.util.setStatusBar
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.bean.Label
import com.evrovan.teemo.translatepen.bean.LabelType
import com.evrovan.teemo.translatepen.business.BaseActivity
import com.evrovan.teemo.translatepen.business.search.fts.FtsManager
import com.evrovan.teemo.translatepen.business.tag.ui.HistoryTagAdapter
import com.evrovan.teemo.translatepen.business.tag.ui.LabelEditView
import com.evrovan.teemo.translatepen.business.tag.ui.OnTagClickListener
import com.evrovan.teemo.translatepen.business.tag.ui.RecyclerViewDivider
import com.evrovan.teemo.translatepen.business.tag.ui.ScrollviewSupportMaxHeight
import com.evrovan.teemo.translatepen.business.tag.ui.TagHighlightAdapter
import com.evrovan.teemo.translatepen.business.tag.ui.TagItem
import com.evrovan.teemo.translatepen.common.view.CommonDialog
import com.evrovan.teemo.translatepen.util.NetworkUtils
import com.evrovan.teemo.translatepen.util.TimeUtils
import com.evrovan.teemo.translatepen.util.Toaster
import com.evrovan.teemo.translatepen.util.ToastUtil

/**
 * Keeps `labels` in step with the chips shown in labelEditor by updating both together on each add
 * or removal.
 */
class LabelEditActivity : BaseActivity() {

    companion object Launcher {
        /**
         * Builds the launch intent; a null label list is sent as an empty list so the labels extra
         * is always present for initLabels.
         */
        fun createIntent(context: Context,
                         labels : ArrayList<Label>?,
                         id : Int,
                         maxCount: Int) = Intent(context, LabelEditActivity::class.java).apply {
            putExtra("start_intent_key_id", id)
            putExtra("max_labels_count", maxCount)
            putParcelableArrayListExtra("start_intent_key_labels", labels ?: ArrayList())
        }
    }

    private lateinit var labelEditor : LabelEditView
    private lateinit var searchView : RecyclerView
    private lateinit var finishButton: View
    private lateinit var contentScrollView: ScrollviewSupportMaxHeight
    private lateinit var historyTagContainer: View
    /**
     * Nullable because it is only created when the recent-tags observer first fires, so
     * updateFinishState may run before it exists.
     */
    private var historyAdapter: HistoryTagAdapter? = null
    private lateinit var searchAdapter: TagHighlightAdapter
    private lateinit var historyView: RecyclerView
    private lateinit var searchTagViewModel : SearchTagViewModel
    /**
     * 当前编辑之后的标签结果
     */
    private val labels =  ArrayList<Label>()
    /**
     * True when the current names differ from startLabels; it decides whether back or the header
     * back button shows the save dialog.
     */
    private var labelsChanged : Boolean = false

    /**
     * Handles taps on a recent tag. Unlike search picks, it leaves the typed text in the editor
     * untouched.
     */
    private val tagClickListener = object : OnTagClickListener {
        override fun onTagClick(pos: Int, tag: String) {
            val label = createLabel(tag, true) ?: return
            labelEditor.addLabel(label)
            labels.add(label)
            updateFinishState()
        }
    }

    /**
     * Handles a picked search suggestion, then clears the input because the suggestion replaces
     * what was being typed.
     */
    private val searchTagClickListener = object : TagHighlightAdapter.OnItemClickListener {
        override fun onItemClick(view: View, position: Int, item: String) {
            val label = createLabel(item, true) ?: return
            labelEditor.addLabel(label)
            labels.add(label)
            updateFinishState()
            labelEditor.setTextToEditText("")
        }
    }

    private val labelChangeListener = object : LabelEditView.OnLabelChangedListener {
        override fun onLabelRemoveRequested(label: String?): Boolean {
            // Builds a label from the given string and adds it. It returns false when createLabel
            // rejects the string (empty, over the limit or duplicate), and true otherwise.
            val newLabel = createLabel(label, true) ?: return false
            labelEditor.addLabel(newLabel)
            labels.add(newLabel)
            updateFinishState()
            return true
        }

        override fun onLabelRemoved(label: String?) {
            // Removes every entry whose name matches, not only the first, so any duplicates would
            // all go.
            labels.listIterator().apply {
                while (hasNext()) {
                    if(next().name == label) {
                        remove()
                    }
                }
            }
            updateFinishState()
        }

        override fun onMaxLengthReached() {
            ToastUtil.showCentered(this@LabelEditActivity,TimeUtils.getString(R.string.input_length_limit))
        }
    }

    private fun updateFinishState() {
        // Compares ordered name lists, so order counts: start [a, b] and current [b, a] gives true
        // and enables finish.
        labelsChanged = labels.map { it.name } != startLabels.map { it.name }
        finishButton.isEnabled = labelsChanged
        historyAdapter?.updateSelectedTags(labels.map { it.name })
        // Posted so the scroll runs after the new chip is laid out, since the child height is then
        // final and the view can reach the true bottom.
        contentScrollView.post(object : Runnable {
            override fun run() {
                contentScrollView.smoothScrollTo(0, contentScrollView.getChildAt(0).height)
            }
        })
    }

    /**
     * Defaults of -1 and 10 are only used when the launch intent lacks these extras.
     */
    private var editingId: Int = -1
    private var maxLabelsCount : Int = 10
    /**
     * Fixed snapshot of the labels passed at launch, used as the baseline for change detection.
     */
    private val startLabels = ArrayList<Label>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tag_edit)
        setStatusBar(this, -1, "light")
        //初始化当前的数据
        initLabels(savedInstanceState)
        //初始化页面组件
        initViews()
        searchTagViewModel = ViewModelProviders.of(this).get(SearchTagViewModel::class.java)
        searchTagViewModel.loadRecentTags()
        //根据输入框内容搜索得到的追加标签，并且跟input做合并
        searchTagViewModel.getSearchResults().observe(this, Observer<ArrayList<String>> {
            searchAdapter.updateHighlightData(it, labelEditor.getLeftStringInEditText())
        })
        //是否展示界面
        searchTagViewModel.getEmptyResult().observe(this, Observer {
            // A false empty flag shows the suggestions; the history container also needs non-empty
            // recent tags, checked again here because either observer may fire first.
            searchView.visibility = if (it == false) View.VISIBLE else View.GONE
            historyTagContainer.visibility = if (it==false && !(searchTagViewModel.getRecentTags().value == null || searchTagViewModel.getRecentTags().value!!.isEmpty())) View.VISIBLE else View.GONE
        })
        //最近搜索查询的标签
        searchTagViewModel.getRecentTags().observe(this, Observer<ArrayList<String>> {
            // Each emission builds a new adapter, with items already in `labels` marked, and then
            // reapplies the current selection.
            val list = ArrayList<TagItem>()
            if(null != it && it.isNotEmpty()) {
                it.forEach { t ->
                    list.add(TagItem(t, hasLabelNamed(t)))
                }
            }
            historyTagContainer.visibility = if (searchTagViewModel.getEmptyResult().value == false && !(it==null || it.isEmpty())) View.VISIBLE else View.GONE
            historyAdapter = HistoryTagAdapter(this, list, tagClickListener)
            historyView.adapter = historyAdapter
            historyAdapter?.updateSelectedTags(labels.map { it.name })
        })
    }

    /**
     * 要查询到操作那篇文档和获取到已经存在的标签列表
     */
    private fun initLabels(savedInstanceState: Bundle?) {
        editingId = intent.getIntExtra("start_intent_key_id", -1)
        maxLabelsCount = intent.getIntExtra("max_labels_count", 10)
        intent.getParcelableArrayListExtra<Label>("start_intent_key_labels")?.let {
            startLabels.addAll(it)
        }
        val savedLabels = savedInstanceState?.getParcelableArrayList<Label>("saved_key_labels")
        // Saved state wins over the intent after recreation. labelsChanged is only recomputed
        // then, because a fresh start equals the baseline.
        if(null == savedLabels) {
            labels.addAll(startLabels)
        } else {
            labels.addAll(savedLabels)
            labelsChanged = labels.map { it.name } != startLabels.map { it.name }
        }
    }

    override fun onSaveInstanceState(outState: Bundle?) {
        super.onSaveInstanceState(outState)
        // Saves the edited list so initLabels can restore it after a configuration change.
        outState?.putParcelableArrayList("saved_key_labels", labels)
    }

    /**
     * 判断是否有修改，如果有的话需要给出提示
     */
    override fun onBackPressed() {
        when {
            labelsChanged -> showSaveDialog()
            else -> super.onBackPressed()
        }
    }

    override  fun dispatchTouchEvent( ev : MotionEvent? ) : Boolean {
        // When no child handled the touch and a finger lifts, pending text becomes a label and the
        // keyboard closes. Returning true marks every event as consumed.
        if (!super.dispatchTouchEvent( ev ) &&
                ev?.action == MotionEvent. ACTION_UP ) {
            commitInput()
        }
        return true
    }

    private fun commitInput() {
        // Passing true means rejected input shows its reason as a toast.
        addEditorLabel(true)
        labelEditor.hideKeyboard()
    }

    private fun initViews() {
        labelEditor = findViewById(R.id.label_editor)
        labelEditor.addLabels(labels)
        labelEditor.setOnLabelChangedListener(labelChangeListener)
        // Every input change triggers a search; the view model's results arrive through the
        // observers set in onCreate.
        labelEditor.setOnInputChangedListener( object : LabelEditView.OnInputChangedListener {
            override fun onInputChanged(input: String) {
                searchTagViewModel.search(input)
            }

        })
        findViewById<TextView>(R.id.header_tv_title)?.setText(R.string.tag_edit_title)
        findViewById<View>(R.id.iv_header_left)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if(labelsChanged) {
                    showSaveDialog()
                } else {
                    finish()
                    labelEditor.hideKeyboard()
                }
            }
        })
        val finalizeButton = findViewById<TextView>(R.id.header_tv_spacemanager)
        finalizeButton.visibility = View.VISIBLE
        finalizeButton.isEnabled = labelsChanged
        finalizeButton.setTextColor(ContextCompat.getColorStateList(finalizeButton.context, R.color.selector_orange_text_color))
        finalizeButton.text = getString(R.string.finish)
        finalizeButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Guards against clicks on a disabled button, which stays disabled until
                // labelsChanged is true.
                if (!v.isEnabled) {
                    return
                }
                // Without network nothing is committed and the screen stays open.
                if (!NetworkUtils.isNetworkAvailable()) {
                    Toaster.showShort(getString(R.string.tag_edit_fail))
                    return
                }
                // Passing false silently folds any valid pending text into the result, and
                // silently skips it if invalid.
                addEditorLabel(false)
                submitResult()
            }
        })
        // Stored for updateFinishState, which toggles its enabled state later.
        finishButton = finalizeButton


        historyTagContainer = findViewById<View>(R.id.layout_saved_tag)

        val layoutManager = FlexboxLayoutManager(this).apply {
            flexDirection = FlexDirection.ROW
            // Wraps tag chips into rows, left-aligned.
            flexWrap = FlexWrap.WRAP
            justifyContent = JustifyContent.FLEX_START
        }
        // 最近使用过的标签
        historyView = findViewById<RecyclerView>(R.id.exist_tags).apply {
            this.layoutManager = layoutManager
            // Starting to drag the recent tags commits typed text and hides the keyboard.
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    if(newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                        commitInput()
                    }
                }
            })
        }
        //根据输入内容搜索到的标签，要跟input做匹配
        searchView = findViewById<RecyclerView>(R.id.search_recycler_view).apply {
            this.layoutManager = LinearLayoutManager(this@LabelEditActivity)
            searchAdapter = TagHighlightAdapter(this@LabelEditActivity)
            adapter = searchAdapter
            searchAdapter.setItemClickListener(searchTagClickListener)
            addItemDecoration(RecyclerViewDivider(this@LabelEditActivity,RecyclerView.VERTICAL, 1f.dp2px(),
                    ResourcesCompat.getColor(resources, R.color._cfd1dd, null)))
        }

        contentScrollView = findViewById<ScrollviewSupportMaxHeight>(R.id.editor_container).apply {
            // Caps the editor area at the height of three chip lines; beyond that it scrolls.
            setMaxHeight(labelEditor.getHeightForLines(3).toInt())
        }
        // Scrolls to the last chip after the first layout pass, so the input field is visible.
        contentScrollView.post(object : Runnable {
            override fun run() {
                contentScrollView.fullScroll(View.FOCUS_DOWN)
            }
        })
    }

    /**
     * 是否需要保存结果
     */
    private fun showSaveDialog() {
       CommonDialog.Builder(this@LabelEditActivity)
               .setTitle(getString(R.string.whether_save_edit))
               .setPositiveButton(getString(R.string.save),object :CommonDialog.ButtonClickListener{
                   override fun onClick(dialog: CommonDialog, inputContent: String) {
                       // Without network the dialog closes but the activity stays open, so the
                       // edits are kept.
                       if (!NetworkUtils.isNetworkAvailable()) {
                           Toaster.showShort(getString(R.string.tag_edit_fail))
                           dialog.dismiss()
                           return
                       }
                       addEditorLabel(false)
                       submitResult()
                       dialog.dismiss()
                   }
               })
               .setNegativeButton(getString(R.string.not_save),object :CommonDialog.ButtonClickListener{
                   override fun onClick(dialog: CommonDialog, inputContent: String) {
                       finish()
                       labelEditor.hideKeyboard()
                       dialog.dismiss()
                   }
               })
               .create()
               .show()
    }

    private fun createLabel(item : String?, showTooManyTip : Boolean) : Label? {
        // Checks run in order: empty input returns null without a toast, then the count limit,
        // then duplicate names. With maxLabelsCount 10 and ten labels, any new name is refused
        // with the limit toast.
        when {
            TextUtils.isEmpty(item) -> { return null }
            isLabelLimitReached() -> {
                if (showTooManyTip) {
                    Toaster.showShort(getString(R.string.add_tag_only_10, maxLabelsCount))
                }
                return null
            }
            hasLabelNamed(item!!) -> {
                if(showTooManyTip) {
                    Toaster.showShort(getString(R.string.tag_edit_exists))
                }
                return null
            }
            else -> return Label(item, LabelType.LT_MANUAL)
        }
    }

    private fun addEditorLabel(showTooManyTip : Boolean) {
        // Takes the text not yet turned into a chip; if it is rejected, the text stays in the
        // editor.
        val editItem = labelEditor.getLeftStringInEditText()
        val label = createLabel(editItem, showTooManyTip) ?: return
        labels.add(label)
        labelEditor.addLabel(label)
        labelEditor.setTextToEditText("")
        updateFinishState()
    }

    private fun submitResult() {
        Toaster.showShort(getString(R.string.tag_edit_success))
        val result = Intent().apply {
            // The result carries the full current list plus the editing id from the launch intent,
            // so the caller can tell which item was edited.
            putParcelableArrayListExtra("result_intent_key_label_list", labels)
            putExtra("result_intent_key_id", editingId)
        }
        setResult(Activity.RESULT_OK, result)
        finish()
        labelEditor.hideKeyboard()
    }

    override fun onResume() {
        super.onResume()
        // Runs on each resume, not only after creation.
        FtsManager.getInstance().initDictionary()
    }

    /**
     * Exact, case-sensitive comparison with existing names.
     */
    private fun hasLabelNamed(item: String) =
        labels.any { item == it.name }

    /**
     * Uses >=, so with the default of 10 the eleventh tag is refused.
     */
    private fun isLabelLimitReached() =
        labels.size >= maxLabelsCount
}
