package com.evrovan.teemo.translatepen.business.shorthand.view

import android.arch.lifecycle.Observer
import android.content.Context
import android.content.Intent
import android.support.constraint.ConstraintLayout
import android.view.View
import android.view.animation.Animation
import android.widget.TextView
import com.google.gson.Gson
import com.evrovan.teemo.log.util.hide
import com.evrovan.teemo.log.util.show
import com.evrovan.teemo.log.util.logError
import com.evrovan.teemo.log.util.logDebug
import com.evrovan.teemo.translatepen.Page
import com.evrovan.teemo.translatepen.Tag
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.bean.PoiJson
import com.evrovan.teemo.translatepen.business.BaseActivity
import com.evrovan.teemo.translatepen.business.home.view.DeleteDialogFragment
import com.evrovan.teemo.translatepen.business.pay.ActionHandledBrowserActivity
import com.evrovan.teemo.translatepen.business.shorthand.viewmodel.ShorthandViewModel
import com.evrovan.teemo.translatepen.common.view.CommonDialog
import com.evrovan.teemo.translatepen.hardware.bluetooth.State
import com.evrovan.teemo.translatepen.manager.TeemoService
import com.evrovan.teemo.translatepen.manager.TransferManager
import com.evrovan.teemo.translatepen.manager.UserManager
import com.evrovan.teemo.translatepen.pingback.PingbackManager
import com.evrovan.teemo.translatepen.room.Record
import com.evrovan.teemo.translatepen.room.Session
import com.evrovan.teemo.translatepen.room.SyncStatus
import com.evrovan.teemo.translatepen.util.AppUtil
import com.evrovan.teemo.translatepen.util.ShorthandUtil
import com.evrovan.waveview.SimpleWaveform

class ShorthandActivity : BaseActivity(), DeleteDialogFragment.SessionDeleteListener {
	companion object {
		/**
		 * The type is passed by its enum name, so the receiver must map the string back with the
		 * same enum. PERCENT defaults to 0.
		 */
		fun createIntent(context: Context, session: Session, percent: Int = 0): Intent = Intent(context, ShorthandActivity::class.java).apply {
			putExtra("SESSION", session)
			putExtra("PERCENT", percent)
			putExtra("ShorthandType", ShorthandType.DETAIL.name)
		}
	}
	
	lateinit var viewModel: ShorthandViewModel
	lateinit var shorthandType: ShorthandType
	private var lastClickTime = 0L
	private lateinit var session: Session
	private lateinit var loading: com.afollestad.materialdialogs.MaterialDialog
	private var languageItems: List<ShorthandLanguageDialog.LanguageItem>? = null
	private var continuing = false
	private var animation: Animation? = null
	
	/**
	 * Lazy so that resources are read only after the activity is attached, not during
	 * construction.
	 */
	private val colorNormal by lazy { resources.getColor(R.color.color_shorthand_normal) }
	private val colorHighlight by lazy { resources.getColor(R.color.color_shorthand_highlight) }
	private val colorError by lazy { resources.getColor(R.color.color_shorthand_error) }
	
	private fun observeTimer() {
		viewModel.getRecordTime().observe(this, Observer<Long> { timer ->
			if (timer != null && timer != 0L) {
				findViewById<TextView>(R.id.header_tv_title).text = timer.formatTime(true)
			}
			// A negative transcribe state shows the continue panel. This runs on every timer tick,
			// not only once.
			if (TeemoService.getInstance().getTranscribeState() < 0) {
				if (isSyncing) {
					// Clearing the flag makes the pingback fire once per sync, even though this
					// observer runs repeatedly.
					isSyncing = !isSyncing
					PingbackManager.getInstance(this).onEvent(Page.tr_home_page, Tag.M_JXZXDJ)
				}
				findViewById<ConstraintLayout>(R.id.cl_continue_trans).show()
				findViewById<View>(R.id.continue_trans_shadow).show()
				viewModel.setContinueTrans(false)
				findViewById<TextView>(R.id.btn_continue_trans).setOnClickListener {
					onLastItemDeleted()
				}
			}
		})
	}
	
