/*
 * A bottom-anchored dialog fragment that shows the AI-related switches for one shorthand recording
 * and forwards the user's choices to a TagOperatingListener. The caller creates it with
 * newInstance, puts a Record into its arguments with attachRecord, and calls setSession and
 * setListener before it is shown. onCreateView reads the record back and, from the session's
 * transfer status, picks one of two bindings: bindTransferred seeds the switches from the record
 * and wires handlers that validate and then call the listener, while bindUntransferred leaves
 * everything unchecked and its handlers only explain, by toast, why nothing can change. Most
 * successful actions end by dismissing the dialog.
 */
package com.evrovan.teemo.translatepen.business.shorthand.view

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.Fragment
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView
import com.evrovan.teemo.log.util.hide
import com.evrovan.teemo.log.util.logDebug
import com.evrovan.teemo.log.util.toast
import com.evrovan.teemo.log.util.show
import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.Op
import com.evrovan.teemo.translatepen.Page
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.Tag
import com.evrovan.teemo.translatepen.analytics.APIManager
import com.evrovan.teemo.translatepen.business.pay.LanguageManager
import com.evrovan.teemo.translatepen.common.view.CommonDialog
import com.evrovan.teemo.translatepen.pingback.PingbackManager
import com.evrovan.teemo.translatepen.room.Record
import com.evrovan.teemo.translatepen.room.Session
import com.evrovan.teemo.translatepen.room.StorageStatus
import com.evrovan.teemo.translatepen.room.TransferStatus
import com.evrovan.teemo.translatepen.util.LocaleUtil
import com.evrovan.teemo.translatepen.util.NetworkUtils
import com.evrovan.teemo.translatepen.util.TimeUtils
import com.evrovan.teemo.translatepen.util.ToastUtil
import com.evrovan.teemo.translatepen.util.Toaster
import java.util.Locale

/**
 * Shared state is the record from the arguments, plus the session and listener, which live in
 * plain fields and so are not restored if the fragment is recreated.
 */
class AimanagerDialog : DialogFragment() {

    /**
     * Receives every accepted change; when null, handlers still validate, toast and dismiss, but
     * the change goes nowhere.
     */
    private var listener: TagOperatingListener? = null
    /**
     * Assigned only in onCreateView from the arguments bundle; bindTransferred reads it, while
     * bindUntransferred never does, so the path without arguments does not touch it.
     */
    lateinit var record: Record
    /**
     * Must be set before onCreateView to influence which binding runs; when null, the transferred
     * check fails and every session-based guard in the handlers is skipped.
     */
    private var session: Session? = null

    companion object {
        /**
         * The fully qualified class name.
         */
        val tag: String = AimanagerDialog::class.java.name
        fun newInstance() = AimanagerDialog()

        /**
         * Replaces the fragment's whole arguments bundle with a new one holding only the record,
         * under the key onCreateView reads back; a null fragment makes this a no-op.
         */
        fun attachRecord(fragment: Fragment?, record: Record) {
            val bundle = Bundle()
            bundle.putSerializable("bundle_key_record_manager", record)
            fragment?.arguments = bundle
        }
    }

