/*
 * Lets the user pick a recording type or a noise-reduction mode, with the choice of screen made by
 * the extras that the two companion factories write. onCreate reads those extras, shows one option
 * panel and wires each option row to post the choice through APIManager.postUserSetting. A handler
 * writes the value into UserManager and SettingSyncManager only after the post succeeds, then
 * redraws on the UI thread. The update...Ui methods re-read UserManager, so the marks follow the
 * stored value rather than the row that was tapped. On back, the change flags in
 * SettingSyncManager decide which analytics pings are sent before the activity returns RESULT_OK.
 */
package com.evrovan.teemo.translatepen.business.setting.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import com.evrovan.teemo.bluetooth.penconfig.PenConfigFactory
import com.evrovan.teemo.log.util.hide
import com.evrovan.teemo.log.util.logDebug
import com.evrovan.teemo.log.util.setStatusBar
import com.evrovan.teemo.log.util.show
import com.evrovan.teemo.translatepen.Op
import com.evrovan.teemo.log.util.toast
import com.evrovan.teemo.translatepen.Page
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.Tag
import com.evrovan.teemo.translatepen.analytics.APIManager
import com.evrovan.teemo.translatepen.business.home.view.HomeActivity
import com.evrovan.teemo.translatepen.common.view.CommonDialog
import com.evrovan.teemo.translatepen.manager.SettingSyncManager
import com.evrovan.teemo.translatepen.manager.UserManager
import com.evrovan.teemo.translatepen.room.RecordMode
import com.evrovan.teemo.translatepen.room.RecordType
import kotlinx.android.synthetic.main.activity_record_setting.*

/**
 * 设置-录音设置
 */
class RecordSettingActivity : DeviceInfoBleStateAwareActivity(){

    // Callers should start this activity through these builders, because onCreate casts the
    // "SettingType" extra with no fallback and reads "NSMode" under the same key names used here.
    companion object {
        /**
         * 设置录音模式
         */
        fun createRecordTypeIntent(context: Context): Intent{
            val intent = Intent(context, RecordSettingActivity::class.java)
            // The enum travels as a Serializable extra, and onCreate reads it back with
            // getSerializableExtra under this same key.
            intent.putExtra("SettingType", RecordSettingType.RECORD_TYPE)
            return intent
        }

        /**
         * 设置降噪模式
         */
        fun createNoiseReductionIntent(context: Context, mode: Int = 0): Intent {
            val intent = Intent(context, RecordSettingActivity::class.java)
            intent.putExtra("SettingType", RecordSettingType.NOISE_REDUCTION_TYPE)
            // onCreate treats only the value 1 as microphone noise reduction. The default 0, or
            // any other number such as 2, falls back to record noise reduction.
            intent.putExtra("NSMode", mode)
            return intent
        }
    }

    // Chooses which panel onCreate shows: the record-type list or the noise-reduction list.
    enum class RecordSettingType{
        RECORD_TYPE,
        NOISE_REDUCTION_TYPE
    }

    // Decides both the server key that the noise-reduction rows post ("microMode" or "recMode")
    // and which UserManager field those rows write and the panel reads.
    enum class NSModeType {
        RECORD_NS_TYPE,
        MICROPHONE_NS_TYPE
    }

