package com.evrovan.teemo.translatepen.business.shorthand.view

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.Parcelable
import android.view.animation.Animation
import com.afollestad.materialdialogs.MaterialDialog
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.evrovan.teemo.log.util.getLoadingDialog
import com.evrovan.teemo.log.util.logDebug
import com.evrovan.teemo.log.util.logError
import com.evrovan.teemo.log.util.toast
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.bean.Paragraph
import com.evrovan.teemo.translatepen.business.BaseActivity
import com.evrovan.teemo.translatepen.business.home.view.DeleteDialogFragment
import com.evrovan.teemo.translatepen.business.home.viewmodel.HomeViewModel
import com.evrovan.teemo.translatepen.business.share.PreviewActivity
import com.evrovan.teemo.translatepen.business.shorthand.adapter.ParagraphActionListener
import com.evrovan.teemo.translatepen.business.shorthand.adapter.ShorthandAdapter
import com.evrovan.teemo.translatepen.business.shorthand.viewmodel.ShorthandViewModel
import com.evrovan.teemo.translatepen.business.tag.LabelEditActivity
import com.evrovan.teemo.translatepen.room.Record
import com.evrovan.teemo.translatepen.room.Session
import com.evrovan.teemo.translatepen.room.TransferStatus
import com.evrovan.teemo.translatepen.util.FileUtils2
import com.evrovan.teemo.translatepen.util.NetworkUtils
import com.evrovan.teemo.translatepen.util.ShareUtils
import java.lang.reflect.Type

class ShorthandActivity : BaseActivity(), DeleteDialogFragment.SessionDeleteListener {

    companion object Launcher {
        fun createIntent(context: Context, session: Session, percent: Int = 0): Intent {
            val intent = Intent(context, ShorthandActivity::class.java)
            // The cast selects the Parcelable overload of putExtra, so the receiver reads it with
            // getParcelableExtra.
            intent.putExtra("SESSION", session as Parcelable)
            intent.putExtra("PERCENT", percent)
            // The type travels as the enum's name, so the reading side must turn it back with
            // valueOf.
            intent.putExtra("ShorthandType", ShorthandType.DETAIL.name)
            return intent
        }
    }

    enum class ShorthandType {
        NEW,
        DETAIL
    }

    private var currentAddress: String = ""
    private var defaultPoiName: String = ""
    private var lastLanguage: String = ""

    lateinit var viewModel: ShorthandViewModel
    lateinit var homeViewModel: HomeViewModel
    private lateinit var loadingDialog: MaterialDialog
    private var title: String? = null
    private var charCount = 0
    private var isDownloading = false
    private var flagged = false
    private lateinit var animation: Animation

    lateinit var shorthandType: ShorthandType

    private val colorNormal = 100
    private val colorHighlight = 200
    private val colorError = 300

    private val messageRefresh: Int = 1