    /**
     * requestFeature must come before super.onActivityCreated, because DialogFragment sets the
     * dialog's content view there and window features can't be requested after content is added.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        dialog.window.requestFeature(Window.FEATURE_NO_TITLE)
        super.onActivityCreated(savedInstanceState)
        // Zero decor padding, match-parent width, bottom gravity and a transparent background
        // together make the layout span the full width at the bottom of the screen.
        dialog.window.decorView.setPadding(0, 0, 0, 0)
        dialog.window.attributes.width = ViewGroup.LayoutParams.MATCH_PARENT
        dialog.window.attributes.gravity = Gravity.BOTTOM
        dialog.window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view: View = inflater.inflate(R.layout.dialog_shorthand_aimanager, null)
        // With the record argument present, the record is stored and the dialog counts as
        // transferred only if the session reports Transferred; a null session or a missing
        // argument both give false.
        val isTransferred = arguments?.getSerializable("bundle_key_record_manager")?.let {
            record = it as Record
            session?.transferStatus == TransferStatus.Transferred
        } ?: false
        if (isTransferred) {
            bindTransferred(view)
        } else {
            bindUntransferred(view)
        }
        // The initial state is set before the listener is attached below, so seeding it does not
        // trigger the handler.
        session?.let {
            view.findViewById<Switch>(R.id.switch_noise_reduce).isChecked = it.denoiseSwitch == 1
        }
        val switchNoiseReduce = view.findViewById<Switch>(R.id.switch_noise_reduce)
        // Dismisses first, then refuses with a toast when the session's localStatus is not 1; with
        // a null session the new state goes straight to the listener.
        switchNoiseReduce.setOnCheckedChangeListener({ _, isChecked ->
            dismiss()
            session?.let {
                if (it.localStatus != 1) {
                    val hintTxt = getString(R.string.shorthand_detail_not_local)
                    toast(this, hintTxt)
                    return@setOnCheckedChangeListener
                }
            }
            listener?.setEnabledFlag(isChecked)
        })
        view.findViewById<TextView?>(R.id.tv_aimanager_cancle).setOnClickListener {
            dismiss()
        }
        return view
    }

    /**
     * Shows every AI switch unchecked with the speaker-count row hidden; none of these handlers
     * calls the listener, they only dismiss and toast a reason.
     */
    private fun bindUntransferred(view: View) {
        view.findViewById<Switch>(R.id.switch_speak).isChecked = false
        view.findViewById<Switch>(R.id.switch_smooth).isChecked = false
        view.findViewById<Switch>(R.id.switch_outline_model).isChecked = false
        view.findViewById<Switch>(R.id.switch_identify_laughter).isChecked = false
        hide(view.findViewById<RelativeLayout>(R.id.cl_select_speaker_num))
        view.findViewById<Switch>(R.id.switch_speak).isChecked = false
        // The speaker container is made visible but gets no child views on this path.
        view.findViewById<LinearLayout>(R.id.cl_speaker_select).visibility = View.VISIBLE

        // While the session keeps the status it had at onCreateView, the not-transferred toast is
        // the branch that fires; the language check is reached only once the status reads
        // Transferred.
        view.findViewById<Switch>(R.id.switch_speak).setOnCheckedChangeListener({ switch: CompoundButton, isChecked: Boolean ->
            dismiss()
            session?.let {
                if (it.transferStatus != TransferStatus.Transferred) {
                    val hintTxt = getString(R.string.shorthand_detail_ai_manger_not_transfer)
                    toast(this, hintTxt)
                    return@setOnCheckedChangeListener
                }
                if (!it.language.isNullOrEmpty()) {
                    if (!LanguageManager.supportsSpeaker(it.language!!)) {
                        val hintTxt = getString(R.string.shorthand_detail_ai_mark_not_cn)
                        toast(this, hintTxt)
                        return@setOnCheckedChangeListener
                    }
                }
            }
        })

        view.findViewById<Switch>(R.id.switch_smooth).setOnCheckedChangeListener { buttonView, isChecked ->
            dismiss()
            session?.let {
                if (it.transferStatus != TransferStatus.Transferred) {
                    val hintTxt = getString(R.string.shorthand_detail_ai_manger_not_transfer)
                    toast(this, hintTxt)
                    return@setOnCheckedChangeListener
                }
                if (!it.language.isNullOrEmpty()) {
                    if (!LanguageManager.supportsSpeaker(it.language!!)) {
                        val hintTxt = getString(R.string.shorthand_detail_ai_mark_not_cn)
                        toast(this, hintTxt)
                        return@setOnCheckedChangeListener
                    }
                }
            }
        }

        view.findViewById<Switch>(R.id.switch_outline_model).setOnCheckedChangeListener { _, _ ->
            dismiss()
            session?.let {
                if (it.transferStatus != TransferStatus.Transferred) {
                    val hintTxt = getString(R.string.shorthand_detail_ai_manger_not_transfer)
                    toast(this, hintTxt)
                    return@setOnCheckedChangeListener
                }
                if (!it.language.isNullOrEmpty()) {
                    if (!LanguageManager.supportsSpeaker(it.language!!)) {
                        val hintTxt = getString(R.string.shorthand_detail_ai_mark_not_cn)
                        toast(this, hintTxt)
                        return@setOnCheckedChangeListener
                    }
                }
            }
        }

        view.findViewById<Switch>(R.id.switch_identify_laughter).setOnCheckedChangeListener { _, _ ->
            dismiss()
            session?.let {
                if (it.transferStatus != TransferStatus.Transferred) {
                    val hintTxt = getString(R.string.shorthand_detail_ai_manger_not_transfer)
                    toast(this, hintTxt)
                    return@setOnCheckedChangeListener
                }
                if (!it.language.isNullOrEmpty()) {
                    if (!LanguageManager.supportsSpeaker(it.language!!)) {
                        val hintTxt = getString(R.string.shorthand_detail_ai_mark_not_cn)
                        toast(this, hintTxt)
                        return@setOnCheckedChangeListener
                    }
                }
            }
        }
        // Unlike the other switches here, smart play first checks that the recording is local
        // (localStatus 1) before the transfer and language checks.
        view.findViewById<Switch>(R.id.switch_smart_play).setOnCheckedChangeListener { _, _ ->
            dismiss()
            session?.let {
                if (it.localStatus != 1) {
                    val hintTxt = getString(R.string.shorthand_detail_not_local)
                    toast(this, hintTxt)
                    return@setOnCheckedChangeListener
                }
                if (it.transferStatus != TransferStatus.Transferred) {
                    val hintTxt = getString(R.string.shorthand_detail_ai_manger_not_transfer)
                    toast(this, hintTxt)
                    return@setOnCheckedChangeListener
                }
                if (!it.language.isNullOrEmpty()) {
                    if (!LanguageManager.supportsSpeaker(it.language!!)) {
                        val hintTxt = getString(R.string.shorthand_detail_ai_mark_not_cn)
                        toast(this, hintTxt)
                        return@setOnCheckedChangeListener
                    }
                }
            }
        }
    }

