package com.evrovan.teemo.translatepen.business.shorthand.view

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.TextView
import android.widget.Toast
import com.airbnb.lottie.LottieAnimationView
import com.evrovan.teemo.log.util.dip2px
import com.evrovan.teemo.log.util.logDebug
import com.evrovan.teemo.log.util.logVerbose
import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.Page
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.Tag
import com.evrovan.teemo.translatepen.bean.PoiJson
import com.evrovan.teemo.translatepen.business.BaseActivity
import com.evrovan.teemo.translatepen.business.home.view.HomeActivity
import com.evrovan.teemo.translatepen.business.shorthand.viewmodel.LongRecordingViewModel
import com.evrovan.teemo.translatepen.common.view.CommonDialog
import com.evrovan.teemo.translatepen.common.view.RecordInfoDialog
import com.evrovan.teemo.translatepen.manager.AbstractRecordingHandler
import com.evrovan.teemo.translatepen.manager.RecordingManager
import com.evrovan.teemo.translatepen.pingback.PingbackManager
import com.evrovan.teemo.translatepen.room.RecordType
import com.evrovan.teemo.translatepen.room.Session
import com.evrovan.teemo.translatepen.room.SessionType
import com.evrovan.teemo.translatepen.room.SyncStatus
import com.evrovan.teemo.translatepen.util.LocaleUtil
import com.evrovan.teemo.translatepen.util.TimeUtils
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class LongRecordingActivity : BaseActivity() {

    lateinit var viewModel: LongRecordingViewModel

    private lateinit var session: Session
    private var duration = 0L

    private var isDialogShowing = false //当前已经弹过一次dialog
    private var poiListener: RecordInfoDialog.ConfirmListener? = null
    private var dialogType: Int = 0    //0:正在录音状态下弹出的dialog 1：停止录音后弹出的dialog

    /**
     * The preferences are resolved on first access, not at construction.
     */
    private val sp: SharedPreferences by lazy { recordingPreferences }
    private var content = ""

    private lateinit var broadcastReceiver: BroadcastReceiver


    ///////////////////////////////////////////////////////////////////////////
    // private方法
    ///////////////////////////////////////////////////////////////////////////

    private fun navigateAfterFinish() {
        // 跳转详情
        findViewById<TextView>(R.id.tv_finish).postDelayed({
            // The one-second delay runs before the session is fetched. finish() is always called,
            // but another screen opens only once the session's sync status is Finish or
            // Synchronized.
            viewModel.fetchSession { session ->
                logVerbose("getSessionFirst session ======$session")
                if (session.syncStatus == SyncStatus.Finish || session.syncStatus == SyncStatus.Synchronized) {
                    //如果是歌曲记录则不跳转到详情，跳转到Home
                    if (session.recordType == RecordType.Music) { //歌曲识别
                        // Music records open HomeActivity at index 0 instead of the detail screen.
                        startActivity(HomeActivity.buildIntent(this, 0))
                    } else {
                        startActivity(ShorthandDetailActivity.createIntent(this, session))
                    }
                }
                finish()
            }
        }, 1000)
    }

    private fun showEditTitleDialog(title: String, poi: PoiJson?) {
        logDebug("show showEditTitleDialog dialog")
        val confirmListener = object : RecordInfoDialog.ConfirmListener {
            override fun onClick(dialog: RecordInfoDialog, inputText: String) {
                dialog.dismiss()
                updatePoi(inputText, poi)
            }
        }
        val cancelListener = object : RecordInfoDialog.ConfirmListener {
            override fun onClick(dialog: RecordInfoDialog, inputText: String) {
                // Cancelling clears the current title to an empty string.
                setCurrentTitle("")
                dialog.dismiss()
            }
        }
        // When isDialogShowing is true, the given title is filled in as editable text. Otherwise
        // session.title is shown only as a hint.
        if (isDialogShowing) {
            RecordInfoDialog.Builder(this)
                    .setEditTitleWithMaxLength(title, 20)
                    .setPositiveButton(getString(R.string.save_edit), confirmListener)
                    .setNegativeButton(getString(R.string.cancel), cancelListener)
                    .setPoiListener(poiListener, LocaleUtil.currentLocale() == Locale.CHINA)
                    .setPoiText(poi?.name ?: "")
                    .setCancelable(false)
                    .create()
                    .show()
        } else {
            RecordInfoDialog.Builder(this)
                    .setEditTitleWithMaxLength(session.title, 20)
                    .setPositiveButton(getString(R.string.save_edit), confirmListener)
                    .setNegativeButton(getString(R.string.cancel), cancelListener)
                    .setPoiListener(poiListener, LocaleUtil.currentLocale() == Locale.CHINA)
                    .setPoiText(poi?.name ?: "")
                    .setCancelable(false)
                    .setInputAsHint()
                    .create()
                    .show()
        }

        // 0 marks a dialog raised while recording is still running.
        dialogType = 0
    }

    /** 停止录音后弹出的弹窗 */
    private fun showRecordStopDialog(title: String, poi: PoiJson?) {
        logDebug( "show showRecordStopDialog dialog")
        val confirmListener = object : RecordInfoDialog.ConfirmListener {
            override fun onClick(dialog: RecordInfoDialog, inputText: String) {
                dialog.dismiss()
                updatePoi(inputText, poi)
                // Order: the title and POI are saved, auto-scroll is turned off, capture is
                // stopped, and only then are records synced.
                setAutoScroll(false)
                viewModel.stopCapture()
                syncRecords()
            }
        }
        val cancelListener = object : RecordInfoDialog.ConfirmListener {
            override fun onClick(dialog: RecordInfoDialog, inputText: String) {
                //continue record
                dialog.dismiss()
                // Resumes recording with the current language code and the session's own record
                // type.
                viewModel.startRecord(getLanguage2().code(), session.recordType)
            }
        }
        RecordInfoDialog.Builder(this)
                .setEditTitleWithMaxLength(title, 20)
                .setPositiveButton(getString(R.string.save_record), confirmListener)
                .setNegativeButton(getString(R.string.continue_record), cancelListener)
                .setPoiListener(poiListener, LocaleUtil.currentLocale() == Locale.CHINA)
                .setPoiText(poi?.name ?: "")
                .setCancelable(false)
                .apply {
                    // Same hint rule as in showEditTitleDialog: the title becomes a hint only when
                    // isDialogShowing is false.
                    if (isDialogShowing.not()) setInputAsHint()
                }
                .create()
                .show()
        // 1 marks a dialog raised after recording stopped.
        dialogType = 1
    }

    private fun showRecordFinishDialog(title: String, isEdit: Boolean, poi: PoiJson?) {
        logDebug( "show showRecordFinishDialog dialog")
        CommonDialog.Builder(this)
                .setTitle(getString(R.string.recording_finished))
                .setKnowButton(getString(R.string.know), object : CommonDialog.ConfirmListener {
                    // This is the only button. It dismisses the dialog and starts syncRecords.
                    override fun onClick(dialog: CommonDialog, inputText: String) {
                        dialog.dismiss()
                        syncRecords()
                    }
                })
                .setCancelable(false)
                .create()
                .show()
    }

    private fun buildRecordTitle(type: RecordType): String {
        val recordingInfo = RecordingManager.getRecordingInfo()
        if (recordingInfo?.sourceType == AbstractRecordingHandler.SourceType.Phone) {
            // Phone-sourced recordings get a timestamp plus the phone suffix, whatever the record
            // type or locale.
            return "${TimeUtils.formatTimestamp(System.currentTimeMillis())}${App.currentApplication()!!.getString(R.string.phone_record_pre)}"
        }
        // The China locale uses the date format without a year. Other locales use the full format.
        val date = SimpleDateFormat(TimeUtils.getString(if (LocaleUtil.currentLocale() == Locale.CHINA) R.string.format_date_no_year else R.string.format_date), Locale.getDefault())
                .format(Date(System.currentTimeMillis()))
        val value = RecordType.labelOf(type)

        val tempTitle = "$date${TimeUtils.getString(R.string.of)}$value"
        // Outside the China locale the title reads "<label> on <date>". In China it is
        // "<date><of><label>".
        return if (LocaleUtil.currentLocale() != Locale.CHINA) {
            value + " " + getString(R.string.on) + " " + date
        } else {
            tempTitle
        }
    }

    /**
     * 注册网络变化广播接收器
     */
    private fun registerNetReceiver() {
        val filter = IntentFilter()
        filter.addAction(android.net.ConnectivityManager.CONNECTIVITY_ACTION)     // 只有持有相同的action的接受者才能接收此广播
        registerReceiver(broadcastReceiver, filter)
    }

    private fun unregisterNetReceiver() {
        // Must be paired with registerNetReceiver. Android throws IllegalArgumentException when
        // unregistering a receiver that was never registered.
        unregisterReceiver(broadcastReceiver)
    }

    /** 数据加载失败，提示升级应用 */
    private fun showUpdateAppDialog() {
        CommonDialog.Builder(this)
                .setTitle(getString(R.string.data_loading_fail))
                .setContent(getString(R.string.data_need_udpate_app))
                .setNegativeButton(getString(R.string.to_do_later), object : CommonDialog.ConfirmListener {
                    override fun onClick(dialog: CommonDialog, inputText: String) {
                        dialog.dismiss()
                        finish()
                    }
                })
                .setPositiveButton(getString(R.string.app_upgrade), object : CommonDialog.ConfirmListener {
                    override fun onClick(dialog: CommonDialog, inputText: String) {
                        dialog.dismiss()
                        // The caller gets RESULT_OK with IS_NEED_UPDATE_APP=true. The "later"
                        // button finishes without setting any result.
                        setResult(RESULT_OK, Intent().putExtra("IS_NEED_UPDATE_APP", true))
                        finish()
                    }
                })
                .setCancelable(false)
                .create()
                .show()
    }

    ///////////////////////////////////////////////////////////////////////////
    // 覆写的Android api
    ///////////////////////////////////////////////////////////////////////////

    override fun onResume() {
        super.onResume()
        val map = HashMap<String, String>()
        // session is lateinit, so it must be assigned before onResume or this throws. The pingback
        // is sent only for Shorthand sessions.
        if (session.type == SessionType.Shorthand) {
            map["is_realtime"] = "1"
            PingbackManager.getInstance(this).pingPageWithParams(Page.tr_record_shorthand.name, Tag.record_detail_page.name, map)
        }
    }

    override fun onStop() {
        super.onStop()
        // Recording stops whenever the activity is no longer visible, not just when it is
        // destroyed.
        viewModel.stopRecord()
    }

    override fun onDestroy() {
        super.onDestroy()
        removeVoiceObserver()
        unregisterNetReceiver()
        findViewById<LottieAnimationView>(R.id.rec_sound_detect).cancelAnimation()
    }

    ///////////////////////////////////////////////////////////////////////////
    // 静态内部类
    ///////////////////////////////////////////////////////////////////////////

    companion object IntentFactory {

        /**
         * startTime is stored under the "duration" key. key_intent_start_new=false marks an
         * existing session being reopened.
         */
        fun buildSessionIntent(context: Context, sessionId: Int,
                               startTime: Int, recordType: RecordType): Intent {
            return Intent(context, LongRecordingActivity::class.java)
                    .apply {
                        putExtra("sessionId", sessionId)
                        putExtra("duration", startTime)
                        putExtra("recordType", RecordType.toExtra(recordType))
                        putExtra("key_intent_start_new", false)
                    }
        }

        /**
         * Carries no sessionId. key_intent_start_new=true marks a fresh recording.
         */
        fun buildNewIntent(context: Context, type: RecordType): Intent =
                Intent(context, LongRecordingActivity::class.java)
                        .apply {
                            putExtra("recordType", RecordType.toExtra(type))
                            putExtra("recordType", RecordType.toExtra(type))
                            putExtra("key_intent_start_new", true)
                        }
    }

    private fun showToast(content: String, duration: Int) {

        // Null or empty content shows no toast.
        if (TextUtils.isEmpty(content)) return
        val inflater = LayoutInflater.from(this)
        val layout = inflater.inflate(R.layout.toast_voice_abnormal, null)
        val toastText = layout.findViewById<TextView>(R.id.toast_text)
        toastText.text = content
        val toast = Toast(this)
        // Centred, then shifted 223dp down from the middle.
        toast.setGravity(Gravity.CENTER, 0, dip2px(this, 223f))
        toast.duration = duration
        toast.view = layout
        toast.show()
    }
}
