/*
 * Picks a view model once per page: the pen's when a pen is connected over Bluetooth, the phone's
 * otherwise. It joins the four text LiveData into two TextViews and lets the start button work
 * only once the rights helper reports a valid right. The rights dialog's buttons either leave the
 * page, start a trial, or open the membership page, whose return re-runs the check.
 */
package com.evrovan.teemo.translatepen.business.simultaneous

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.business.BaseActivity
import com.evrovan.teemo.translatepen.business.pay.ActionHandledBrowserActivity
import com.evrovan.teemo.translatepen.business.pay.RightCheckDialogFragment
import com.evrovan.teemo.translatepen.hardware.bluetooth.State
import com.evrovan.teemo.translatepen.business.simultaneous.viewmodel.AbsSimuViewModel
import com.evrovan.teemo.translatepen.business.simultaneous.viewmodel.PhoneSimuViewModel
import com.evrovan.teemo.translatepen.business.simultaneous.viewmodel.StickSimuViewModel
import com.evrovan.teemo.translatepen.hardware.HardwareFacade

/**
 * Simultaneous interpretation with the pen or, without one, the phone's mic: start and stop, the recognised text and its translation as they come, and the
 * language direction. Starting needs the simultaneous right or its trial; without it the rights dialog shows, as in chat.
 */
class SimultaneousActivity : BaseActivity(), RightCheckDialogFragment.OnRightCheckButtonClickedListener {
    companion object {
        /**
         * Only builds the Intent; the caller has to launch it.
         */
        fun start(context: Context) = Intent(context, SimultaneousActivity::class.java)
    }

    private lateinit var viewModel: AbsSimuViewModel
    /**
     * True from a started session until saveMeeting. It decides what the button does, whether the
     * language switch responds and whether onDestroy saves.
     */
    private var started = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_simultaneous)
        // With a pen connected over Bluetooth the pen interprets; without one, the phone's mic (as Home starts it).
        viewModel = ViewModelProviders.of(this).get(if (HardwareFacade.getBluetoothProxy().connectionState == State.STATE_CONNECTED)
            StickSimuViewModel::class.java else PhoneSimuViewModel::class.java)
        // ViewModelProviders hands back the same view model after a configuration change, so this
        // runs again on it for each new activity.
        viewModel.registerObservers()
        val source = findViewById<TextView>(R.id.simul_source_text)
        val foreign = findViewById<TextView>(R.id.simul_foreign_text)
        val title = findViewById<TextView>(R.id.simul_title)
        val button = findViewById<TextView>(R.id.simul_start_btn)
        // Both observers read the view model's values rather than the emitted one, so a change to
        // either part redraws the whole line. For example, "Hello " confirmed plus "wor" partial
        // shows "Hello wor"; a null part shows as empty.
        val showSource = Observer<String> { source.text = (viewModel.contentText.value ?: "") + (viewModel.partialText.value ?: "") }
        val showForeign = Observer<String> { foreign.text = (viewModel.contentForeignText.value ?: "") + (viewModel.partialForeignText.value ?: "") }
        viewModel.contentText.observe(this, showSource)
        viewModel.partialText.observe(this, showSource)
        viewModel.contentForeignText.observe(this, showForeign)
        viewModel.partialForeignText.observe(this, showForeign)
        viewModel.titleLiveData.observe(this, Observer { title.text = it ?: "" })
        val rights = viewModel.rightCheckHelper
        // Ignores states that are still loading, failed or without a value. Otherwise a valid
        // right closes any open dialog, and a missing one shows the dialog with the right's type,
        // description and the checked value.
        rights.checkStateResult.observe(this, Observer { state ->
            if (state == null || !state.loaded || state.hasError) return@Observer
            val checked = state.value ?: return@Observer
            if (rights.hasValidRight()) RightCheckDialogFragment.dismiss(supportFragmentManager)
            else RightCheckDialogFragment.show(supportFragmentManager, rights.rightType, rights.rightDesc, checked)
        })
        rights.checkRights()
        button.setOnClickListener {
            // A tap while running saves the meeting and puts the button back to start.
            if (started) {
                viewModel.saveMeeting()
                started = false
            } else if (rights.hasValidRight()) {
                listOf(viewModel.contentText, viewModel.partialText, viewModel.contentForeignText, viewModel.partialForeignText).forEach { it.value = "" }   // a new session's text only
                viewModel.startSimultaneous()
                started = true
            } else {
                rights.checkRights()
            }
            // The label follows started after whichever branch ran, so it stays on start when the
            // right is missing.
            button.setText(if (started) R.string.simultaneous_stop else R.string.simultaneous_start)
        }
        // Taps are ignored until a session is running.
        findViewById<View>(R.id.simul_switch_language).setOnClickListener { if (started) viewModel.switchLanguage() }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 1901 is the request code onGetMembershipClicked passes. Coming back from that page
        // re-checks the rights, so a newly bought right closes the dialog through the observer.
        if (requestCode == 1901) viewModel.rightCheckHelper.checkRights()
    }

    override fun onDestroy() {
        // A session still running when the page goes away is saved, not dropped.
        if (started) viewModel.saveMeeting()
        super.onDestroy()
    }

    /**
     * Closing or declining the dialog leaves the page, since nothing can start without the right.
     */
    override fun onCloseClicked(rightType: String) = finish()

    override fun onNotNowClicked(rightType: String) = finish()

    /**
     * The dialog closes first; the helper then starts the trial.
     */
    override fun onFreeTrialClicked(rightType: String) {
        RightCheckDialogFragment.dismiss(supportFragmentManager)
        viewModel.rightCheckHelper.startTrial()
    }

    override fun onGetMembershipClicked(rightType: String) =
            ActionHandledBrowserActivity.launchForResult(this, getString(R.string.web_activity_title_membership), "/record_app/recharge_vip", 1901, true)
}
