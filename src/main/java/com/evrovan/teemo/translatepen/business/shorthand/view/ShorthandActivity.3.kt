package com.evrovan.teemo.translatepen.business.shorthand.view

import android.content.Context
import android.content.Intent
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.evrovan.teemo.log.util.getLoadingDialog
import com.evrovan.teemo.log.util.hide
import com.evrovan.teemo.log.util.show
import com.evrovan.teemo.translatepen.Page
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.Tag
import com.evrovan.teemo.translatepen.bean.Paragraph
import com.evrovan.teemo.translatepen.business.BaseActivity
import com.evrovan.teemo.translatepen.business.home.view.DeleteDialogFragment
import com.evrovan.teemo.translatepen.business.pay.LanguageManager
import com.evrovan.teemo.translatepen.business.shorthand.adapter.ParagraphActionListener
import com.evrovan.teemo.translatepen.business.shorthand.adapter.ShorthandAdapter
import com.evrovan.teemo.translatepen.business.shorthand.adapter.ShorthandDetailAdapter
import com.evrovan.teemo.translatepen.manager.UserManager
import com.evrovan.teemo.translatepen.pingback.PingbackManager
import com.evrovan.teemo.translatepen.room.Session
import com.evrovan.teemo.translatepen.room.SessionType
import com.evrovan.teemo.translatepen.room.TransferStatus
import com.evrovan.teemo.translatepen.util.TimeUtils
import com.evrovan.teemo.translatepen.util.ToastUtil

class ShorthandActivity : BaseActivity(), DeleteDialogFragment.SessionDeleteListener {
    private lateinit var session: Session
    private var durationSeconds = 0
    private lateinit var loadingDialog: com.afollestad.materialdialogs.MaterialDialog

    private lateinit var adapter2: ShorthandAdapter

    private val paragraphs = ArrayList<Paragraph>()
    private var languageItems: List<ShorthandLanguageDialog.LanguageItem>? = null

    private lateinit var itemListener: RecordMoreSettingListener

    private lateinit var adapter: ParagraphActionListener

    /**
     * NEW is the live recording layout and DETAIL is the saved session view. The mode picks which
     * views setupLayoutForType shows.
     */
    enum class ShorthandType {
        NEW,

        DETAIL
    }

    companion object {

        /**
         * Always opens DETAIL mode. The type goes in as the enum name, so the reader must parse it
         * back with valueOf. percent defaults to 0.
         */
        fun createIntent(context: Context, session: Session, percent: Int = 0): Intent {
            val intent = Intent(context, ShorthandActivity::class.java)
            // Session goes in as an extra, so it has to stay Parcelable or Serializable.
            intent.putExtra("SESSION", session)
            intent.putExtra("PERCENT", percent)
            intent.putExtra("ShorthandType", ShorthandType.DETAIL.name)
            return intent
        }
    }

    /**
     * Sets up the views, the adapter and the click listeners for the given mode.
     */
    private fun setupLayoutForType(type: ShorthandType) {
        // Not cancelable, so the back key cannot dismiss the loading dialog while work is still
        // running.
        loadingDialog = getLoadingDialog(this, getString(R.string.loading))
        loadingDialog.setCancelable(false)
        // This runs before the when block and reads session in DETAIL mode, so session must be set
        // before setupLayoutForType is called.
        applyStatusForType(type)
        when (type) {
            ShorthandType.NEW -> {
                findViewById<ConstraintLayout>(R.id.cl_top).show()
                findViewById<ConstraintLayout>(R.id.cl_top_detail).hide()

                findViewById<RecyclerView>(R.id.rv_subtitle).show()
                findViewById<ConstraintLayout>(R.id.shorthand_bottom_record).show()
                findViewById<ConstraintLayout>(R.id.cl_shorthand_right).hide()

                val mLanguageSupport = LanguageManager.getLanguage(UserManager.getInstance().getLanguageCode())

                // Falls back to the default language when the user's code has no match.
                val language = mLanguageSupport ?: LanguageManager.getDefaultLanguage()
                findViewById<TextView>(R.id.tv_shorthand_language).text = language.getShortShortName()
                findViewById<ConstraintLayout>(R.id.cl_detail_bottom).hide()
                (findViewById<RecyclerView>(R.id.rv_subtitle).layoutParams as ConstraintLayout.LayoutParams).bottomToTop = R.id.shorthand_bottom_record
                findViewById<ImageView>(R.id.iv_header_left).setImageResource(R.drawable.selector_arrow_left_light)

                findViewById<ImageView>(R.id.iv_header_left).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        onBackPressed()
                    }
                })
                findViewById<TextView>(R.id.header_tv_title).text = formatTime(durationSeconds * 1000L)
                playPauseToggleAnimation()