    /**
     * Seeds each switch from the record before attaching its listener, so the initial states do
     * not fire handlers.
     */
    private fun bindTransferred(view: View) {
        // This value is overwritten below by the currentSpeaker > 1 rule; for example
        // currentSpeaker 0 is checked here but ends unchecked at the else branch.
        view.findViewById<Switch>(R.id.switch_speak).isChecked = record.currentSpeaker != 1
        view.findViewById<Switch>(R.id.switch_smooth).isChecked = record.smooth == 1
        // Shown on only when the record's flag is 1 and the transfer language supports outlines.
        view.findViewById<Switch>(R.id.switch_outline_model).isChecked =
                record.outlineSwitch == 1 && LanguageManager.supportsOutline(record.transferLanguage)
        view.findViewById<Switch>(R.id.switch_identify_laughter).isChecked = record.soundInfoSwitch == 1
        // Needs the session to be local as well; a null session gives false.
        val smartPlayChecked = record.smartPlaySwitch == 1 &&
                                        session?.localStatus == 1
        view.findViewById<Switch>(R.id.switch_smart_play).isChecked = smartPlayChecked
        var list = mutableListOf<TextView>()
        logDebug(this, "getSpeakerData : speakerCnt = " + "${record.currentSpeaker} ,objectKey = " + record.objectKey)

        if (record.currentSpeaker > 1) {
            show(view.findViewById<RelativeLayout>(R.id.cl_select_speaker_num))
            view.findViewById<Switch>(R.id.switch_speak).isChecked = true
        } else {
            hide(view.findViewById<RelativeLayout>(R.id.cl_select_speaker_num))
            view.findViewById<Switch>(R.id.switch_speak).isChecked = false
        }

        // Guards run in order: network, speaker support for the language, expired storage, then
        // the pingback and the change itself. Reverting isChecked inside this listener does not
        // re-enter it, because CompoundButton suppresses nested change broadcasts.
        view.findViewById<Switch>(R.id.switch_speak).setOnCheckedChangeListener({ _, isChecked: Boolean ->
            if (!NetworkUtils.isConnected()) {
                view.findViewById<Switch>(R.id.switch_speak).isChecked = !isChecked
                Toaster.showShort(getString(R.string.shorthand_net_error))
                return@setOnCheckedChangeListener
            } else if (!LanguageManager.supportsSpeaker(record.transferLanguage)) {
                // An unsupported language forces the switch off whatever the direction, rather
                // than restoring the previous state.
                view.findViewById<Switch>(R.id.switch_speak).isChecked = false
                ToastUtil.showReplacing(context, getString(R.string.minor_language_not_suppot))
                return@setOnCheckedChangeListener
            }
            if (session?.storageStatus == StorageStatus.Create) {
                view.findViewById<Switch>(R.id.switch_speak).isChecked = !isChecked
                ToastUtil.showReplacing(context, getString(R.string.shorthand_detail_ai_manager_dialog_expire))
                return@setOnCheckedChangeListener
            }
            var pingback = HashMap<String, String>()
            var value = if (isChecked) "1" else "0"
            pingback.put("switch", value)
            PingbackManager.getInstance(App.getApplication()).pingWithParams(Page.tr_record_shorthand.name, Tag.record_open_speaker_switch.name, pingback)

            if (isChecked) {
                // Fewer than two comma-separated entries means at most one speaker option; an
                // empty string still splits into one entry, so it also lands here.
                if (record.supportedSpeakers.split(",").size < 2) {
                    this.showMessage(getString(R.string.speaker_onlyone_warning))
                    dismiss()
                    return@setOnCheckedChangeListener
                }
                // The count falls back to the recommended count and then to 2: currentSpeaker 3
                // gives 3; currentSpeaker 1 with recommended 4 gives 4; currentSpeaker 1 with
                // recommended 0 gives 2.
                var speakerNumber = record.currentSpeaker
                if (speakerNumber < 2) {
                    speakerNumber = record.recommendedSpeakerCnt
                }
                if (speakerNumber < 2) {
                    speakerNumber = 2
                }
                show(view.findViewById<RelativeLayout>(R.id.cl_select_speaker_num))
                listener?.setLabelValue(record.recordId, speakerNumber)
                dismiss()
            } else {
                // Turning the switch off sends a speaker count of 1.
                listener?.setLabelValue(record.recordId, 1)
                hide(view.findViewById<RelativeLayout>(R.id.cl_select_speaker_num))
                dismiss()
            }
        })

        val clSpeaker = view.findViewById<LinearLayout>(R.id.cl_speaker_select)
        clSpeaker.visibility = View.VISIBLE
        // One selectable view per supported speaker count above one
        for(item in record.supportedSpeakers.split(",")){
            // Empty entries and the value 1 get no view; a non-numeric entry makes toInt throw.
            // For "1,2,4" this yields views labelled 2 and 4.
            if (item.isNullOrEmpty() || 1 == item.toInt()) continue
            val textView = TextView(context)
            textView.text = item
            if (LocaleUtil.currentLocale() == Locale.CHINA) {
                textView.append("人")
            }
            // Each option is a 40dp square with a 16dp left margin, converted to pixels; context!!
            // throws if the fragment is detached.
            val mdp = TimeUtils.instance.dpToPx(context!!, 16f)
            val w = TimeUtils.instance.dpToPx(context!!, 40f)
            val h = TimeUtils.instance.dpToPx(context!!, 40f)
            val lp = LinearLayout.LayoutParams(w, h)
            lp.setMargins(mdp, 0, 0, 0)
            textView.layoutParams = lp
            textView.gravity = Gravity.CENTER

            // The raw entry string is kept as the tag so the click handler can parse the count
            // back.
            textView.setTag(item)
            val cnt = item.toInt() ?: 1
            // The option matching the record's current speaker count starts selected, which the
            // selector background displays.
            textView.setSelected(cnt == record.currentSpeaker)
            textView.setBackgroundResource(R.drawable.selector_bg_speakerview)
            list.add(textView)
            view.findViewById<LinearLayout>(R.id.cl_speaker_select).addView(textView)
        }

        // Each click checks the network and expired storage, then sends the chosen count, shows
        // the count row, dismisses, and only afterwards sends the click pingback.
        list.forEach {
            it.setOnClickListener({ v: View ->
                run {
                    if (!NetworkUtils.isConnected()) {
                        val hint = getString(R.string.shorthand_net_error)
                        Toaster.showShort(hint)
                        return@setOnClickListener
                    }
                    if (session?.storageStatus == StorageStatus.Create) {
                        ToastUtil.showReplacing(context, getString(R.string.shorthand_detail_ai_manager_dialog_expire))
                        return@setOnClickListener
                    }
                    val speakerCnt = v.tag.toString().toInt()
                    listener?.setLabelValue(record.recordId, speakerCnt)
                    show(view.findViewById<RelativeLayout>(R.id.cl_select_speaker_num))
                    dismiss()

                    val param = HashMap<String, String>()
                    param.put("num", v.tag.toString())
                    APIManager.getInstance().sendPingback(Page.tr_record_shorthand.name, Tag.record_change_speaker_switch.name, Op.click.name, param)
                }
            })
        }

        // Chooses the English trial-version image for any locale other than Locale.CHINA.
        if (LocaleUtil.currentLocale() != Locale.CHINA) {
            view.findViewById<ImageView>(R.id.img_trial_version).setBackgroundResource(R.drawable.speaker_trialversion_en)
        } else {
            view.findViewById<ImageView>(R.id.img_trial_version).setBackgroundResource(R.drawable.speaker_trialversion)
        }

        // Guards run in order: network (revert), smooth support for the language (force off), an
        // existing selection reported by the listener (revert and show a message dialog while this
        // one stays open), expired storage (revert); only then is the flag sent and the dialog
        // dismissed.
        view.findViewById<Switch>(R.id.switch_smooth).setOnCheckedChangeListener {
            _, isChecked ->
            if(!NetworkUtils.isConnected()){
                view.findViewById<Switch>(R.id.switch_smooth).isChecked = !isChecked
                val hint = getString(R.string.shorthand_net_error)
                Toaster.showShort(hint)
                return@setOnCheckedChangeListener
            }else if (!LanguageManager.supportsSmooth(record.transferLanguage)) {
                view.findViewById<Switch>(R.id.switch_smooth).isChecked = false
                ToastUtil.showReplacing(context, getString(R.string.minor_language_not_suppot))
                return@setOnCheckedChangeListener
            } else if (listener?.hasSelection() == true) {
                view.findViewById<Switch>(R.id.switch_smooth).isChecked = !isChecked
                showMessage(getString(R.string.record_smooth_warning))
                return@setOnCheckedChangeListener
            }

            if (session?.storageStatus == StorageStatus.Create) {
                view.findViewById<Switch>(R.id.switch_smooth).isChecked = !isChecked
                ToastUtil.showReplacing(context, getString(R.string.shorthand_detail_ai_manager_dialog_expire))
                return@setOnCheckedChangeListener
            }
            listener?.setFlag(isChecked)

            var pingback = HashMap<String, String>()
            var value = if (isChecked) "1" else "0"
            pingback.put("switch", value)
            PingbackManager.getInstance(context).pingWithParams(Page.tr_record_shorthand.name, Tag.record_open_smooth_switch.name, pingback)
            dismiss()
        }

        // Only the language is checked here, with no network or storage guard; the record id and
        // new state go to setLabelFlag.
        view.findViewById<Switch>(R.id.switch_outline_model).setOnCheckedChangeListener {
            _, isChecked ->
            if (!LanguageManager.supportsOutline(record.transferLanguage)) {
                view.findViewById<Switch>(R.id.switch_outline_model).isChecked = false
                ToastUtil.showReplacing(context, getString(R.string.minor_language_not_suppot))
                return@setOnCheckedChangeListener
            }
            listener?.setLabelFlag(record.recordId, isChecked)
            dismiss()
        }

        // Gated on applause support for the transfer language; the record id and state go to
        // updateLabelFlag.
        view.findViewById<Switch>(R.id.switch_identify_laughter).setOnCheckedChangeListener {
            _, isChecked ->
            if (!LanguageManager.supportsApplause(record.transferLanguage)) {
                view.findViewById<Switch>(R.id.switch_identify_laughter).isChecked = false
                ToastUtil.showReplacing(context, getString(R.string.minor_language_not_suppot))
                return@setOnCheckedChangeListener
            }
            listener?.updateLabelFlag(record.recordId, isChecked)
            dismiss()
        }

        // A non-local session forces the switch off; a null session skips the check. This handler
        // passes remoteId, not recordId, to the listener.
        view.findViewById<Switch>(R.id.switch_smart_play).setOnCheckedChangeListener { _, isChecked: Boolean ->
            session?.let {
                if (it.localStatus != 1) {
                    view.findViewById<Switch>(R.id.switch_smart_play).isChecked = false
                    val hintTxt = getString(R.string.shorthand_detail_not_local)
                    toast(this, hintTxt)
                    return@setOnCheckedChangeListener
                }
            }
            listener?.setOutlineFlag(record.remoteId, isChecked)
            dismiss()
        }


        view.findViewById<TextView?>(R.id.tv_aimanager_cancle).setOnClickListener {
            dismiss()
        }
    }

    /**
     * Must be called before the user touches any switch; otherwise every accepted change is
     * dropped.
     */
    fun setListener(listener: TagOperatingListener) {
        this.listener = listener
    }

    /**
     * Has to run before onCreateView to affect whether the transferred binding is chosen and how
     * the initial switch states are computed.
     */
    fun setSession(s: Session) {
        logDebug(this, "setSessionInfo - $s")
        session = s
    }

    /**
     * Opens a separate CommonDialog titled with the message, whose single button only closes it;
     * context!! throws if the fragment is detached.
     */
    fun showMessage(message: String) {
        val builder = CommonDialog.Builder(context!!).setTitle(message)
        builder.setKnowButton(getString(R.string.know), object : CommonDialog.ButtonClickListener {
            override fun onClick(dialog: CommonDialog, inputText: String) {
                dialog.dismiss()
            }
        }).create().show()
    }

    /**
     * Only delegates to the superclass; no views or listeners are released here.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
