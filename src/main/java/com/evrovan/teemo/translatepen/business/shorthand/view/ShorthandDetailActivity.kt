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
import com.evrovan.teemo.translatepen.business.BaseActivity
import com.evrovan.teemo.translatepen.business.shorthand.viewmodel.ShorthandDetailViewModel
import com.evrovan.teemo.translatepen.manager.SpeedUpItem
import com.evrovan.teemo.translatepen.room.Emphasis
import com.evrovan.teemo.translatepen.room.Session
import com.evrovan.teemo.translatepen.room.SoundInfo
import com.evrovan.teemo.translatepen.util.ParagraphRepository
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The detail screen of a recording: hosts the full-text, outline and slide fragments in a pager,
 * loads the session through ShorthandDetailViewModel and hands what it loaded to every registered
 * ShorthandView; the play button and the playback progress go through the same view model.
 */
class ShorthandDetailActivity : BaseActivity() {

    companion object {
        private val shorthandViews = CopyOnWriteArrayList<ShorthandView>()
        private val playbackListeners = CopyOnWriteArrayList<PlaybackStateListener>()

        fun createIntent(context: Context, session: Session): Intent = newIntent(context, session, 0, null)

        fun newIntent(context: Context, session: Session, position: Int, speedUpItem: SpeedUpItem?): Intent =
                Intent(context, ShorthandDetailActivity::class.java).apply {
                    putExtra("SESSION", session as Parcelable)
                    putExtra("POSITION", position)
                    if (speedUpItem != null) putExtra("SPEED_UP", speedUpItem as Parcelable)
                }

        fun addShorthandViewListener(view: ShorthandView) { if (!shorthandViews.contains(view)) shorthandViews.add(view) }
        fun removeShorthandViewListener(view: ShorthandView) { shorthandViews.remove(view) }
        fun addShorthandListener(view: ShorthandView) = addShorthandViewListener(view)
        fun removeShorthandListener(view: ShorthandView) = removeShorthandViewListener(view)
        fun update(view: ShorthandView) = addShorthandViewListener(view)
        fun removeFragment(view: ShorthandView) = removeShorthandViewListener(view)
        fun addPlaybackStateListener(listener: PlaybackStateListener) { if (!playbackListeners.contains(listener)) playbackListeners.add(listener) }
        fun removePlaybackStateListener(listener: PlaybackStateListener) { playbackListeners.remove(listener) }
    }

    lateinit var viewModel: ShorthandDetailViewModel
    private lateinit var session: Session
    private var progress = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shorthand_detail)
        session = intent.getParcelableExtra("SESSION")
        val position = intent.getIntExtra("POSITION", 0)
        findViewById<TextView>(R.id.header_tv_title).text = session.title
        findViewById<ImageView>(R.id.iv_header_left).setOnClickListener { onBackPressed() }

        val args = Bundle().apply { putParcelable("FRAGMENT_SESSION", session) }
        val slide = ShorthandSlideFragment.newInstance()
        ShorthandSlideFragment.attachArguments(slide, session, session.language, ArrayList())
        val pages = listOf<Fragment>(FullTextFragment().apply { arguments = args }, OutlineFragment().apply { arguments = args }, slide)
        val pager = findViewById<ViewPager>(R.id.vp_shorthand_detail)
        pager.adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getItem(index: Int): Fragment = pages[index]
            override fun getCount(): Int = pages.size
        }
        listOf(R.id.tv_detail_tab_fulltext, R.id.tv_detail_tab_outline, R.id.tv_detail_tab_slide).forEachIndexed { index, id ->
            findViewById<TextView>(id).setOnClickListener { _ -> pager.currentItem = index }
        }

        viewModel = ViewModelProviders.of(this).get(ShorthandDetailViewModel::class.java)
        viewModel.getProgressState().observe(this, Observer { value ->
            progress = value ?: 0
            playbackListeners.forEach { it.onProgressChanged(progress) }
        })
        viewModel.getPlayingState().observe(this, Observer { playing ->
            playbackListeners.forEach { it.onPlaybackUpdate(progress, playing == true, session.speed, "") }
        })
        viewModel.getLoadingState().observe(this, Observer { loading ->
            playbackListeners.forEach { it.onEnabledChanged(loading != true) }
        })
        findViewById<ImageView>(R.id.iv_action).setOnClickListener {
            if (viewModel.isPlaying() == true) viewModel.pause() else viewModel.play()
        }
        // ready is called on a background thread; loading starts once the pager has made its fragments, so they receive it.
        pager.post { viewModel.initialize(this, session) { sentences, outline, _, emphasis, sounds, images ->
            val intListType = object : TypeToken<ArrayList<Int>>() {}.type
            val emphasisMap = HashMap<Int, Emphasis>()
            emphasis.forEach { e -> Gson().fromJson<ArrayList<Int>>(e.sentenceIds, intListType)?.forEach { emphasisMap[it] = e } }
            val soundMap = HashMap<Int, SoundInfo>()
            sounds.forEach { soundMap[it.sentenceId] = it }
            val paragraphs = ParagraphRepository.getInstance().buildParagraphs(session, null, sentences, emphasisMap, soundMap, images)
            runOnUiThread {
                shorthandViews.forEach {
                    it.onSessionLoaded(session)
                    it.onFullTextLoaded(paragraphs, -1, true, null, images)
                    it.onOutlineLoaded(outline, session.labels, false)
                }
            }
        } }
    }

    override fun onDestroy() {
        viewModel.releasePlayer()
        super.onDestroy()
    }
}
