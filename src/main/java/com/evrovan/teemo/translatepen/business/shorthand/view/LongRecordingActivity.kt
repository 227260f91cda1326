package com.evrovan.teemo.translatepen.business.shorthand.view

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.animation.Animation
import com.afollestad.materialdialogs.MaterialDialog
import com.google.gson.Gson
import com.evrovan.teemo.log.util.logDebug
import com.evrovan.teemo.log.util.logError
import com.evrovan.teemo.log.util.toast
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.bean.Paragraph
import com.evrovan.teemo.translatepen.bean.PoiJson
import com.evrovan.teemo.translatepen.business.BaseActivity
import com.evrovan.teemo.translatepen.business.home.viewmodel.HomeViewModel
import com.evrovan.teemo.translatepen.business.shorthand.adapter.LongRecordingAdapter
import com.evrovan.teemo.translatepen.business.shorthand.viewmodel.LongRecordingViewModel
import com.evrovan.teemo.translatepen.common.view.RecordInfoDialog
import com.evrovan.teemo.translatepen.room.Record
import com.evrovan.teemo.translatepen.room.Session
import com.evrovan.teemo.translatepen.util.NetworkUtils

class LongRecordingActivity : BaseActivity() {

    lateinit var viewModel: LongRecordingViewModel
    lateinit var homeViewModel: HomeViewModel

    private lateinit var session: Session
    private var currentRecord: Record? = null
    private var duration = 0L
    private lateinit var loading: MaterialDialog

    private var fontSize = 0
    private var scrollOffset = 0
    private var lastPosition = 0
    private var markPoints: List<Int> = mutableListOf()
    private var dirty = false
    private var content = ""

    private var stopped = false
    private lateinit var adapter : LongRecordingAdapter

    private val sp: SharedPreferences by lazy {
        RecordingPreferencesProvider().sharedPreferences
    }
    private var currentAnimation: String? = null
    private var animation: Animation? = null
    private var autoScroll = true
    private var languageItems : List<ShorthandLanguageDialog.LanguageItem>? = null
    private var duration2:Int = 0

    private var isDialogShowing = false
    private var dialogType = 0
    private val paragraphs   = ArrayList<Paragraph>()

    private val playActionTag = 100
    private val poiRequestCode = 200
    private val charLimit = 300

    @SuppressLint("HandlerLeak")
    private val handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            when (msg?.what) {

                // Only message code 1 is handled here: it clears the dirty flag. Any other code is
                // ignored.
                gapThreshold -> {
                    dirty = false
                }
            }
        }
    }

    private var currentPart = 0
    private var isRemoteUnsynced = false

    private val dragThreshold = 1

    /**
     * This is also the Handler message code. dragThreshold has the same value 1, so msg.what
     * cannot tell the two apart.
     */
    private val gapThreshold = 1

    private var interrupt = true

    private val onTitleChanged: (String) -> Unit = { msg: String ->
        runOnUiThread {
            toast(getString(R.string.share_failed))
            logError(msg)
        }
    }

    private var currentTitle = ""
    private var currentText = ""

    // Keeps the entered title and opens the place search for the session's address
    private val recordInfoListener = object : RecordInfoDialog.OnConfirmListener {
        override fun onClick(dialog: RecordInfoDialog, inputText: String) {
            currentTitle = inputText
            // Only a changed title marks the session as unsynced. Nothing here resets the flag.
            if (currentTitle != session.title) {
                isRemoteUnsynced = true
            }
            // Gson returns null for a null address. The search then opens with an empty string and
            // no preset name.
            val poiJson = Gson().fromJson(session.address, PoiJson::class.java)
            currentText = poiJson?.name ?: ""
            var poiJsonString = ""
            if (poiJson != null) {
                // The parsed object is serialised again instead of passing session.address. This
                // keeps only the fields PoiJson declares.
                poiJsonString = Gson().toJson(poiJson)
            }
            // The search result comes back under poiRequestCode. The dialog is dismissed only
            // after the search has started.
            startActivityForResult(PoiSearchActivity.createIntent(this@LongRecordingActivity, poiJsonString), poiRequestCode)
            dialog.dismiss()
        }
    }

    // Publishes the connectivity state and reloads the session once the network is back
    private val networkChangeReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // This literal is the ConnectivityManager.CONNECTIVITY_ACTION value. Every other
            // broadcast is ignored.
            if (intent?.action == "android.net.conn.CONNECTIVITY_CHANGE") {
                if (!NetworkUtils.isNetworkAvailable()) {
                    logDebug("shorthannetworkAvailable = ${NetworkUtils.isNetworkAvailable()} sessionId = ${session.remoteId}")
                    // postValue delivers the value on the main thread, so observers update
                    // whichever thread calls this.
                    viewModel.networkAvailable.postValue(false)
                } else {
                    logDebug("shorthannetworkAvailable = ${NetworkUtils.isNetworkAvailable()} sessionId = ${session.remoteId}")
                    viewModel.networkAvailable.postValue(true)
                    // With localStatus 1, the reload runs only inside the sync callback, after the
                    // sync completes. A conflict reported by that load opens the version dialog.
                    if (session.localStatus == 1) {
                        viewModel.syncLocalSession(session.remoteId) {
                            viewModel.loadSession(session.remoteId, {
                                runOnUiThread {
                                    showVersionConflictDialog(it).show()
                                }
                            }, {
                                runOnUiThread {
                                    showDataLoadFailDialog()
                                }
                            })
                        }
                    } else {
                        // This path passes an empty conflict callback. Only a load failure shows a
                        // dialog.
                        viewModel.loadSession(session.remoteId, { }, {
                            runOnUiThread {
                                showDataLoadFailDialog()
                            }
                        }, true)
                    }
                }
            }
        }
    }

}
