/*
 * Offers a menu of three features (shorthand recording, simultaneous translation and a translation
 * dialog), opens the chosen activity, then closes itself. Other code pushes the pen Bluetooth
 * state, stick status, session and duration into companion fields through the setters. onClick
 * reads these fields to decide whether a feature may start and whether recording resumes an
 * existing session. Recording and simultaneous translation both need a connected pen; otherwise a
 * dialog offers to open PickActivity. Simultaneous translation is also refused while the service
 * records, is in its AB state, or has no network.
 */
package com.evrovan.teemo.translatepen.business.home.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.v7.app.AppCompatActivity
import android.view.View

import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.evrovan.teemo.bluetooth.State
import com.evrovan.teemo.k.util.show
import com.evrovan.teemo.translatepen.Op
import com.evrovan.teemo.translatepen.Page
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.Tag
import com.evrovan.teemo.translatepen.analytics.APIManager
import com.evrovan.teemo.translatepen.business.chat.view.ChatActivity
import com.evrovan.teemo.translatepen.business.home.viewmodel.StickStatus
import com.evrovan.teemo.translatepen.business.shorthand.view.ShorthandActivity
import com.evrovan.teemo.translatepen.business.simultaneous.SimultaneousActivity
import com.evrovan.teemo.translatepen.manager.TeemoService
import com.evrovan.teemo.translatepen.util.NetUtils
import kotlinx.android.synthetic.main.activity_record_menu.*

class RecordMenuActivity : AppCompatActivity(), View.OnClickListener {

    companion object {
        /**
         * Builds an intent with the extras "userid", "username" and "firstedit" but does not
         * launch it; this activity reads none of these extras itself.
         */
        fun start(context: Context, userid: String, username: String, firstEdit: Boolean): Intent {
            val intent = Intent(context, RecordMenuActivity::class.java)
            intent.putExtra("userid", userid)
            intent.putExtra("username", username)
            intent.putExtra("firstedit", firstEdit)
            return intent
        }
        fun start(context: Context) = Intent(context, RecordMenuActivity::class.java)
        /**
         * Companion fields are shared by every instance and caller, outlive the activity, and keep
         * whatever was last set, starting at 0.
         */
        var currentSession = 0
        var cDuration = 0
        lateinit var stickStatus: StickStatus
        /**
         * The !! on status throws NullPointerException when null is passed, before currentSession
         * is updated.
         */
        fun setStatus(status: StickStatus?, session: Int) {
            stickStatus = status!!
            currentSession = session
        }
        /**
         * Must be set through setPenBleState before the record or simultaneous entry is clicked,
         * because reading an unassigned lateinit property throws
         * UninitializedPropertyAccessException.
         */
        lateinit var bleState: State
        fun setPenBleState(state: State) {
            bleState = state
        }
        fun setDuration(duration: Int) {
            cDuration = duration
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_record_menu)
        // Reveal the menu entries one after another
        Handler().postDelayed({
            tv_recordmenu_record.show()
        }, 500L)
        // Each Handler is created on the main thread in onCreate and posts to its looper, so the
        // entries appear 500 ms apart, the last one 1.5 s after creation.
        Handler().postDelayed({
            tv_recordmenu_simultaneous.show()
        }, 1000L)
        Handler().postDelayed({
            tv_recordmenu_dialog.show()
        }, 1500L)
    }

    override fun onClick(v: View?) {
        v?.let {
            when (it.id) {
                R.id.iv_recordmenu_close -> {
                    finish()
                }
                R.id.tv_recordmenu_record -> {
                    // Without a connected pen, the dialog's positive button opens PickActivity;
                    // the menu stays open and no ping is sent.
                    if (bleState != State.STATE_CONNECTED) {
                        MaterialDialog.Builder(this).title(getString(R.string.to_connect_pen))
                                .content(getString(R.string.simultaneous_nodisconnect_tip))
                                .positiveText(getString(R.string.to_connect_pen))
                                .negativeText(getString(R.string.cancel))
                                .onPositive(object : MaterialDialog.SingleButtonCallback {
                                    override fun onClick(dialog: MaterialDialog, which: DialogAction) {
                                        startActivity(Intent(this@RecordMenuActivity, PickActivity::class.java))
                                    }
                                })
                                .show()
                        return
                    }

                    // A fresh shorthand starts only when the service is not in STATE_RECORD and
                    // the stick is not RECORDING; otherwise it resumes, for example calling
                    // startNewShorthand(this, 3, 40) when currentSession is 3 and cDuration is 40.
                    // Because && short-circuits, stickStatus is read only when the service is not
                    // recording, and it must be set by then.
                    if (TeemoService.getInstance().getState() != TeemoService.STATE_RECORD && stickStatus != StickStatus.RECORDING) {
                        APIManager.getInstance().sendPing(Page.tr_home.name, Tag.click_shorthand.name, Op.click.name)
                        startActivity(ShorthandActivity.startNewShorthand(this))
                    } else {
                        APIManager.getInstance().sendPing(Page.tr_shorthand.name, Tag.open_shorthand_page.name, Op.click.name)
                        startActivity(ShorthandActivity.startNewShorthand(this, currentSession, cDuration))
                    }
                    // Both shorthand launches remove the menu from the back stack.
                    finish()
                }
                R.id.tv_recordmenu_simultaneous -> {
                    // Unlike the record entry, this ping is sent before any check, so refused
                    // attempts are counted too.
                    APIManager.getInstance().sendPing(Page.tr_home.name, Tag.click_synctranslate.name, Op.click.name)
                    // The service state is read once and reused for both the recording check and
                    // the AB check.
                    val penState = TeemoService.getInstance().getState()
                    if (bleState != State.STATE_CONNECTED) {
                        MaterialDialog.Builder(this).title(getString(R.string.to_connect_pen))
                                .content(getString(R.string.simultaneous_nodisconnect_tip))
                                .positiveText(getString(R.string.to_connect_pen))
                                .negativeText(getString(R.string.cancel))
                                .onPositive(object : MaterialDialog.SingleButtonCallback {
                                    override fun onClick(dialog: MaterialDialog, which: DialogAction) {
                                        startActivity(Intent(this@RecordMenuActivity, PickActivity::class.java))
                                    }
                                })
                                .show()
                        return
                    }
                    // The checks run in the order connection, recording, AB, network, and only the
                    // first failing one shows its dialog.
                    if (penState == TeemoService.STATE_RECORD) {
                        MaterialDialog.Builder(this).title(getString(R.string.prompt))
                                .content(getString(R.string.recording_cannot_simultaneous))
                                .negativeText(getString(R.string.know)).show()
                        return
                    }
                    if (penState == TeemoService.STATE_AB) {
                        MaterialDialog.Builder(this).title(getString(R.string.prompt))
                                .content(getString(R.string.chatting_cannot_simultaneous))
                                .negativeText(getString(R.string.know)).show()
                        return
                    }
                    if (!NetUtils.isNetworkAvailable()) {
                        MaterialDialog.Builder(this).title(getString(R.string.prompt))
                                .content(getString(R.string.neterror_cannot_simultaneous))
                                .negativeText(getString(R.string.know)).show()
                        return
                    }
                    startActivity(SimultaneousActivity.start(this))
                    finish()
                }
                // The dialog entry starts without any connection, state or network check.
                R.id.tv_recordmenu_dialog -> {
                    APIManager.getInstance().sendPing(Page.tr_home.name, Tag.click_translate_dialog.name, Op.click.name)
                    startActivity(ChatActivity.createDefaultIntent(this))
                    finish()
                }
            }
        }
    }

}