    /**
     * Bound to the main looper, so handleMessage always runs on the UI thread; a messageRefresh
     * message clears the deleting flag.
     */
    private val listener = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            when (msg?.what) {
                messageRefresh -> {
                    deleting = false
                }
            }
        }
    }

    private val callback = object : ExportListener {
        override fun onExport(type: ExportType) {
            // Offline export is refused before any branch runs, so no loading dialog is left open.
            if (!NetworkUtils.isNetworkAvailable()) {
                toast(this@ShorthandActivity, getString(R.string.network_error_repeat_export))
                return
            }

            if (type == ExportType.PIC) {
                val intent = PreviewActivity.Launcher.createIntent(this@ShorthandActivity, session.remoteId, session.type.name)
                startActivity(intent)
            } else {
                // Both the success and failure callbacks dismiss this dialog; it stays open until
                // one of them is called.
                val loading = getLoadingDialog(this@ShorthandActivity, getString(R.string.loading_toast))
                loading.show()
                viewModel.exportFile(type,
                        {
                            val intent = ShareUtils.createShareIntent(it, getString(R.string.export_file_to))
                            startActivity(intent)
                            loading.dismiss()
                        },
                        {
                            toast(this@ShorthandActivity, getString(R.string.export_failed))
                            loading.dismiss()
                        })
            }
        }
    }

    private var selectedPositions: List<Int> = ArrayList()

    private val itemListener = object : RecordCallback {
        override fun onMoreSettings() {
            val dialog: RecordDetailDialog = RecordDetailDialog.newInstance()
            dialog.setOnRecordMoreSettingListener(this)
            RecordDetailDialog.attachSession(dialog, session)
            dialog.show(supportFragmentManager, RecordDetailDialog.dialogTag())
        }

        override fun onDelete() {
            val fragment = DeleteDialogFragment.Launcher.newInstance()
            fragment.setSelection(session, null)
            fragment.setOnDeleteDialogListener(this@ShorthandActivity)
            fragment.show(supportFragmentManager, "com.evrovan.teemo.translatepen.business.home.view.DeleteDialogFragment")
        }

        override fun getDurationText(): String {
            // An empty string is returned until audioInfo is loaded; otherwise the mp3 file's
            // length is formatted by FileUtils2.
            return viewModel.audioInfo?.let {
                FileUtils2.formatSize(it.mp3.length())
            } ?: ""
        }

        override fun onAddressClick() {
            val intent = PoiSearchActivity.createIntent(this@ShorthandActivity, session.address)
            // The result of this request comes back with colorError's value, 300, as its request
            // code.
            startActivityForResult(intent, colorError)
        }

        override fun onLabelClick() {
            val type: Type = object : TypeToken<ArrayList<String>>() {}.type
            // The labels are stored as a JSON array of strings.
            val array: ArrayList<String> = Gson().fromJson(session.labels, type)
            // Transferred sessions allow up to 10 labels, others up to 3
            val max = if (session.transferStatus == TransferStatus.Transferred) 10 else 3
            val intent = LabelEditActivity.Launcher2.createIntent(this@ShorthandActivity, array, 0, max)
            // The edited labels come back under request code 1001.
            startActivityForResult(intent, 1001)
        }

        override fun getLastSyncTime(): Long {
            return lastSyncTime
        }
    }

    private val contentCallback: ((String) -> Unit) = { error ->
        runOnUiThread {
            // This callback may be called off the main thread, so the toast and the log go through
            // runOnUiThread.
            toast(this@ShorthandActivity, getString(R.string.share_failed))
            logError(this@ShorthandActivity, error)
        }
    }

    private val adapter: ParagraphActionListener = ShorthandItemListener(this)

    private lateinit var adapter2: ShorthandAdapter

    private val paragraphs = ArrayList<Paragraph>()

    private lateinit var session: Session

    private val languageListener = object : ShorthandLanguageDialog.Marker {


    }
    private var autoSave = true

    private var languageItems: List<ShorthandLanguageDialog.LanguageItem>? = null
    private var record: Record? = null


    private var durationSeconds = 0

    private var pageCount = 0
    private var deleting = false
    private var continuing = false

    private var lastSyncTime = 0L

    private var lastClickTime = 0L

    // Reloads the session from the server when connectivity comes back
    private val networkReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // This broadcast fires on loss as well as gain of connectivity, so isNetworkAvailable
            // decides which branch runs.
            if (intent?.action == ConnectivityManager.CONNECTIVITY_ACTION) {
                if (!NetworkUtils.isNetworkAvailable()) {
                    logDebug("shorthannetworkAvailable = ${NetworkUtils.isNetworkAvailable()} sessionId = ${session.remoteId}")
                    // postValue can be called from any thread and delivers the value on the main
                    // thread.
                    viewModel.playingChanged.postValue(false)
                } else {
                    logDebug("shorthannetworkAvailable = ${NetworkUtils.isNetworkAvailable()} sessionId = ${session.remoteId}")
                    viewModel.playingChanged.postValue(true)

                    // A localStatus of 1 runs prepareSession first and loads only in its callback;
                    // that load's error opens the version-conflict dialog, while the other path
                    // ignores load errors.
                    if (session.localStatus == 1) {
                        viewModel.prepareSession(session.remoteId, {
                            // Both callbacks hop to the UI thread before showing a dialog, since
                            // they may be called off the main thread.
                            viewModel.loadSession(session.remoteId, { error -> runOnUiThread { createVersionConflictDialog(error).show() } }, { runOnUiThread { showUpdateAppDialog() } })
                        })
                    } else {
                        viewModel.loadSession(session.remoteId, { _ -> }, {
                            runOnUiThread { showUpdateAppDialog() }
                        }, true)
                    }
                }
            }
        }
    }

}
