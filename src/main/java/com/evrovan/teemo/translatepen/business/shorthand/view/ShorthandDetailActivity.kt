/*
 * Shows one recorded session, which arrives in the SESSION extra, in a three-page pager of full
 * text, outline and slides, all driven by ShorthandDetailViewModel. Playback LiveData is passed on
 * to the static playbackListeners and to the waveform. Loaded content becomes paragraphs in show,
 * which hands them on the UI thread to every view in the static shorthandViews list. The first
 * load starts from pager.post through initialize. Later loads go through reload, which runs on a
 * remote id or page change, after a saved edit and after a keyword change. A fragment gets the
 * data only if it registered in shorthandViews before the data is sent.
 */
package com.evrovan.teemo.translatepen.business.shorthand.view

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.widget.ImageView
import android.widget.TextView
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.log.util.getLoadingDialog
import com.evrovan.teemo.log.util.toast
import com.evrovan.teemo.selectabletextview.SelectionInfo
import com.evrovan.teemo.translatepen.business.share.PreviewActivity
import com.evrovan.teemo.translatepen.util.NetworkUtils
import com.evrovan.teemo.translatepen.util.ShareUtils
import com.evrovan.teemo.translatepen.util.ThreadUtil
import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.bean.Label
import com.evrovan.teemo.translatepen.bean.Paragraph
import com.evrovan.teemo.translatepen.bean.ShareData
import com.evrovan.teemo.translatepen.business.BaseActivity
import com.evrovan.teemo.translatepen.business.shorthand.viewmodel.ShorthandDetailViewModel
import com.evrovan.teemo.translatepen.manager.SpeedUpItem
import com.evrovan.teemo.translatepen.room.Emphasis
import com.evrovan.teemo.translatepen.room.Session
import com.evrovan.teemo.translatepen.room.SessionType
import com.evrovan.teemo.translatepen.room.Sentence
import com.evrovan.teemo.translatepen.room.Image
import com.evrovan.teemo.translatepen.bean.OutlineParagraph
import java.util.LinkedList
import com.evrovan.teemo.translatepen.room.SoundInfo
import com.evrovan.teemo.translatepen.room.StorageStatus
import com.evrovan.teemo.translatepen.room.TransferStatus
import com.evrovan.teemo.translatepen.util.ParagraphRepository
import com.evrovan.teemo.translatepen.util.Toaster
import com.evrovan.waveview.DragWaveform
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The detail screen of a recording: hosts the full-text, outline and slide fragments in a pager,
 * loads the session through ShorthandDetailViewModel and hands what it loaded to every registered
 * ShorthandView; the play button, the waveform, marks, edit, share, tags and the AI menu's noise
 * reduction go through the same view model.
 */
class ShorthandDetailActivity : BaseActivity(), ParagraphListener, TimerListener, SelectionCallback, TagOperatingListener {

    companion object {
        /**
         * These lists are static, so they outlive any one activity, and a view stays referenced
         * until it removes itself. CopyOnWriteArrayList lets forEach run from the UI thread while
         * views add or remove themselves, without a ConcurrentModificationException.
         */
        private val shorthandViews = CopyOnWriteArrayList<ShorthandView>()
        private val playbackListeners = CopyOnWriteArrayList<PlaybackStateListener>()

        /**
         * Opens at position 0 with no speed-up item.
         */
        fun createIntent(context: Context, session: Session): Intent = newIntent(context, session, 0, null)

        fun newIntent(context: Context, session: Session, position: Int, speedUpItem: SpeedUpItem?): Intent =
                Intent(context, ShorthandDetailActivity::class.java).apply {
                    putExtra("SESSION", session as Parcelable)
                    putExtra("POSITION", position)
                    // SPEED_UP is put only when an item is given; SESSION is always put and
                    // onCreate depends on it.
                    if (speedUpItem != null) putExtra("SPEED_UP", speedUpItem as Parcelable)
                }

        /**
         * Adding the same view twice keeps one entry, so it is not notified twice.
         */
        fun addShorthandViewListener(view: ShorthandView) { if (!shorthandViews.contains(view)) shorthandViews.add(view) }
        fun removeShorthandViewListener(view: ShorthandView) { shorthandViews.remove(view) }
        /**
         * These four are aliases: addShorthandListener and update register,
         * removeShorthandListener and removeFragment unregister, all through the two methods above
         * with the same duplicate check.
         */
        fun addShorthandListener(view: ShorthandView) = addShorthandViewListener(view)
        fun removeShorthandListener(view: ShorthandView) = removeShorthandViewListener(view)
        fun update(view: ShorthandView) = addShorthandViewListener(view)
        fun removeFragment(view: ShorthandView) = removeShorthandViewListener(view)
        /**
         * Duplicates are ignored here too.
         */
        fun addPlaybackStateListener(listener: PlaybackStateListener) { if (!playbackListeners.contains(listener)) playbackListeners.add(listener) }
        fun removePlaybackStateListener(listener: PlaybackStateListener) { playbackListeners.remove(listener) }
    }

