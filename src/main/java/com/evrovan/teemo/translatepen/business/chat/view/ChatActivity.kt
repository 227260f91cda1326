/*
 * Runs the live two-language conversation screen, and also shows saved sessions read-only. It
 * lists translation records, offers one press-to-speak button per language, and lets the user pick
 * and swap the two languages. onCreate wires every view to ChatViewModel: history loading,
 * playback state, device labels and language names all arrive as LiveData, and the observers
 * update the TranslateAdapter and the speak buttons. Speaking starts either from an on-screen long
 * press or from a device label. isLongPressed decides which of the two drives the button UI. On
 * back press the collected sessionList is offered for saving through a chain of dialogs, which may
 * include a round trip to PoiSearchActivity. Right-check results decide whether a trial tip or a
 * blocking dialog is shown.
 */
package com.evrovan.teemo.translatepen.business.chat.view

import android.Manifest
import android.animation.ObjectAnimator
import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.support.transition.AutoTransition
import android.support.transition.ChangeBounds
import android.support.v7.app.AppCompatDelegate
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.StyleSpan
import android.text.style.UnderlineSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.google.gson.Gson
import com.evrovan.teemo.bluetooth.penconfig.DialogueStrategy
import com.evrovan.teemo.bluetooth.penconfig.PenConfigFactory
import com.evrovan.teemo.log.util.WrapLinearLayoutManager
import com.evrovan.teemo.log.util.hide
import com.evrovan.teemo.log.util.logDebug
import com.evrovan.teemo.log.util.logInfo
import com.evrovan.teemo.log.util.setStatusBar
import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.log.util.show
import com.evrovan.teemo.translatepen.Op
import com.evrovan.teemo.translatepen.Page
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.manager.TeemoService
import com.evrovan.teemo.translatepen.Tag
import com.evrovan.teemo.translatepen.analytics.APIManager
import com.evrovan.teemo.translatepen.bean.PoiJson
import com.evrovan.teemo.translatepen.business.BaseActivity
import com.evrovan.teemo.translatepen.business.state.LoadStateWithData
import com.evrovan.teemo.translatepen.business.language.LanguageActivity
import com.evrovan.teemo.translatepen.business.pay.ActionHandledBrowserActivity
import com.evrovan.teemo.translatepen.business.pay.RightCheckDialogFragment
import com.evrovan.teemo.translatepen.business.pay.RightCheckHelper
import com.evrovan.teemo.translatepen.business.shorthand.view.PoiSearchActivity
import com.evrovan.teemo.translatepen.common.TransitionCallback
import com.evrovan.teemo.translatepen.common.view.CommonDialog
import com.evrovan.teemo.translatepen.common.view.RecordInfoDialog
import com.evrovan.teemo.translatepen.manager.LanguageManager
import com.evrovan.teemo.translatepen.pingback.PingbackManager
import com.evrovan.teemo.translatepen.preference.PreferenceDelegate
import com.evrovan.teemo.translatepen.room.Translate
import com.evrovan.teemo.translatepen.util.LocaleUtil
import com.evrovan.teemo.translatepen.util.TimeUtils
import com.tbruyelle.rxpermissions2.Permission
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.activity_chat.*
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.HashMap
import java.util.Locale
import kotlin.math.ceil

/**
 * Receives the four button callbacks of RightCheckDialogFragment. Close and not-now both finish
 * the screen.
 */
class ChatActivity : BaseActivity(), RightCheckDialogFragment.OnRightCheckButtonClickedListener {
    /**
     * True while the two language labels sit in each other's place. The language observers use it
     * to pick a label, and the label clicks use it to pick a request code.
     */
    var isLanguageSwapped = false
    /**
     * Persisted flag that starts at 0 and is set to 1 once the user saves a session or declines
     * to. While it is 0 in a new chat, only records with translateSessionId 0 are shown and
     * collected.
     */
    private var isOldTranslate by PreferenceDelegate<Int>("isOldTranslate", 0)
    /**
     * Used only to delay the first-run guide.
     */
    private val handler = Handler()
    /**
     * Request codes 1 and 2 return to changeLanguageA and changeLanguageB. 200 is the location
     * search. The membership page uses 1901 as a literal.
     */
    private val requestCodeLanguageA = 1
    private val requestCodeLanguageB = 2
    private val requestCodePoiSearch = 200
    /**
     * Set from a long press on either speak button until its ACTION_UP. While it is set, the other
     * button is disabled and device labels do not change the button UI.
     */
    private var isLongPressed = false
    private var isNewChat = false
    /**
     * Captured once in onCreate. It is passed to the history load and the save, and it is the
     * cutoff in updateSessionList for non-new chats.
     */
    private var sessionStartTime = 0L
    /**
     * Start of the current press. Durations are sent as whole seconds: 12 900 ms later gives "12".
     */
    private var pressStartTime = 0L
    /**
     * Holds "A" or "B" only while a device-started press is running. An empty value means no end
     * pingback is pending.
     */
    private var currentPressKey = ""
    private var currentLanguagePair = ""
    private lateinit var viewModel: ChatViewModel