	private fun showContinueDialog() {
		val msg = CommonDialog.Builder(this@ShorthandActivity)
				.setTitle(getString(R.string.shorthand_recording_continue_preview))
				.setContent(getString(R.string.continue_trans_dialog_content))
				.setPositiveButton(getString(R.string.shorthand_recording_continue_preview),
						object : CommonDialog.ButtonClickListener {
							override fun onClick(dialog: CommonDialog, inputText: String) {
								PingbackManager.getInstance(this@ShorthandActivity).onEvent(Page.tr_record_shorthand, Tag.M_DJJXZXAN)
								findViewById<ConstraintLayout>(R.id.cl_transcribe).show()
								findViewById<ConstraintLayout>(R.id.cl_continue_trans).hide()
								findViewById<View>(R.id.continue_trans_shadow).hide()
								// The timeout is set before continuation is enabled. Posting the
								// session id then delivers it to observers asynchronously.
								TeemoService.getInstance().setTranscribeTimeout(600)
								viewModel.setContinueTrans(true)
								viewModel.getContinueSessionId().postValue(session.remoteId)
								dialog.dismiss()
							}
						})
				.setNegativeButton(getString(R.string.cancel),
						object : CommonDialog.ButtonClickListener {
							override fun onClick(dialog: CommonDialog, inputText: String) {
								dialog.dismiss()
							}
						})
				.build()
		msg.show()
	}
	private fun syncRecordSmooth() {

            viewModel.queryRecord(session.remoteId) { record: Record? ->
                if (record != null) {
                    /**
                     * Only the smooth value is copied onto the local record. A null result leaves
                     * it unchanged.
                     */
                    getRecord()?.smooth = record.smooth
                }
            }

	}
	
	private fun showWifiWarningDialog() {
		// Level 1 members skip the warning and transfer straight away.
		if (UserManager.getInstance().getMemberLevel() == 1) {
			TransferManager.getInstance().transfer(session.remoteId)
			return
		}
		val cw = CommonDialog.Builder(this)
				.setContent(getString(R.string.shorthand_wifi_warn_content))
				.setCheckBox(object : CommonDialog.CheckListener {
					override fun onCheckedChanged(isChecked: Boolean) {
					}
				}, true, getString(R.string.shorthand_wifi_warn_not))
				.setPositiveButton(getString(R.string.shorthand_wifi_warn_continue),
						object : CommonDialog.ButtonClickListener {
							override fun onClick(dialog: CommonDialog, inputText: String) {
								TransferManager.getInstance().transfer(session.remoteId)
								dialog.dismiss()
							}
						})
				.setNegativeButton(getString(R.string.cancel),
						object : CommonDialog.ButtonClickListener {
							override fun onClick(dialog: CommonDialog, inputText: String) {
								dialog.dismiss()
							}
						})
				.build()
		cw.show()
	}
	
	private fun showMembershipDialog(){
		val md = CommonDialog.Builder(this).setTitle(getString(R.string.to_be_member_title))
				.setContent(getString(R.string.to_be_member_desc))
				.setNegativeButton(getString(R.string.cancel),
						object : CommonDialog.ButtonClickListener {
							override fun onClick(dialog: CommonDialog, inputText: String) {
								dialog.dismiss()
							}
						})
				.setPositiveButton(getString(R.string.to_be_member),
						object : CommonDialog.ButtonClickListener {
							override fun onClick(dialog: CommonDialog, inputText: String) {
								ActionHandledBrowserActivity.start(
										this@ShorthandActivity,
										getString(R.string.web_activity_title_membership),
										"/record_app/recharge_vip")
								dialog.dismiss()
							}
						})
		md.build().show()
	}
	