                // Both branches pass adapter, so it must be set before this method runs.
                adapter2 = ShorthandAdapter(this, session, layoutInflater, adapter, type)
            }
            ShorthandType.DETAIL -> {
                findViewById<ConstraintLayout>(R.id.cl_top).hide()
                findViewById<ConstraintLayout>(R.id.cl_top_detail).show()
                findViewById<ImageView>(R.id.iv_header_left).setImageResource(R.drawable.selector_arrow_left_light)
                findViewById<ImageView>(R.id.iv_header_left).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        onBackPressed()
                    }
                })

                findViewById<ConstraintLayout>(R.id.shorthand_bottom_record).hide()
                findViewById<ConstraintLayout>(R.id.cl_shorthand_right).show()
                if (session.type == SessionType.Shorthand) {
                    findViewById<ConstraintLayout>(R.id.cl_detail_bottom).show()
                    (findViewById<RecyclerView>(R.id.rv_subtitle).layoutParams as ConstraintLayout.LayoutParams).bottomToTop = R.id.cl_detail_bottom

                    (findViewById<ConstraintLayout>(R.id.cl_transcribe).layoutParams as ConstraintLayout.LayoutParams).topToBottom = R.id.cl_top_detail
                    // English sessions use a different image for the speaker and smooth buttons,
                    // and the smooth click below shows a toast instead of the dialog.
                    if (session.language == "en-US") {
                        findViewById<ImageView>(R.id.iv_bottom_speaker).setImageResource(R.drawable.btn_record_spearker_unselected_pressed)
                        findViewById<ImageView>(R.id.iv_bottom_smooth).setImageResource(R.drawable.btn_record_smooth_unselected_pressed)
                    }
                } else if (session.type == SessionType.Simultaneous) {
                    (findViewById<ConstraintLayout>(R.id.cl_transcribe).layoutParams as ConstraintLayout.LayoutParams).topToBottom = R.id.cl_top_detail
                    findViewById<ConstraintLayout>(R.id.cl_detail_bottom).hide()
                    findViewById<ConstraintLayout>(R.id.cl_share_bottom).show()
                } else {
                    findViewById<ConstraintLayout>(R.id.cl_detail_bottom).hide()
                }

                if (session.deviceId == "0000") {
                    findViewById<ImageView>(R.id.iv_shorthand_share).hide()
                }
                findViewById<TextView>(R.id.header_tv_title).text = formatTime((session.duration ?: 0) / 1000L)

                adapter2 = ShorthandDetailAdapter(this, session, layoutInflater, adapter, paragraphs)
                // Rows start expanded only for Shorthand sessions that are already Transferred;
                // every other case starts collapsed.
                adapter2.setExpanded(session.transferStatus == TransferStatus.Transferred && session.type == SessionType.Shorthand)
            }
        }

        setupClickListeners()

        findViewById<ImageView>(R.id.iv_shorthand_share).hide()

        findViewById<TextView>(R.id.tv_export_and_share).text = TimeUtils.getString(R.string.shorthand_only_share)

        //recycler view
        findViewById<RecyclerView>(R.id.rv_subtitle).layoutManager = LinearLayoutManager(this)
        // The layout manager is set before the adapter so the list can lay out its first rows.
        findViewById<RecyclerView>(R.id.rv_subtitle).adapter = adapter2

        findViewById<RecyclerView>(R.id.rv_subtitle).addOnScrollListener(object : RecyclerView.OnScrollListener() {

            override fun onScrollStateChanged(recyclerView: RecyclerView?, newState: Int) {
                when (newState) {
                    RecyclerView.SCROLL_STATE_IDLE -> {
                        // The refresh is debounced: each time scrolling goes idle, any pending
                        // refresh is dropped and a new one is queued 1 s later, so a run of short
                        // scrolls ends in a single refresh.
                        messageHandler.removeMessages(messageRefreshWhat)
                        messageHandler.sendEmptyMessageDelayed(messageRefreshWhat, 1000L)
                    }
                    // Dragging cancels the queued refresh and sets isDeleting, so no refresh lands
                    // while the user moves the list.
                    RecyclerView.SCROLL_STATE_DRAGGING -> {
                        messageHandler.removeMessages(messageRefreshWhat)
                        isDeleting = true
                    }
                }
                super.onScrollStateChanged(recyclerView, newState)
            }
        })

        findViewById<ImageView>(R.id.iv_shorthand_more).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                PingbackManager.getInstance(this@ShorthandActivity).ping(Page.tr_record_shorthand.name, Tag.record_detail_info_button.name)
                val detailDialog = RecordMoreDialog.newInstance()
                detailDialog.setOnRecordMoreSettingListener(itemListener)
                // The word count is refreshed for the current sortMode before the session is
                // attached, so the dialog shows the current figure.
                session.setWordcount(sortMode)
                RecordMoreDialog.attachSession(detailDialog, session)
                detailDialog.show(supportFragmentManager, RecordMoreDialog.TAG)
            }
        })

        findViewById<ImageView>(R.id.iv_bottom_font).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                PingbackManager.getInstance(this@ShorthandActivity).pingTag(Page.tr_record_shorthand, Tag.M_DJXGZH)
                shareDialog.show()
            }
        })

        findViewById<ImageView>(R.id.iv_bottom_speaker).setOnClickListener { }

        findViewById<ImageView>(R.id.iv_bottom_smooth).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (session.language == "en-US") {

                    ToastUtil.show(this@ShorthandActivity, this@ShorthandActivity.getString(R.string.smooth_not_support_eng))
                    return
                }
                languageDialog.show()
            }
        })
    }

    /**
     * In DETAIL mode, Shorthand sessions show transcription state and bottom buttons, Simultaneous
     * sessions show download state only, and all other types hide the transcribe panel. NEW mode
     * observes live transcription instead.
     */
    private fun applyStatusForType(type: ShorthandType) {
        if (type == ShorthandType.DETAIL) {
            if (session.type == SessionType.Shorthand) {
                refreshTranscribeState(session.transferStatus, session.storageStatus, session.localStatus)
                updateBottomButtons()
            } else if (session.type == SessionType.Simultaneous) {
                updateDownloadState(session.localStatus)
            } else {
                findViewById<ConstraintLayout>(R.id.cl_transcribe).hide()
            }
        } else if (type == ShorthandType.NEW) {
            observeTranscribing()
        }
    }
}