    private lateinit var adapter: TranslateAdapter

    /**
     * Kept as one instance so the same observer is registered on checkStateResult. It is
     * registered only for new chats.
     */
    private val rightCheckObserver = Observer<LoadStateWithData<RightCheckHelper.CheckSate>> { showRightState(it) }

    companion object {
        /**
         * A sessionId of -1 opens the live chat mode. Any other id opens that saved session's
         * history.
         */
        fun createIntent(context: Context, sessionId: Long, title: String): Intent {
            val intent = Intent(context, ChatActivity::class.java)
            intent.putExtra("TRANSLATE_SESSION_ID", sessionId)
            intent.putExtra("SESSION_TITLE", title)
            return intent
        }

        /**
         * With -1 and an empty title, the screen opens as a new live chat.
         */
        fun createDefaultIntent(context: Context): Intent {
            return createIntent(context, -1L, "")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before setContentView so that vector drawables in the layout can inflate.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        setContentView(R.layout.activity_chat)
        setStatusBar(Color.WHITE, "light")
        APIManager.getInstance().sendPingback(Page.tr_translate_dialog_page.name, Tag.open_translate_dialog.name, Op.click.name)
        // Scoped to this activity, so it survives configuration changes. The language LiveData set
        // here is delivered later to the observers registered further down.
        viewModel = ViewModelProviders.of(this).get(ChatViewModel::class.java)
        viewModel.initLanguages()
        //头部左侧按钮
        iv_header_left.setOnClickListener { onBackPressed() }
        //转场动画
        val changeBounds = ChangeBounds()
        val transitionCallback = TransitionCallback()
        val autoTransition = AutoTransition()
        autoTransition.addTransition(changeBounds)
        autoTransition.addListener(transitionCallback)
        //语言切换
        iv_language_switch.setOnClickListener {
            // The animation reads the labels' current x values, so it runs before the flag and the
            // languages change.
            animateLanguageSwap()
            isLanguageSwapped = !isLanguageSwapped
            viewModel.swapLanguages()
        }
        //会话标题
        val sessionTitle = intent.getStringExtra("SESSION_TITLE")
        //会话记录
        rv_subtitle.layoutManager = WrapLinearLayoutManager(this)
        val inflater = layoutInflater
        // A tap on a record toggles playback. If something is playing it is stopped. Tapping the
        // same record stops it and does nothing more, while tapping a different record queues that
        // record via addTranslate. When nothing is playing, or no state exists yet, the tapped
        // record is queued.
        adapter = TranslateAdapter(this, inflater, sessionTitle, listener = {
            if (viewModel.playStateLive.value != null) {
                val playInfo = viewModel.playStateLive.value!!
                logDebug(this,"@@@@Amr playObject=${playInfo.translate?.remoteId} - ${playInfo.status}")
                if (playInfo.status == ChatViewModel.PlayerStatus.START) {
                    viewModel.stopPlay(playInfo.translate)
                    if (playInfo.translate?.id != it.id) {
                        viewModel.addTranslate(it)
                    }
                }else{
                    viewModel.addTranslate(it)
                }
            }else{
                viewModel.addTranslate(it)
            }
        })
        adapter.setDeleteListener {
            // Setting autoPlay makes the next list emission skip the jump to the bottom. The
            // observer then resets the flag.
            viewModel.autoPlay = true
            viewModel.stopPlay(it)
            viewModel.deleteTranslate(it)
        }
        rv_subtitle.adapter = adapter
        val translateSessionId = intent.getLongExtra("TRANSLATE_SESSION_ID", -1)
        // -1 is the default when no id extra is present, so a missing extra also means a new chat.
        isNewChat = translateSessionId == -1L
        // A live chat needs the speech token.
        if (isNewChat) TeemoService.getInstance().checkRmtToken()
        logDebug(this, "translateSessionId = $translateSessionId isNewChat = $isNewChat")
        sessionStartTime = System.currentTimeMillis()
        updateChatModeView(translateSessionId)

        // The callback may arrive off the main thread. LiveData.observe must be called on the main
        // thread, so it is wrapped in runOnUiThread. Each emission refreshes sessionList first,
        // then the adapter with the same filter, then scrolls to the last item unless autoPlay is
        // set.
        viewModel.loadChatHistory(translateSessionId,sessionStartTime,isOldTranslate) {
            runOnUiThread {
                it.observe(this, Observer { list ->
                    logDebug(this,"Observer changed size = ${list?.size}")
                    list?.let {
                        updateSessionList(it)
                        if (isOldTranslate == 0 && isNewChat) {
                            // Example: in a new chat with isOldTranslate 0, records with
                            // translateSessionId 5 are hidden and those with 0 are shown.
                            adapter.updateItems(ArrayList(it.filter { it.translateSessionId == 0L }))
                        } else {
                            adapter.updateItems(ArrayList(it))
                        }
                        if(!viewModel.autoPlay) {
                            rv_subtitle.scrollToPosition(adapter.itemCount - 1)
                        }
                        viewModel.autoPlay = false
                    }
                })
            }
        }

        //选择语言
        ll_language_B.setOnClickListener {
            val title = tv_language_B.text.toString()
            val otherLanguage = tv_language_A.text.toString()
            // When swapped, tv_language_B shows language A (see the languageALive observer).
            // Clicking it must therefore return through requestCodeLanguageA so that
            // changeLanguageA receives the choice.
            val requestCode = if (isLanguageSwapped) requestCodeLanguageA else requestCodeLanguageB
            startActivityForResult(LanguageActivity.createIntent(this@ChatActivity, title, otherLanguage), requestCode)
        }
        ll_language_A.setOnClickListener {
            val title = tv_language_A.text.toString()
            val otherLanguage = tv_language_B.text.toString()
            val requestCode = if (isLanguageSwapped) requestCodeLanguageB else requestCodeLanguageA
            startActivityForResult(LanguageActivity.createIntent(this@ChatActivity, title, otherLanguage), requestCode)
        }
        // The isLongPressed guard keeps a repeated long press from restarting the recording. The
        // long press disables button B and passes true to setDeviceEnabled for the A side, then
        // switches the button to its recording look. A rights re-check runs first when no valid
        // right is held. It returns true so the long click is consumed.
        ll_speak_languageA.setOnLongClickListener {
            if (!isLongPressed) {
                if (!viewModel.rightCheckHelper.hasValidRight()) {
                    viewModel.rightCheckHelper.checkRights()
                }
                val map = HashMap<String,String>()
                map["language"] = viewModel.chatManager.ALanguage + "_" + viewModel.chatManager.BLanguage
                APIManager.getInstance().sendPingback(Page.tr_translate_dialog.name,Tag.trapp_start_dialog_A.name,Op.click.name,map)
                APIManager.getInstance().sendPingback(Page.tr_translate_dialog_page.name,Tag.trapp_start_dialog_A.name,Op.click.name,map)
                logInfo(this,"A Key pressed")
                isLongPressed = true
                ll_speak_languageB.isEnabled = isLongPressed.not()
                viewModel.setDeviceEnabled(true)
                tv_languageA_1.hide()
                tv_languageA_2.hide()
                iv_right_speak_mic.hide()
                iv_loading_a.playAnimation()
                iv_loading_a.show()
                iv_right_pressed_mic.show()
                pressStartTime = System.currentTimeMillis()
            }
            true
        }
        // Only an ACTION_UP that follows a long press ends recording: it re-enables B, clears the
        // device state and sends the duration pingback. It returns false so the view still gets
        // the event for long-click detection and its pressed state.
        ll_speak_languageA.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_UP && isLongPressed) {
                logInfo(this,"A Key Long pressed up!!!")
                isLongPressed = false
                ll_speak_languageB.isEnabled = isLongPressed.not()
                viewModel.clearDeviceState()
                val map = HashMap<String,String>()
                map["language"] = viewModel.chatManager.ALanguage + "_" + viewModel.chatManager.BLanguage
                map["duration"] = ((System.currentTimeMillis() - pressStartTime)/1000).toString()
                PingbackManager.getInstance(this).pingPageWithParams(Page.tr_translate_dialog_page, Tag.trapp_end_dialog_A,map)
            }
            false
        }
        // Mirrors the A button. The language key is ordered B then A, and setDeviceEnabled
        // receives false for the B side.
        ll_speak_languageB.setOnLongClickListener {
            if (!isLongPressed) {
                logInfo(this,"B Key pressed")
                if (!viewModel.rightCheckHelper.hasValidRight()) {
                    viewModel.rightCheckHelper.checkRights()
                }
                val map = HashMap<String,String>()
                map["language"] = viewModel.chatManager.BLanguage + "_" + viewModel.chatManager.ALanguage
                APIManager.getInstance().sendPingback(Page.tr_translate_dialog.name,Tag.trapp_start_dialog_B.name,Op.auto.name,map)
                APIManager.getInstance().sendPingback(Page.tr_translate_dialog_page.name,Tag.trapp_start_dialog_B.name,Op.click.name,map)
                isLongPressed = true
                ll_speak_languageA.isEnabled = isLongPressed.not()
                viewModel.setDeviceEnabled(false)
                tv_languageB_1.hide()
                tv_languageB_2.hide()
                iv_left_speak_mic.hide()
                iv_loading_b.playAnimation()
                iv_loading_b.show()
                iv_left_pressed_mic.show()
                pressStartTime = System.currentTimeMillis()
            }
            true
        }
        ll_speak_languageB.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_UP && isLongPressed) {
                logInfo(this,"B Key Long pressed up!!!")
                isLongPressed = false
                ll_speak_languageA.isEnabled = isLongPressed.not()
                viewModel.clearDeviceState()
                val map = HashMap<String,String>()
                map["language"] = viewModel.chatManager.BLanguage + "_" + viewModel.chatManager.ALanguage
                map["duration"] = ((System.currentTimeMillis() - pressStartTime)/1000).toString()
                PingbackManager.getInstance(this).pingPageWithParams(Page.tr_translate_dialog_page, Tag.trapp_end_dialog_B,map)
            }
            false
        }
        // Every device status is passed to the adapter, and the list then scrolls toward its end.
        viewModel.deviceStatusLive.observe(this, Observer {
            adapter.setSession(it)
            rv_subtitle.smoothScrollToPosition(adapter.itemCount)
        } )
        viewModel.playStateLive.observe(this, Observer {
            it?.let {
                logDebug(this,"playObject change [${it.translate?.remoteId} - ${it.status}] itemsize===${adapter.itemCount}")
                adapter.setPlayState(it)
                // Every emitted play state must carry a non-null translate, or this line throws.
                adapter.refreshLoading(it.translate!!.remoteId)
            }
        })

        // Handles labels sent by the device. "A" or "B" in a saved-session view means speaking
        // started outside a live chat, so the exit dialog is offered instead. During an on-screen
        // long press, labels only refresh the play state. "A" or "B" switch that button to its
        // recording look and remember the key and language pair. Any other value resets both
        // buttons and sends the pending end pingback.
        viewModel.labelLive.observe(this, Observer {
            it?.let {
                logInfo(this,"recording--- ${it}  isLongPressed=${isLongPressed}   it=${it}")
                if ((it == "A" || it == "B") && !isNewChat) {
                    showChattingExitDialog()
                    return@Observer
                }
                adapter.setPlayState(viewModel.playStateLive.value)
                if (isLongPressed) {
                    return@Observer
                }
                when (it) {
                    "A" -> {
                        val map = HashMap<String,String>()
                        map["language"] = viewModel.chatManager.ALanguage + "_" + viewModel.chatManager.BLanguage
                        APIManager.getInstance().sendPingback(Page.tr_translate_dialog.name,Tag.trpen_start_dialog_A.name,Op.auto.name,map)
                        tv_languageA_1.hide()
                        tv_languageA_2.hide()
                        iv_right_speak_mic.hide()
                        iv_loading_a.playAnimation()
                        iv_loading_a.show()
                        iv_right_pressed_mic.show()
                        ll_speak_languageA.isPressed = true
                        pressStartTime = System.currentTimeMillis()
                        currentPressKey = "A"
                        currentLanguagePair = viewModel.chatManager.ALanguage + "_" + viewModel.chatManager.BLanguage
                        return@Observer
                    }
                    "B" -> {
                        val map = HashMap<String,String>()
                        map["language"] = viewModel.chatManager.BLanguage + "_" + viewModel.chatManager.ALanguage
                        APIManager.getInstance().sendPingback(Page.tr_translate_dialog.name,Tag.trpen_start_dialog_B.name,Op.auto.name,map)
                        tv_languageB_1.hide()
                        tv_languageB_2.hide()
                        iv_left_speak_mic.hide()
                        iv_loading_b.playAnimation()
                        iv_loading_b.show()
                        iv_left_pressed_mic.show()
                        ll_speak_languageB.isPressed = true
                        pressStartTime = System.currentTimeMillis()
                        currentPressKey = "B"
                        currentLanguagePair = viewModel.chatManager.BLanguage + "_" + viewModel.chatManager.ALanguage
                        return@Observer
                    }
                }
                tv_languageA_1.show()
                tv_languageA_2.show()
                iv_right_speak_mic.show()
                iv_loading_a.hide()
                iv_loading_a.cancelAnimation()
                iv_right_pressed_mic.hide()
                tv_languageB_1.show()
                tv_languageB_2.show()
                iv_left_speak_mic.show()
                iv_loading_b.hide()
                iv_loading_b.cancelAnimation()
                iv_left_pressed_mic.hide()
                ll_speak_languageA.isPressed = false
                ll_speak_languageB.isPressed = false
                // Cleared after sending, so further idle labels do not send the end pingback
                // twice.
                if (!TextUtils.isEmpty(currentPressKey)){
                    val map = HashMap<String,String>()
                    map["duration"] = ((System.currentTimeMillis() - pressStartTime)/1000).toString()
                    map["language"] =currentLanguagePair
                    PingbackManager.getInstance(this).pingPageWithParams(Page.tr_translate_dialog_page,if(currentPressKey == "A") Tag.trpen_end_dialog_A else Tag.trpen_end_dialog_B,map)
                    currentPressKey = ""
                    currentLanguagePair = ""
                }
            }
        })
        viewModel.languageALive.observe(this, Observer {
            logInfo(this, "languageA observe $it")
            // Language A always fills tv_languageA_1. In the top bar it goes to whichever label
            // currently holds A's place.
            tv_languageA_1.text = it.toString()
            if (isLanguageSwapped) tv_language_B.text = it else tv_language_A.text = it
        })
        viewModel.languageBLive.observe(this, Observer {
            logInfo(this, "languageB observe $it")
            tv_languageB_1.text = it.toString()
            if (isLanguageSwapped) tv_language_A.text = it else tv_language_B.text = it
        })
        // Shown once, and only when the pen config talks through the device. The flag is
        // persisted, so the guide does not appear on later openings.
        if (isFirst && PenConfigFactory.createConfig().dialogueStrategy == DialogueStrategy.DS_WITH_DEVICE) {
            handler.postDelayed({ showGuide() }, 100)
            isFirst = false
        }

        //初始化语种列表
        LanguageManager.initLanguageList()
        requestRecordPermission()
        if (isNewChat) {
            // Saved-session views never show the trial tip or the rights dialog.
            viewModel.rightCheckHelper.checkStateResult.observe(this, rightCheckObserver)
        }
    }

    /**
     * Returns early on a null, loading, failed or empty result. Full right hides the tip and the
     * dialog. Trial right shows a tip with the days left. Every other state hides the tip and
     * shows the blocking dialog with the helper's right type and description.
     */
    private fun showRightState(loadState: LoadStateWithData<RightCheckHelper.CheckSate>?) {
        logDebug("loadState ${loadState}", "vb")
        if (loadState == null) {
            return
        }
        if (!loadState.loaded) {
            //还在加载中
            return
        }
        if (loadState.hasError) {
            return
        }
        if (loadState.value == null) {
            return
        }
        when (loadState.value) {
            RightCheckHelper.CheckSate.HasFullRight -> {
                //有权限
                free_trial_tip.visibility = View.GONE
                RightCheckDialogFragment.dismiss(supportFragmentManager)
            }
            RightCheckHelper.CheckSate.HasTrialRight -> {
                PingbackManager.getInstance(this).pingPage(Page.tr_translate_dialog_page, Tag.trans_freetips_show)
                RightCheckDialogFragment.dismiss(supportFragmentManager)
                free_trial_tip.visibility = View.VISIBLE
                //全文
                val format = getString(R.string.free_trial_tip_pre_format)
                // Rounds the remaining milliseconds up to whole days and caps them at 7. For
                // example, 129 600 000 ms is 1.5 days, which gives 2, and 10 days gives 7.
                val day = Math.min(
                        ceil(viewModel.rightCheckHelper.remainingMs.toDouble() / 1000 / 3600 / 24).toInt(), 7)
                //前半部
                val tip1 = String.format(format, day)
                //尾部
                val tip2 = getString(R.string.free_trial_tip_tail)
                val fullTip = tip1 + tip2
                //截取
                val spannableString = SpannableStringBuilder(fullTip)
                // Covers exactly the tail text. tip1.length + tip2.length equals fullTip.length,
                // so the clickable, underline and bold spans all end at the end of the string.
                val clickRange = IntRange(tip1.length, tip1.length + tip2.length)
                spannableString.setSpan(object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        val title = getString(R.string.web_activity_title_membership)
                        // The result returns through request code 1901, where rights are checked
                        // again.
                        ActionHandledBrowserActivity.launchForResult(this@ChatActivity, title, "/record_app/recharge_vip", 1901, true)
                        PingbackManager.getInstance(this@ChatActivity).pingPage(Page.tr_translate_dialog_page, Tag.trans_freetips_openvip_click)
                    }
                },
                        clickRange.start, clickRange.endInclusive, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                //下划线
                spannableString.setSpan(UnderlineSpan(), tip1.length, tip1.length + tip2.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                //加粗
                spannableString.setSpan(StyleSpan(Typeface.BOLD), tip1.length, tip1.length + tip2.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                // Without LinkMovementMethod, the TextView would not pass taps to the
                // ClickableSpan.
                free_trial_tip.movementMethod = LinkMovementMethod.getInstance()
                free_trial_tip.text = spannableString
            }
            else -> {
                free_trial_tip.visibility = View.GONE
                RightCheckDialogFragment.show(supportFragmentManager, viewModel.rightCheckHelper.rightType, viewModel.rightCheckHelper.rightDesc, loadState.value)
            }
        }
    }

    private fun requestRecordPermission() {
        val perm = RxPermissions(this)
        // requestEach emits one Permission for RECORD_AUDIO. If granted, rights are re-checked
        // when needed. If denied, the permission dialog is shown, and its only button finishes the
        // screen. Errors and completion are given no-op handlers.
        perm.requestEach(Manifest.permission.RECORD_AUDIO).subscribe(Consumer<Permission> {
            logDebug(this, "permission $it")
            if (it.granted) {
                if (!viewModel.rightCheckHelper.hasValidRight()) {
                    viewModel.rightCheckHelper.checkRights()
                }
            } else {
                if (it.name == Manifest.permission.RECORD_AUDIO) showPermissionDialog(1, false)
            }
        }, ErrorConsumer, EmptyAction)
    }

    /**
     * Types 1, 2 and 3 choose the advice text, and any other type gives an empty title.
     * needSettings appends the settings hint. The dialog cannot be cancelled, so the know button,
     * which finishes the activity, is the only way out.
     */
    private fun showPermissionDialog(type: Int, needSettings: Boolean) {
        var advice = when (type) {
            1 -> getString(R.string.record_permission_advice)
            2 -> getString(R.string.storage_permission_advice)
            3 -> getString(R.string.location_permission_advice)
            else -> ""
        }
        if (needSettings) advice += getString(R.string.open_permission_advice)
        val know = getString(R.string.know)
        val dlg = CommonDialog.Builder(this)
                .setTitle(advice)
                .setKnowButton(know, object : CommonDialog.ButtonClickListener {
                    override fun onClick(dialog: CommonDialog, inputText: String) {
                        dialog.dismiss()
                        finish()
                    }
                })
                .setCancelable(false)
                .create()
        dlg.show()
    }

    /**
     * No-op completion handler passed to subscribe.
     */
    private object EmptyAction : Action {
        override fun run() {
        }
    }

    /**
     * Swallows subscription errors. Because an error handler is supplied, RxJava does not raise
     * its missing-handler exception.
     */
    private object ErrorConsumer : Consumer<Throwable> {
        override fun accept(t: Throwable?) {
        }
    }

    /**
     * Yes leaves this screen and opens a fresh live chat through returnToHome. No only closes the
     * dialog.
     */
    private fun showChattingExitDialog() {
        val confirmClick = object : CommonDialog.ButtonClickListener {
            override fun onClick(dialog: CommonDialog, inputText: String) {
                dialog.cancel()
                returnToHome()
            }
        }
        val cancelClick = CancelDialogClickListener()
        val title = getString(R.string.prompt)
        val content = getString(R.string.chatting_tip)
        val confirmText = getString(R.string.yes)
        val cancelText = getString(R.string.no)
        CommonDialog.Builder(this@ChatActivity)
                .setTitle(title)
                .setContent(content)
                .setPositiveButton(confirmText, confirmClick)
                .setNegativeButton(cancelText, cancelClick)
                .create().show()
    }

    private class CancelDialogClickListener : CommonDialog.ButtonClickListener {
        override fun onClick(dialog: CommonDialog, inputText: String) {
            dialog.cancel()
        }
    }

    /**
     * Finishes first, then opens a new default chat, so the saved-session view is replaced rather
     * than stacked.
     */
    override fun returnToHome() {
        finish()
        startActivity(createDefaultIntent(this))
    }

    /**
     * -1 shows the speak panel and the language bar and hides the header title. Other ids show the
     * header title only. The share icon is hidden in both modes.
     */
    private fun updateChatModeView(sessionId: Long) {
        if (sessionId == -1L) {//实时对话模式布局
            cl_bottom_chat.visibility = View.VISIBLE
            cl_language_switch.visibility = View.VISIBLE
            iv_chat_share.visibility = View.GONE
            tv_chat_headtitle.visibility = View.GONE
            //若是蓝牙配置，设置文字内容 为 长按按键说话
            if (PenConfigFactory.createConfig().dialogueStrategy == DialogueStrategy.DS_WITH_DEVICE) {
                tv_languageA_2.text = getString(R.string.press_red_button)
                tv_languageB_2.text = getString(R.string.press_blue_button)
            }
            else{//设置为按键说话
                tv_languageA_2.text = getString(R.string.press_speak)
                tv_languageB_2.text = getString(R.string.press_speak)
            }
        } else {
            cl_bottom_chat.visibility = View.GONE
            cl_language_switch.visibility = View.GONE
            iv_chat_share.visibility = View.GONE
            tv_chat_headtitle.visibility = View.VISIBLE
        }
    }

    /**
     * The records offered for saving. Every update and save holds its lock, so the save always
     * sees a complete list.
     */
    private val sessionList = ArrayList<Translate>()
    /**
     * Persisted first-run flag for the guide.
     */
    var isFirst by PreferenceDelegate("traslaterTipFlag", true)

    private fun updateSessionList(list: List<Translate>) {
        synchronized(sessionList) {
            sessionList.clear()
            if (isOldTranslate == 0 && isNewChat) {
                sessionList.addAll(list.filter { it.translateSessionId == 0L })
            } else {
                // Strictly newer only. For example, with sessionStartTime 1000, a record with
                // createOn 1000 is left out and one with 1001 is kept.
                sessionList.addAll(list.filter { it.createOn > sessionStartTime })
            }
            logDebug(this, "updateSessionList isOldTranslate = $isOldTranslate isNewChat =$isNewChat size = ${sessionList.size}")
        }
    }

    private fun saveChatRecord(title: String, poi: PoiJson?) {
        // Hands the list, the start time, the title and the location to the view model while the
        // lock is held.
        synchronized(sessionList) {
            viewModel.saveSession(sessionList, sessionStartTime, title, poi)
        }
    }

    /**
     * Confirm saves under the typed title, marks isOldTranslate as 1 and closes the screen. The
     * location option stores the typed title, the default title and the current location name,
     * then opens the search. onActivityResult reopens this dialog with the result. The location
     * option is passed enabled only when the current locale is Locale.CHINA.
     */
    private fun showEditTitleDialog(defText: String, poi: PoiJson?) {
        val confirmListener = object : RecordInfoDialog.ConfirmListener {
            override fun onClick(dialog: RecordInfoDialog, inputText: String) {
                saveChatRecord(inputText, poi)
                isOldTranslate = 1
                logDebug(this, "editTitle isOldTranslate = $isOldTranslate")
                dialog.cancel()
                finish()
            }
        }
        val poiListener = object : RecordInfoDialog.ConfirmListener {
            override fun onClick(dialog: RecordInfoDialog, inputText: String) {
                savedTitle = inputText
                pendingTitle = defText
                defaultPoiName = poi?.name ?: ""
                val poiString = if (poi != null) Gson().toJson(poi) else ""
                val intent: Intent = PoiSearchActivity.createIntent(this@ChatActivity, poiString)
                startActivityForResult(intent, requestCodePoiSearch)
                dialog.dismiss()
            }
        }
        // A title typed before the location search wins over the default, so it survives the round
        // trip.
        val sessionTitle = if (savedTitle.isNullOrEmpty()) defText else savedTitle
        RecordInfoDialog.Builder(this)
                .setEditTitle(sessionTitle)
                .setConfirmListener(confirmListener)
                .setPoiListener(poiListener, LocaleUtil.currentLocale() == Locale.CHINA).setPoiText(poi?.name ?: "")
                .setCancelable(false)
                .setInputAsHint()
                .create()
                .show()
    }

    override fun onResume() {
        super.onResume()
        // Marks the view model as foreground and reconnects. onPause reverses both.
        viewModel.connected = true
        viewModel.connectLast()
    }

    override fun onPause() {
        super.onPause()
        viewModel.connected = false
        // Stops any pending connection timeout while the screen is not in the foreground.
        viewModel.cancelConnectTimeout()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Two guide pages take turns in fl_chat_guide. Next, or a tap on page 1, shows page 2. Last
     * shows page 1. Got-it removes both pages and hides the container.
     */
    private fun showGuide() {
        val v1 = LayoutInflater.from(this).inflate(R.layout.activity_chat_guide1, null)
        val v2 = LayoutInflater.from(this).inflate(R.layout.activity_chat_guide2, null)
        fl_chat_guide.setBackgroundColor(Color.WHITE)
        val next = v1.findViewById<TextView>(R.id.tv_chat_guide_next)
        val last = v2.findViewById<TextView>(R.id.tv_chat_guide_last)
        val gotit = v2.findViewById<TextView>(R.id.tv_chat_guide_gotit)
        fl_chat_guide.addView(v1)
        next.setOnClickListener {
            fl_chat_guide.removeAllViewsInLayout()
            fl_chat_guide.addView(v2)
        }
        v1.setOnClickListener {
            fl_chat_guide.removeAllViewsInLayout()
            fl_chat_guide.addView(v2)
        }
        last.setOnClickListener {
            fl_chat_guide.removeAllViewsInLayout()
            fl_chat_guide.addView(v1)
        }
        gotit.setOnClickListener {
            fl_chat_guide.removeAllViews()
            fl_chat_guide.visibility = View.GONE
        }
    }

    /**
     * Swaps the labels' x positions over 100 ms. For example, A at 0 and B at 540 become A
     * animating 0→540 and B animating 540→0. Gravity is chosen from whether A starts at x 0.
     */
    private fun animateLanguageSwap() {
        val languageAX = ll_language_A.x
        val languageBX = ll_language_B.x
        if (languageAX == 0f) {
            ll_language_A.gravity = Gravity.LEFT
            ll_language_B.gravity = Gravity.RIGHT
        } else {
            ll_language_A.gravity = Gravity.RIGHT
            ll_language_B.gravity = Gravity.LEFT
        }
        ObjectAnimator.ofFloat(ll_language_A, "X", languageAX, languageBX).setDuration(100).start()
        ObjectAnimator.ofFloat(ll_language_B, "X", languageBX, languageAX).setDuration(100).start()
    }

    override fun onBackPressed() {
        logDebug(this, "onBackPressed")
        // Playback stops before leaving. An empty sessionList closes the screen directly, and
        // otherwise the save prompt is shown.
        viewModel.stopPlaying()
        if (sessionList.isEmpty()) {
            finish()
        } else {
            showSaveDialog()
        }
    }

    /**
     * Save opens the title dialog with a date-based default and the app's current location. Cancel
     * marks isOldTranslate as 1 and closes without saving. A touch outside does not close the
     * dialog.
     */
    private fun showSaveDialog() {
        val confirmListener = object : CommonDialog.ButtonClickListener {
            override fun onClick(dialog: CommonDialog, inputText: String) {
                dialog.dismiss()
                val chatTime = buildDefaultTitle()
                showEditTitleDialog(chatTime, App.getInstance()?.poiInfo)
            }
        }
        val cancelListener = object : CommonDialog.ButtonClickListener {
            override fun onClick(dialog: CommonDialog, inputText: String) {
                dialog.dismiss()
                isOldTranslate = 1
                logDebug(this, "showSaveDialog isOldTranslate = $isOldTranslate")
                finish()
            }
        }
        val title = getString(R.string.if_save_chat_record)
        val confirmText = getString(R.string.save)
        val cancelText = getString(R.string.cancel)
        val dialog = CommonDialog.Builder(this@ChatActivity)
                .setTitle(title)
                .setPositiveButton(confirmText, confirmListener)
                .setNegativeButton(cancelText, cancelListener)
                .create()
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
    }

    /**
     * The Chinese locale uses a pattern without a year, with the date followed by the chatting
     * suffix. Other locales give the suffix, then the "on" word, then the date, joined by spaces.
     */
    private fun buildDefaultTitle(): String {
        val patten = TimeUtils.instance.getString(
                if (LocaleUtil.currentLocale() == Locale.CHINA) R.string.format_date_no_year else R.string.format_date)
        val sdf = SimpleDateFormat(patten, Locale.getDefault())
        val nowDate = sdf.format(Date(System.currentTimeMillis()))
        val chineseDefaultTitle = nowDate + getString(R.string.of_chatting)
        val englishDefaultTitle = getString(R.string.of_chatting) + " " + TimeUtils.instance.getString(R.string.on) + " " + nowDate
        return if (LocaleUtil.currentLocale() == Locale.CHINA) chineseDefaultTitle else englishDefaultTitle
    }

    /**
     * Carries title and location state across the PoiSearchActivity round trip.
     */
    private var pendingTitle: String = ""
    private var savedTitle: String = ""
    private var defaultPoiName: String = ""

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        logDebug("onActivityResult $requestCode", "vb")
        // Only successful results are handled. super is called for every result.
        if (resultCode == Activity.RESULT_OK) {
            // Each request code is routed to the setter of its own language. The label click
            // handlers pick the code with isLanguageSwapped in mind.
            if (requestCode == requestCodeLanguageA) {
                // Language results must carry data. A null intent here throws.
                val language = data!!.getStringExtra("language")
                viewModel.changeLanguageA(language)
            } else if (requestCode == requestCodeLanguageB) {
                val language = data!!.getStringExtra("language")
                viewModel.changeLanguageB(language)
            } else if (requestCode == requestCodePoiSearch) {
                if (data != null) {
                    val name = data.getStringExtra("POI_SEARCH")
                    val longitude = data.getDoubleExtra("POI_LONGITUDE", 0.0)
                    val latitude = data.getDoubleExtra("POI_LATITUDE", 0.0)
                    val address = data.getStringExtra("POI_ADDRESS") ?: ""
                    var poiInfo: PoiJson? = PoiJson(name, longitude, latitude, address)
                    // An empty name keeps the previous location name. The literal "NULL" clears
                    // the location. Any name still empty afterwards also clears it. For example,
                    // an empty name with an empty defaultPoiName gives null.
                    if (name.isEmpty()) {
                        poiInfo!!.name = defaultPoiName
                    } else if (name == "NULL") {
                        poiInfo = null
                    }
                    if (poiInfo?.name.isNullOrEmpty()) {
                        poiInfo = null
                    }
                    logDebug(this, "GO_TO_POISEARCH $name - $longitude - $latitude")
                    // Reopens the title dialog with the default title. savedTitle then restores
                    // what the user had typed.
                    showEditTitleDialog(pendingTitle, poiInfo)
                }
            } else if (requestCode == 1901) {
                // Returning from the membership page re-checks rights and removes the tip and the
                // dialog.
                if (!viewModel.rightCheckHelper.hasValidRight()) {
                    viewModel.rightCheckHelper.checkRights()
                }
                free_trial_tip.visibility = View.GONE
                RightCheckDialogFragment.dismiss(supportFragmentManager)
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCloseClicked(rightType: String) {
        finish()
    }

    override fun onNotNowClicked(rightType: String) {
        finish()
    }

    /**
     * Closes the dialog before starting the trial. The new state reaches showRightState through
     * the observer.
     */
    override fun onFreeTrialClicked(rightType: String) {
        RightCheckDialogFragment.dismiss(supportFragmentManager)
        viewModel.rightCheckHelper.startTrial()
    }

    override fun onGetMembershipClicked(rightType: String) {
        //开通会员
        val title = getString(R.string.web_activity_title_membership)
        // Uses the same 1901 code as the tip link, so both return through the same branch.
        ActionHandledBrowserActivity.launchForResult(this, title, "/record_app/recharge_vip", 1901, true)
    }

}