    // Starts at record noise reduction and is overwritten from the "NSMode" extra in onCreate,
    // before any click listener exists to read it.
    private var nsMode = NSModeType.RECORD_NS_TYPE

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_record_setting)

        setStatusBar(this, Color.WHITE, "light")

        hide(iv_header_right)
        // The back arrow goes through onBackPressed, so the analytics pings and RESULT_OK are
        // handled the same way as with the system back key.
        iv_header_left.setOnClickListener {
            onBackPressed()
        }

        // A missing extra gives null, and casting null to this non-null enum type throws, so the
        // intent must carry a RecordSettingType.
        val settingType = intent.getSerializableExtra("SettingType") as RecordSettingType

        nsMode = if (intent.getIntExtra("NSMode", 0) == 1) {
            NSModeType.MICROPHONE_NS_TYPE
        } else {
            NSModeType.RECORD_NS_TYPE
        }

        if(settingType == RecordSettingType.RECORD_TYPE) {
            // The pen model name from PenConfigFactory selects the record-type layout. "c2_525"
            // gets the four-option panel (meeting, training, interview, music) drawn by
            // updateNewRecordTypeUi. Every other model gets the three-option panel drawn by
            // updateRecordTypeUi.
            if (PenConfigFactory.createConfig().modelName == "c2_525") {
                show(setting_record_type_new)
                hide(setting_record_type)
                updateNewRecordTypeUi()
            } else {
                hide(setting_record_type_new)
                show(setting_record_type)
                updateRecordTypeUi()
            }
            hide(setting_noise_reduce)
            header_tv_title.text = getString(R.string.setting_record_type)
        } else {
            // Only the three-option record panel is hidden here. setting_record_type_new is left
            // in whatever visibility the layout gives it.
            hide(setting_record_type)
            show(setting_noise_reduce)
            header_tv_title.text = getString(R.string.setting_noise_reduce)
            // Both noise-reduction modes share the same two rows and marks. The only difference is
            // which UserManager field is read to draw them.
            if (nsMode == NSModeType.MICROPHONE_NS_TYPE) {
                updateMicrophoneModeUi()
            } else {
                updateRecordModeUi()
            }
        }

        // Every record-type row follows one pattern. It posts the code under "recType", and only
        // in the success callback stores it in UserManager (which the UI reads) and
        // SettingSyncManager. The redraw and toast are wrapped in runOnUiThread so they touch
        // views on the main thread whatever thread the callback uses. On failure the stored type
        // and the marks stay as they were.
        cl_record_type_normal.setOnClickListener {
            APIManager.getInstance().postUserSetting(this, "recType", RecordType.getCode(RecordType.Common),
                success = {
                    UserManager.getInstance().recordType = RecordType.getCode(RecordType.Common)
                    SettingSyncManager.get().recordTypeSync = RecordType.getCode(RecordType.Common)
                    runOnUiThread {
                        // Rows of the three-option panel redraw with updateRecordTypeUi. The
                        // four-option rows further down use updateNewRecordTypeUi instead.
                        updateRecordTypeUi()
                        toast(getString(R.string.setting_successfully))
                    }
                    logDebug("postuserset recType success")
                },
                fail = {
                    runOnUiThread {
                        toast(getString(R.string.setting_failed))
                    }
                    logDebug("postuserset recType fail")
                })

        }

        // Sends the News code, which this panel shows as the interview option. The back-press ping
        // reports it as "interview".
        cl_record_type_interview.setOnClickListener {
            APIManager.getInstance().postUserSetting(this, "recType", RecordType.getCode(RecordType.News),
                success = {
                    UserManager.getInstance().recordType = RecordType.getCode(RecordType.News)
                    SettingSyncManager.get().recordTypeSync = RecordType.getCode(RecordType.News)
                    runOnUiThread {
                        updateRecordTypeUi()
                        toast(getString(R.string.setting_successfully))
                    }
                    logDebug("postuserset recType success")
                },
                fail = {
                    runOnUiThread {
                        toast(getString(R.string.setting_failed))
                    }
                    logDebug("postuserset recType fail")
                })
        }

        // Speech can be chosen only in the three-option panel. updateNewRecordTypeUi has no branch
        // for it.
        cl_record_type_speech.setOnClickListener {
            APIManager.getInstance().postUserSetting(this, "recType", RecordType.getCode(RecordType.Speech),
                success = {
                    UserManager.getInstance().recordType = RecordType.getCode(RecordType.Speech)
                    SettingSyncManager.get().recordTypeSync = RecordType.getCode(RecordType.Speech)
                    runOnUiThread {
                        updateRecordTypeUi()
                        toast(getString(R.string.setting_successfully))
                    }
                    logDebug("postuserset recType success")
                },
                fail = {
                    runOnUiThread {
                        toast(getString(R.string.setting_failed))
                    }
                    logDebug("postuserset recType fail")
                })
        }

        // Meeting belongs to the four-option panel, so a successful post redraws through
        // updateNewRecordTypeUi.
        cl_record_type_meeting.setOnClickListener {
            APIManager.getInstance().postUserSetting(this, "recType", RecordType.getCode(RecordType.Meeting),
                success = {
                    UserManager.getInstance().recordType = RecordType.getCode(RecordType.Meeting)
                    SettingSyncManager.get().recordTypeSync = RecordType.getCode(RecordType.Meeting)
                    runOnUiThread {
                        updateNewRecordTypeUi()
                        toast(getString(R.string.setting_successfully))
                    }
                    logDebug("postuserset recType success")
                },
                fail = {
                    runOnUiThread {
                        toast(getString(R.string.setting_failed))
                    }
                    logDebug("postuserset recType fail")
                })

        }
        // Training, like Meeting, can be reached only from the four-option panel, and the
        // back-press ping gives it no type label.
        cl_record_type_training.setOnClickListener {
            APIManager.getInstance().postUserSetting(this, "recType", RecordType.getCode(RecordType.Training),
                success = {
                    UserManager.getInstance().recordType = RecordType.getCode(RecordType.Training)
                    SettingSyncManager.get().recordTypeSync = RecordType.getCode(RecordType.Training)
                    runOnUiThread {
                        updateNewRecordTypeUi()
                        toast(getString(R.string.setting_successfully))
                    }
                    logDebug("postuserset recType success")
                },
                fail = {
                    runOnUiThread {
                        toast(getString(R.string.setting_failed))
                    }
                    logDebug("postuserset recType fail")
                })
        }
        // Posts the same News code as cl_record_type_interview but redraws the four-option panel,
        // so both interview rows map to one stored type.
        cl_record_type_interview_new.setOnClickListener {
            APIManager.getInstance().postUserSetting(this, "recType", RecordType.getCode(RecordType.News),
                success = {
                    UserManager.getInstance().recordType = RecordType.getCode(RecordType.News)
                    SettingSyncManager.get().recordTypeSync = RecordType.getCode(RecordType.News)
                    runOnUiThread {
                        updateNewRecordTypeUi()
                        toast(getString(R.string.setting_successfully))
                    }
                    logDebug("postuserset recType success")
                },
                fail = {
                    runOnUiThread {
                        toast(getString(R.string.setting_failed))
                    }
                    logDebug("postuserset recType fail")
                })
        }
        // Music gets a mark only from updateNewRecordTypeUi. The back-press ping reports it as
        // "music".
        cl_record_type_music.setOnClickListener {
            APIManager.getInstance().postUserSetting(this, "recType", RecordType.getCode(RecordType.Music),
                success = {
                    UserManager.getInstance().recordType = RecordType.getCode(RecordType.Music)
                    SettingSyncManager.get().recordTypeSync = RecordType.getCode(RecordType.Music)
                    runOnUiThread {
                        updateNewRecordTypeUi()
                        toast(getString(R.string.setting_successfully))
                    }
                    logDebug("postuserset recType success")
                },
                fail = {
                    runOnUiThread {
                        toast(getString(R.string.setting_failed))
                    }
                    logDebug("postuserset recType fail")
                })
        }

        // nsMode, fixed in onCreate, routes the tap. In microphone mode it posts "microMode" and
        // updates the microphone fields. Otherwise it posts "recMode" and updates the record
        // fields.
        cl_noise_reduction_nomal.setOnClickListener {
            if (nsMode == NSModeType.MICROPHONE_NS_TYPE) {
                // The server receives the literal 0, while UserManager stores
                // RecordMode.toCode(NORMAL). The better row pairs 1 with HIGH in the same way.
                APIManager.getInstance().postUserSetting(
                        this,
                        "microMode",
                        0,
                        success = {
                            UserManager.getInstance().microphoneMode = RecordMode.toCode(RecordMode.NORMAL)
                            SettingSyncManager.get().microphoneModeSync = RecordMode.toCode(RecordMode.NORMAL)

                            runOnUiThread {
                                updateMicrophoneModeUi()
                                toast(getString(R.string.setting_successfully))
                            }
                            logDebug("postuserset recMode success")
                        },
                        fail = {
                            runOnUiThread {
                                toast(getString(R.string.setting_failed))
                            }
                            logDebug("postuserset recMode fail")
                        }
                )
            } else {
                APIManager.getInstance().postUserSetting(
                        this,
                        "recMode",
                        0,
                        success = {
                            UserManager.getInstance().recordMode = RecordMode.toCode(RecordMode.NORMAL)
                            SettingSyncManager.get().recordModeSync = RecordMode.toCode(RecordMode.NORMAL)

                            runOnUiThread {
                                updateRecordModeUi()
                                toast(getString(R.string.setting_successfully))
                            }
                            logDebug("postuserset recMode success")
                        },
                        fail = {
                            runOnUiThread {
                                toast(getString(R.string.setting_failed))
                            }
                            logDebug("postuserset recMode fail")
                        }
                )
            }
        }

        // Mirrors the normal row for the higher level: it posts 1 and stores HIGH, under the key
        // and fields that nsMode selects.
        cl_noise_reduction_better.setOnClickListener {
            if (nsMode == NSModeType.MICROPHONE_NS_TYPE) {
                APIManager.getInstance().postUserSetting(
                        this,
                        "microMode",
                        1,
                        success = {
                            UserManager.getInstance().microphoneMode = RecordMode.toCode(RecordMode.HIGH)
                            SettingSyncManager.get().microphoneModeSync = RecordMode.toCode(RecordMode.HIGH)

                            runOnUiThread {
                                updateMicrophoneModeUi()
                                toast(getString(R.string.setting_successfully))
                            }
                            logDebug("postuserset recMode success")
                        },
                        fail = {
                            runOnUiThread {
                                toast(getString(R.string.setting_failed))
                            }
                            logDebug("postuserset recMode fail")
                        }
                )
            } else {
                APIManager.getInstance().postUserSetting(
                        this,
                        "recMode",
                        1,
                        success = {
                            UserManager.getInstance().recordMode = RecordMode.toCode(RecordMode.HIGH)
                            SettingSyncManager.get().recordModeSync = RecordMode.toCode(RecordMode.HIGH)

                            runOnUiThread {
                                updateRecordModeUi()
                                toast(getString(R.string.setting_successfully))
                            }
                            logDebug("postuserset recMode success")
                        },
                        fail = {
                            runOnUiThread {
                                toast(getString(R.string.setting_failed))
                            }
                            logDebug("postuserset recMode fail")
                        }
                )
            }
        }
    }

    // Pings are sent only for categories whose SettingSyncManager flag equals 1. This class reads
    // those flags but never writes them.
    override fun onBackPressed() {
        if (SettingSyncManager.get().recordTypeChanged == 1) {
            val map = hashMapOf<String, String>()
            val recordType = RecordType.fromCode(UserManager.getInstance().recordType)
            // Meeting, Training and any other code fall into the empty branch, so their ping is
            // sent with an empty map.
            when(recordType){
                RecordType.Common -> map["type"] = "normal"
                RecordType.News -> map["type"] = "interview"
                RecordType.Speech -> map["type"] = "speech"
                RecordType.Music -> map["type"] = "music"
                else -> {}
            }
            APIManager.getInstance().sendPing( Page.tr_device_manage_page.name, Tag.device_set_record_mode.name,  Op.click.name, map)
        }
        if (SettingSyncManager.get().recordModeChanged == 1) {
            val map = hashMapOf<String, String>()
            // Only the record noise-reduction value is reported here, not microphoneMode. HIGH
            // maps to the label "heigh" and every other mode to "normal".
            val recordMode = RecordMode.fromCode(UserManager.getInstance().recordMode)
            when(recordMode){
                RecordMode.HIGH -> map["type"] = "heigh"
                else -> map["type"] = "normal"
            }
            APIManager.getInstance().sendPing( Page.tr_device_manage_page.name, Tag.device_set_voice_mode.name,  Op.click.name, map)
        }

        // The result is set before finish, so the caller receives RESULT_OK on every back exit,
        // whether or not any post succeeded.
        setResult(Activity.RESULT_OK)
        finish()
        super.onBackPressed()
    }

    /**
     * 展示降噪模式选中状态
     */
    fun updateRecordModeUi() {

        // Draws the record noise-reduction panel from UserManager.recordMode. The selected row
        // shows its mark with an accent-colored title, and the other row's mark is hidden with a
        // black title.
        val recordMode = RecordMode.fromCode(UserManager.getInstance().recordMode)
        when (recordMode) {
            RecordMode.NORMAL -> {
                iv_record_mode_normal.visibility = View.VISIBLE
                iv_record_mode_high.visibility = View.GONE
                tv_reduce_nomal_title.setTextColor(resources.getColor(R.color._ff7b11))
                tv_reduce_better_title.setTextColor(resources.getColor(R.color.black))
            }
            RecordMode.HIGH -> {
                iv_record_mode_normal.visibility = View.GONE
                iv_record_mode_high.visibility = View.VISIBLE
                tv_reduce_nomal_title.setTextColor(resources.getColor(R.color.black))
                tv_reduce_better_title.setTextColor(resources.getColor(R.color._ff7b11))
            }
        }
    }

    /**
     * 展示降噪模式选中状态
     */
    fun updateMicrophoneModeUi() {

        // Draws the same shared views as updateRecordModeUi, fed from UserManager.microphoneMode
        // instead.
        val microphoneMode = RecordMode.fromCode(UserManager.getInstance().microphoneMode)
        when (microphoneMode) {
            RecordMode.NORMAL -> {
                iv_record_mode_normal.visibility = View.VISIBLE
                iv_record_mode_high.visibility = View.GONE
                tv_reduce_nomal_title.setTextColor(resources.getColor(R.color._ff7b11))
                tv_reduce_better_title.setTextColor(resources.getColor(R.color.black))
            }
            RecordMode.HIGH -> {
                iv_record_mode_normal.visibility = View.GONE
                iv_record_mode_high.visibility = View.VISIBLE
                tv_reduce_nomal_title.setTextColor(resources.getColor(R.color.black))
                tv_reduce_better_title.setTextColor(resources.getColor(R.color._ff7b11))
            }
        }
    }

    /**
     * 展示录音模式选中状态
     */
    fun updateRecordTypeUi() {
        // Example: a stored News code shows only iv_record_type_news and turns the interview title
        // to the accent color. A Meeting, Training or Music code falls to the else branch and
        // leaves the marks from the previous draw unchanged.
        val recordType = RecordType.fromCode(UserManager.getInstance().recordType)
        when(recordType){
            RecordType.Common -> {
                iv_record_type_normal.visibility = View.VISIBLE
                iv_record_type_news.visibility = View.GONE
                iv_record_type_speech.visibility = View.GONE

                tv_record_nomal_title.setTextColor(resources.getColor(R.color._ff7b11))
                tv_record_interview_title.setTextColor(resources.getColor(R.color.black))
                tv_record_speech_title.setTextColor(resources.getColor(R.color.black))
            }
            RecordType.News -> {
                iv_record_type_normal.visibility = View.GONE
                iv_record_type_news.visibility = View.VISIBLE
                iv_record_type_speech.visibility = View.GONE

                tv_record_nomal_title.setTextColor(resources.getColor(R.color.black))
                tv_record_interview_title.setTextColor(resources.getColor(R.color._ff7b11))
                tv_record_speech_title.setTextColor(resources.getColor(R.color.black))
            }
            RecordType.Speech -> {
                iv_record_type_normal.visibility = View.GONE
                iv_record_type_news.visibility = View.GONE
                iv_record_type_speech.visibility = View.VISIBLE

                tv_record_nomal_title.setTextColor(resources.getColor(R.color.black))
                tv_record_interview_title.setTextColor(resources.getColor(R.color.black))
                tv_record_speech_title.setTextColor(resources.getColor(R.color._ff7b11))
            }
            else -> {}
        }

    }

    /**
     * 录音模式展示
     */
    private fun updateNewRecordTypeUi () {
        // Common hides all four marks and turns every title black, so a user still on that type
        // sees no row selected. Speech falls to the else branch and leaves the views as they were.
        val recordType = RecordType.fromCode(UserManager.getInstance().recordType)
        when(recordType){
            RecordType.Common -> {
                iv_record_type_meeting.visibility = View.GONE
                iv_record_type_training.visibility = View.GONE
                iv_record_type_interview_new.visibility = View.GONE
                iv_record_type_music.visibility = View.GONE

                tv_record_meeting_title.setTextColor(resources.getColor(R.color.black))
                tv_record_training_title.setTextColor(resources.getColor(R.color.black))
                tv_record_interview_new_title.setTextColor(resources.getColor(R.color.black))
                tv_record_music_title.setTextColor(resources.getColor(R.color.black))

            }

            RecordType.Meeting -> {
                iv_record_type_meeting.visibility = View.VISIBLE
                iv_record_type_training.visibility = View.GONE
                iv_record_type_interview_new.visibility = View.GONE
                iv_record_type_music.visibility = View.GONE

                tv_record_meeting_title.setTextColor(resources.getColor(R.color._ff7b11))
                tv_record_training_title.setTextColor(resources.getColor(R.color.black))
                tv_record_interview_new_title.setTextColor(resources.getColor(R.color.black))
                tv_record_music_title.setTextColor(resources.getColor(R.color.black))
            }

            RecordType.News -> {
                iv_record_type_meeting.visibility = View.GONE
                iv_record_type_interview_new.visibility = View.VISIBLE
                iv_record_type_training.visibility = View.GONE
                iv_record_type_music.visibility = View.GONE

                tv_record_meeting_title.setTextColor(resources.getColor(R.color.black))
                tv_record_interview_new_title.setTextColor(resources.getColor(R.color._ff7b11))
                tv_record_training_title.setTextColor(resources.getColor(R.color.black))
                tv_record_music_title.setTextColor(resources.getColor(R.color.black))
            }

            RecordType.Training -> {
                iv_record_type_meeting.visibility = View.GONE
                iv_record_type_training.visibility = View.VISIBLE
                iv_record_type_interview_new.visibility = View.GONE
                iv_record_type_music.visibility = View.GONE

                tv_record_meeting_title.setTextColor(resources.getColor(R.color.black))
                tv_record_training_title.setTextColor(resources.getColor(R.color._ff7b11))
                tv_record_interview_new_title.setTextColor(resources.getColor(R.color.black))
                tv_record_music_title.setTextColor(resources.getColor(R.color.black))
            }

            RecordType.Music -> {
                iv_record_type_meeting.visibility = View.GONE
                iv_record_type_training.visibility = View.GONE
                iv_record_type_interview_new.visibility = View.GONE
                iv_record_type_music.visibility = View.VISIBLE

                tv_record_meeting_title.setTextColor(resources.getColor(R.color.black))
                tv_record_training_title.setTextColor(resources.getColor(R.color.black))
                tv_record_interview_new_title.setTextColor(resources.getColor(R.color.black))
                tv_record_music_title.setTextColor(resources.getColor(R.color._ff7b11))
            }

            else -> {}
        }

    }

    // Overrides the base-class hook to show a dialog instead of a toast. Confirming the dialog
    // dismisses it and starts HomeActivity with NEW_TASK and CLEAR_TASK. That clears the existing
    // task, so the user cannot navigate back here, and then this screen finishes.
    override fun showWifiDisconnectedToast() {
        CommonDialog.Builder(this)
                .setContent(getString(R.string.wifi_disconnected))
                .setPositiveButton(getString(R.string.know), object : CommonDialog.ButtonClickListener {
                    override fun onClick(dialog: CommonDialog, inputText: String) {
                        dialog.dismiss()
                        startActivity(Intent(this@RecordSettingActivity, HomeActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
                        finish()
                    }
                }).create().show()
    }

}