	private fun stopRecording() {
		logDebug("stopSession")
		loading.setContent(getString(R.string.shorthand_wait_stop_record))
		loading.show()
		// After 500 ms the state is reset. If there is no current session by then, the activity
		// finishes.
		findViewById<TextView>(R.id.tv_finish).postDelayed({
			logDebug("currentSession=${viewModel.getCurrentSession()}")
			viewModel.resetState()
			applyPlayIcon("play2pause.json")
			if (viewModel.getCurrentSession() == null){
				logError("currentSession = null")
				finish()
			}
		}, 500L)
	}
	
	private fun checkSessionState() {
		logDebug("checkSession")
		TeemoService.getInstance().setTranscribeTimeout(600)
		val mark = findViewById<SimpleWaveform>(R.id.audio_wave).markPoint
		// Mark points are taken from the waveform and saved before the stop state is checked.
		viewModel.saveMarkPoints(mark)

			// isStopped runs off the main thread, so every view change below is posted back with
			// runOnUiThread.
			AppUtil.runOnThread {
				if (viewModel.isStopped()) {
					runOnUiThread {
						// When the shown check is true, the activity closes at once. Otherwise it
						// waits 1000 ms and then loads the session.
						if (!ShorthandUtil.shouldFinishDirectly()) {
							findViewById<TextView>(R.id.tv_finish).postDelayed({
								viewModel.getSessionFirst { s: Session ->
									logError("getSessionFirst session ======$s")
									// The detail screen opens only for a fully synced session. The
									// activity finishes either way.
									if (s.syncStatus == SyncStatus.Finish) {
										startActivity(
												ShorthandDetailActivity.createIntent(this@ShorthandActivity, s))
									}
									finish()
								}
							}, 1000L)
						} else {
							finish()
						}
					}
				} else if (TeemoService.getInstance().getBluetooth().getConnectState().value == State.STATE_CONNECTED) {
					runOnUiThread {
						val poiJson = Gson().fromJson(session.address, PoiJson::class.java)
						// Throws if no current session exists. The address is parsed as PoiJson
						// JSON.
						applyPoi(viewModel.getCurrentSession()!!.title, true, poiJson)
					}
				} else {
					// Transcription is stopped before the dialog appears. The dialog cannot be
					// cancelled, and its only button closes the activity.
					TeemoService.getInstance().stopTranscribe()
					runOnUiThread {
						CommonDialog.Builder(this@ShorthandActivity)
								.setTitle(getString(R.string.shorthand_disconnect_tip))
								.setCancelable(false)
								.setSingleButton(getString(R.string.know),
										object : CommonDialog.ButtonClickListener {
											override fun onClick(dialog: CommonDialog, inputText: String) {
												dialog.dismiss()
												finish()
											}
										})
								.build().show()
					}
				}
			}


	}
	
	/**
	 * With [hasMs] the value is in milliseconds and becomes "mm:ss.xx" below one hour, else "hh:mm:ss";
	 * without it the value is in seconds and becomes "[h:]mm:ss".
	 */
	private fun Long.formatTime(hasMs: Boolean = false): String {
		var t = this
		return if (hasMs) {
			// Hundredths of a second, 0..99. Only a negative input makes this negative, and that
			// case prints "00".
			val ms = t % 1000 / 10
			val sss = if (ms < 0) "00" 
			else if (ms < 10) "0${ms}" 
			else "$ms"
			t /= 1000
			val s = t % 60
			val m = (t / 60) % 60
			val h = (t / 60) / 60
			val ss = if (s < 10) "0${s}" else "$s"
			val sm = if (m < 10) "0${m}" else "$m"
			val sh = if (h < 10) "0${h}" else "$h"
			if (h == 0L) "${sm}:${ss}.${sss}" 
			else "${sh}:${sm}:${ss}" 
		} else {
			val s = t % 60
			val m = (t / 60) % 60
			val h = (t / 60) / 60
			val sm = if (m < 10) "0${m}" else "$m"
			val ss = if (s < 10) "0${s}" else "$s"
			(if (h > 0) "${h}:" else "")+"${sm}:${ss}"
		}
	}
}