    /**
     * Set in onCreate before any listener or callback can use it.
     */
    lateinit var viewModel: ShorthandDetailViewModel
    private lateinit var session: Session
    /**
     * Last playback position from the progress LiveData, in milliseconds (the waveform maps it at
     * 500 ms a sample); it is 0 until the first value and is the position the first press of play
     * seeks to.
     */
    private var progress = 0
    /**
     * Paragraphs from the latest show, replaced only on the UI thread; share sends them and edit
     * takes a paragraph's index from them.
     */
    private var paragraphs = ArrayList<Paragraph>()
    /**
     * Request codes told apart in onActivityResult.
     */
    private val requestEditSentence = 1000
    private val requestEditLabel = 1001

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shorthand_detail)
        session = intent.getParcelableExtra("SESSION")
        val position = intent.getIntExtra("POSITION", 0)
        findViewById<TextView>(R.id.header_tv_title).text = session.title
        findViewById<ImageView>(R.id.iv_header_left).setOnClickListener { onBackPressed() }

        // One bundle under FRAGMENT_SESSION serves the full-text and outline pages; the slide page
        // gets the session, its language and an empty list through attachArguments.
        val args = Bundle().apply { putParcelable("FRAGMENT_SESSION", session) }
        val slide = ShorthandSlideFragment.newInstance()
        ShorthandSlideFragment.attachArguments(slide, session, session.language, ArrayList())
        slide.setOnShorthanSlideListener(this)
        // Page order full text, outline, slide; the tab listeners below use the same indices.
        val pages = listOf<Fragment>(FullTextFragment().apply { arguments = args; setOnFullFragmentListener(this@ShorthandDetailActivity) },
                OutlineFragment().apply { arguments = args; setOnOutlineFragmentListener(this@ShorthandDetailActivity) }, slide)
        val pager = findViewById<ViewPager>(R.id.vp_shorthand_detail)
        // The pages keep their views: each is filled once by what the view model loads.
        pager.offscreenPageLimit = pages.size - 1
        // The adapter returns the fragments built above, and the fragment manager asks for one
        // only when it has none for that position.
        pager.adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getItem(index: Int): Fragment = pages[index]
            override fun getCount(): Int = pages.size
        }
        listOf(R.id.tv_detail_tab_fulltext, R.id.tv_detail_tab_outline, R.id.tv_detail_tab_slide).forEachIndexed { index, id ->
            findViewById<TextView>(id).setOnClickListener { _ -> pager.currentItem = index }
        }

        // ViewModelProviders keeps one view model for this activity across configuration changes.
        viewModel = ViewModelProviders.of(this).get(ShorthandDetailViewModel::class.java)
        // This observer stores the position before the playing observer below reads it, so a play
        // or pause event reports the latest position.
        viewModel.getProgressState().observe(this, Observer { value ->
            progress = value ?: 0
            playbackListeners.forEach { it.onProgressChanged(progress) }
        })
        // A null playing value counts as paused; the session's speed and an empty string go with
        // it.
        viewModel.getPlayingState().observe(this, Observer { playing ->
            playbackListeners.forEach { it.onPlaybackUpdate(progress, playing == true, session.speed, "") }
        })
        // While loading is true the listeners are disabled; null counts as not loading.
        viewModel.getLoadingState().observe(this, Observer { loading ->
            playbackListeners.forEach { it.onEnabledChanged(loading != true) }
        })
        // Pause while playing; with no current audio, a seek to the shown position; otherwise
        // resume.
        findViewById<ImageView>(R.id.iv_action).setOnClickListener {
            when {
                viewModel.isPlaying() == true -> viewModel.pause()
                // The first play finds the audio file at the shown position (seek prepares and starts it).
                viewModel.getCurrentAudio() == null -> viewModel.seek(progress)
                else -> viewModel.play()
            }
        }
        // A second observer on the same LiveData swaps the icon between pause and play.
        viewModel.getPlayingState().observe(this, Observer { playing ->
            findViewById<ImageView>(R.id.iv_action).setImageResource(
                    if (playing == true) R.drawable.selector_shorthand_record_pause else R.drawable.selector_shorthand_record_play)
        })
        val wave = findViewById<DragWaveform>(R.id.audio_wave_detail)
        // The waveform holds one sample per 500 ms and reports whole seconds when dragged.
        viewModel.getProgressState().observe(this, Observer { wave.setCurrentNum((it ?: 0) / 500) })
        // Dragging to second 12 seeks to 12000 ms, which the progress observer shows again as
        // sample 24.
        wave.setOnSeekBarChangeListener(object : DragWaveform.SeekListener {
            override fun onProgressChanged(progress: Int) = viewModel.seek(progress * 1000)
        })
        // Denoising in progress (0) stops dragging and playback; PlayStateObserver restores both otherwise.
        viewModel.denoiseBlockLiveData.observe(this, PlayStateObserver(this))
        // Completed content and a new content list both redraw the waveform; null values are
        // skipped.
        viewModel.completedState.observe(this, Observer { it?.let { waves -> showWaves(waves) } })
        viewModel.contentList.observe(this, Observer { it?.let { waves -> showWaves(waves) } })
        // A new remote id for the session loads its content again.
        viewModel.remoteIdLiveData.observe(this, Observer { reload() })
        // The session's page changed (transcript, sync, marks): its content is loaded again.
        viewModel.pageIndex.observe(this, Observer { reload() })
        // Each text posted to transferPercent is shown as a short toast.
        viewModel.transferPercent.observe(this, Observer { it?.let { text -> Toaster.showShort(text) } })
        // The mark button hands the current mark list to addEmphasis.
        findViewById<ImageView>(R.id.shorthand_mark).setOnClickListener { viewModel.addEmphasis(viewModel.getEmphasisList()) }
        // The header share icon and the export text both open the same share panel.
        findViewById<ImageView>(R.id.iv_shorthand_share).setOnClickListener { share() }
        findViewById<TextView>(R.id.tv_export_and_share).setOnClickListener { share() }
        // The AI menu shows the record's switches when the session has one.
        findViewById<ImageView>(R.id.iv_header_more).setOnClickListener {
            // The record arrives in a callback, so the dialog is built on the UI thread; without a
            // record it is shown with only the session and this listener.
            viewModel.fetchRecord { record -> runOnUiThread {
                AimanagerDialog.newInstance().apply {
                    record?.let { AimanagerDialog.attachRecord(this, it) }
                    setSession(viewModel.session)
                    setListener(this@ShorthandDetailActivity)
                }.show(supportFragmentManager, AimanagerDialog.tag)
            } }
        }
        // ready is called on a background thread; loading starts once the pager has made its fragments, so they receive it.
        pager.post { viewModel.initialize(this, session) { sentences, outline, waves, emphasis, sounds, images ->
            show(sentences, outline, emphasis, sounds, images)
            // show moves to the UI thread on its own; showWaves touches views, so it is posted
            // here.
            runOnUiThread { showWaves(waves) }
        } }
    }

    /** Builds the paragraphs from what the view model loaded and hands them to every registered ShorthandView (on a background thread). */
    private fun show(sentences: List<Sentence>, outline: List<OutlineParagraph>, emphasis: List<Emphasis>, sounds: List<SoundInfo>, images: List<Image>) {
        // The TypeToken keeps the Int element type for Gson. A mark whose sentenceIds is [3,4]
        // maps sentences 3 and 4 to that mark; a later mark with the same sentence replaces an
        // earlier one, and a null parse adds nothing.
        val intListType = object : TypeToken<ArrayList<Int>>() {}.type
        val emphasisMap = HashMap<Int, Emphasis>()
        emphasis.forEach { e -> Gson().fromJson<ArrayList<Int>>(e.sentenceIds, intListType)?.forEach { emphasisMap[it] = e } }
        val soundMap = HashMap<Int, SoundInfo>()
        // One sound entry for each sentence id; with duplicates the last one wins.
        sounds.forEach { soundMap[it.sentenceId] = it }
        val loaded = ParagraphRepository.getInstance().buildParagraphs(session, null, sentences, emphasisMap, soundMap, images)
        // The mark list is read before the switch to the UI thread and sent to every view.
        val marks = viewModel.getEmphasisList()
        runOnUiThread {
            // A new ArrayList, so the field does not share the list handed to the views.
            paragraphs = ArrayList(loaded)
            // Each view gets four calls in this order: session, full text (position -1, the flag
            // true, no selection), outline with the session's labels, then marks.
            shorthandViews.forEach {
                it.onSessionLoaded(session)
                it.onFullTextLoaded(loaded, -1, true, null, images)
                it.onOutlineLoaded(outline, session.labels, false)
                it.onSessionEmphasisLoaded(session, marks)
            }
        }
    }

    /** Reloads the session and its content, as after an edit, a mark or a change of the audio. */
    private fun reload() {
        // loadContent may also return a refreshed session; when it is not null it replaces the
        // field before show, so the views and later shares see the new one.
        viewModel.loadContent { sentences, outline, _, loaded, emphasis, sounds, images ->
            loaded?.let { session = it }
            show(sentences, outline, emphasis, sounds, images)
        }
    }

    /** The waveform's samples with the session's marks (seconds, two samples each). */
    private fun showWaves(waves: LinkedList<Int>) {
        val wave = findViewById<DragWaveform>(R.id.audio_wave_detail)
        wave.setDataList(waves)
        wave.setTotalNum(waves.size)
        // Marks are seconds and samples are 500 ms, so a mark at 30 s is drawn at sample 60; a
        // null markPoints gives no marks.
        val marks: ArrayList<Int>? = viewModel.session.markPoints?.let { Gson().fromJson(it, object : TypeToken<ArrayList<Int>>() {}.type) }
        wave.setMarkList(marks?.map { it * 2 } ?: ArrayList())
        wave.invalidateLater()
        // Marks are sent to the views again, since this runs after later content or completion
        // events as well.
        val list = viewModel.getEmphasisList()
        shorthandViews.forEach { it.onSessionEmphasisLoaded(viewModel.session, list) }
    }

    /** The share panel's export choices: the long image opens its preview, the text formats are exported and handed to the share sheet. */
    private val exportListener = object : ExportListener {
        override fun onExport(type: ExportType) {
            // Without a network no export starts, whatever the type.
            if (!NetworkUtils.isNetworkAvailable()) {
                toast(this@ShorthandDetailActivity, getString(R.string.network_error_repeat_export))
                return
            }
            // The long image opens its preview from the remote id and type name, without the
            // loading dialog.
            if (type == ExportType.PIC) {
                startActivity(PreviewActivity.buildIntent(this@ShorthandDetailActivity, session.remoteId, session.type.name))
            } else {
                // The loading dialog is dismissed on the UI thread in both the success and the
                // failure callback.
                val loading = getLoadingDialog(this@ShorthandDetailActivity, getString(R.string.loading_toast))
                loading.show()
                viewModel.exportFile(type, {
                    runOnUiThread {
                        startActivity(ShareUtils.createShareIntent(it, getString(R.string.export_file_to)))
                        loading.dismiss()
                    }
                }, {
                    runOnUiThread {
                        toast(this@ShorthandDetailActivity, it)
                        loading.dismiss()
                    }
                })
            }
        }
    }

    private fun share() {
        // Audio may be shared only for a Shorthand session stored as Temp or Member.
        val isAudioShare = session.type == SessionType.Shorthand &&
                (session.storageStatus == StorageStatus.Temp || session.storageStatus == StorageStatus.Member)
        // localStatus 1 becomes flag 1 and anything else 0; transferred is passed as a boolean and
        // the last flag is always false.
        val data = ShareData(session, paragraphs, if (session.localStatus == 1) 1 else 0, if (isAudioShare) 1 else 0,
                session.transferStatus == TransferStatus.Transferred, false)
        // When App.getInstance() returns null the safe call skips it, so nothing opens; of the
        // loading events only an error is shown.
        App.getInstance()?.shareWindow2(this, object : App.LoadingListener {
            override fun onLoadingStart() {}
            override fun onLoadingSuccess() {}
            override fun onLoadingCancel() {}
            override fun onLoadingError(error: String) = Toaster.showShort(error)
        }, exportListener, data)
    }

    /** Opens the editor for the paragraph with the waveform samples of its time range. */
    private fun edit(paragraph: Paragraph) {
        // Playback pauses before the editor opens.
        viewModel.pause()
        val wave = ArrayList<Int>()
        val dataList = findViewById<DragWaveform>(R.id.audio_wave_detail).dataList
        // Sample i covers i * 500 ms, and endAt + 1 makes the end inclusive: startAt 1500 and
        // endAt 2999 keep samples 3, 4 and 5.
        for (i in dataList.indices) {
            if (i * 1000 >= paragraph.startAt * 2 && i * 1000 < (paragraph.endAt + 1) * 2) wave.add(dataList[i])
        }
        // The index comes from the current paragraphs, -1 when the paragraph is not among them;
        // the result returns under requestEditSentence.
        startActivityForResult(ShorthandEditActivity.createIntent(this, paragraph, wave, paragraphs.indexOf(paragraph), session.type), requestEditSentence)
        // Zero resources turn off the transition animation.
        overridePendingTransition(0, 0)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // Reloads only when the result says cancel is false; no data or no extra counts as
            // cancelled.
            requestEditSentence -> if (data?.getBooleanExtra("cancel", true) == false) reload()
            requestEditLabel -> {
                // No data or no label list leaves the tags as they are.
                val labels = data?.getParcelableArrayListExtra<Label>("result_intent_key_label_list") ?: return
                val json = Gson().toJson(labels)
                // Labels are stored as JSON, and only after the update succeeds is the session
                // changed and every view told on the UI thread.
                viewModel.updateSessionTag(session.remoteId, json) {
                    session.labels = json
                    runOnUiThread { shorthandViews.forEach { it.onLabelSelected(json) } }
                }
            }
        }
    }

    // ParagraphListener: the full text's actions.
    override fun onReset() {}
    override fun onSelectionChanged(info: SelectionInfo, paragraph: Paragraph) {}
    /**
     * Changing a paragraph in the full text opens it in the editor.
     */
    override fun onParagraphChanged(paragraph: Paragraph) = edit(paragraph)
    /**
     * The full text gives a position that seek uses as it is.
     */
    override fun onPositionSelected(position: Int) = viewModel.seek(position)
    /**
     * Sentence ids from the full text remove the marks on those sentences.
     */
    override fun onIdsSelected(ids: ArrayList<Int>) = viewModel.deleteEmphasisBySentences(ids)
    override fun onWordSaved(word: String, mode: Int) {}
    /**
     * A new search keyword loads the content again.
     */
    override fun onKeywordChanged(keyword: String) = reload()
    override fun onSelectionDismissed(info: SelectionInfo, paragraph: Paragraph) {}
    override fun onWordAction(word: String, mode: Int) {}
    /**
     * Play and stop from the full text map to play and pause.
     */
    override fun onStartPlayback() = viewModel.play()
    // The full text's "transcribe now" (FullTextFragment.onDismiss): the order screen for this recording.
    override fun onPausePlayback() = ThreadUtil.runInBackground { viewModel.reloadRecord(this, session.remoteId) }
    override fun onStopPlayback() = viewModel.pause()

    // TimerListener (outline) and SelectionCallback (slides): seek to the item, delete marks.
    override fun onTextShown(text: String) = reload()
    /**
     * onStayTimeChanged passes its value on as milliseconds, while onStayTimeSet takes seconds: 42
     * seeks to 42000 ms.
     */
    override fun onStayTimeChanged(stayTime: Long, isShort: Boolean) = viewModel.seek(stayTime.toInt())
    /**
     * Removes the marks with these ids.
     */
    override fun onIdsUpdated(ids: ArrayList<Int>, autoMode: Boolean) = viewModel.deleteEmphasis(ids)
    override fun onStayTimeSet(stayTime: Long) = viewModel.seek(stayTime.toInt() * 1000)

    // TagOperatingListener: the AI menu; its noise-reduction switch asks for the denoised audio, its smart-play
    // switch (setOutlineFlag) is stored with the session and its record.
    override fun hasSelection(): Boolean? = null
    override fun setLabelValue(label: String?, number: Int) {}
    override fun setLabelFlag(label: String?, flag: Boolean) {}
    override fun setFlag(flag: Boolean) {}
    /**
     * The switch becomes 1 when on and 0 when off.
     */
    override fun setOutlineFlag(position: Int, flag: Boolean) = viewModel.setSmartPlaySwitch2(if (flag) 1 else 0)
    override fun updateLabelFlag(label: String?, flag: Boolean) {}
    override fun setEnabledFlag(flag: Boolean) {
        // Success needs nothing here; failure shows the not-enough-space toast on the UI thread.
        viewModel.switchDenoise(flag, {}, { runOnUiThread { Toaster.showShort(getString(R.string.home_not_enough_space)) } })
    }

    override fun onDestroy() {
        // The player is released before the activity is torn down.
        viewModel.releasePlayer()
        super.onDestroy()
    }
}
