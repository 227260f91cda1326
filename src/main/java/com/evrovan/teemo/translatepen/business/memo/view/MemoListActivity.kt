/*
 * Shows the memo-type sessions from a shared HomeViewModel in a pull-to-refresh list, and lets the
 * user rename a memo and set its point of interest in a dialog. onCreate must call initViews
 * first, because it obtains the view model and starts observing and loading sessions;
 * setupRecyclerView and initViewModel then use that view model. Session LiveData comes through a
 * callback, is observed on the main looper, is filtered to memos that are neither Created nor
 * Recording, and is handed to the adapter. The rename dialog can open a POI search screen. The
 * private fields below carry the dialog's state across that round trip so onActivityResult can
 * reopen it, and every dialog button clears them.
 */
package com.evrovan.teemo.translatepen.business.memo.view

import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v7.widget.SimpleItemAnimator
import android.view.View

import com.afollestad.materialdialogs.MaterialDialog
import com.google.gson.Gson
import com.evrovan.teemo.log.util.WrapLinearLayoutManager
import com.evrovan.teemo.log.util.getLoadingDialog
import com.evrovan.teemo.log.util.hide
import com.evrovan.teemo.log.util.logDebug
import com.evrovan.teemo.log.util.setStatusBar
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.bean.PoiJson
import com.evrovan.teemo.translatepen.business.BaseActivity
import com.evrovan.teemo.translatepen.business.home.view.DeleteDialogFragment
import com.evrovan.teemo.translatepen.business.home.view.RecordListItemDecoration
import com.evrovan.teemo.translatepen.business.home.view.adapter.RecordItemActions
import com.evrovan.teemo.translatepen.business.home.view.adapter.RecordListAdapter
import com.evrovan.teemo.translatepen.business.home.view.fragment.SessionPosition
import com.evrovan.teemo.translatepen.business.home.viewmodel.HomeViewModel
import com.evrovan.teemo.translatepen.business.shorthand.view.PoiSearchActivity
import com.evrovan.teemo.translatepen.business.shorthand.view.ShorthandActivity
import com.evrovan.teemo.translatepen.business.shorthand.view.ShorthandDetailActivity
import com.evrovan.teemo.translatepen.common.view.RecordInfoDialog
import com.evrovan.teemo.translatepen.common.view.SuperEasyRefreshLayout
import com.evrovan.teemo.translatepen.hardware.HardwareFacade
import com.evrovan.teemo.translatepen.manager.RecordingManager
import com.evrovan.teemo.translatepen.manager.SessionClickHandler
import com.evrovan.teemo.translatepen.manager.SpeedUpItem
import com.evrovan.teemo.translatepen.manager.UserManager
import com.evrovan.teemo.translatepen.room.Session
import com.evrovan.teemo.translatepen.room.SessionType
import com.evrovan.teemo.translatepen.room.SyncStatus
import com.evrovan.teemo.translatepen.util.LocaleUtil
import com.evrovan.teemo.translatepen.util.ThreadUtil
import com.evrovan.teemo.translatepen.util.TimeUtils

import java.util.Locale

import kotlinx.android.synthetic.main.activity_memo_list.*

class MemoListActivity : BaseActivity(), DeleteDialogFragment.CancelableDeleteListener, RecordItemActions, SessionClickHandler.SessionClickListener {
    lateinit var viewModel: HomeViewModel
    lateinit var adapter: RecordListAdapter
    lateinit var loadingDialog: MaterialDialog
    private var deleteDialog: DeleteDialogFragment? = null
    // sessionPosition holds the session id for the reopened dialog, and itemPosition holds its
    // adapter row. memoTitle is the original title, poiName is the POI name when the search
    // opened, and inputTitle is the text typed before leaving. All are reset to 0 or "" when the
    // dialog closes.
    private var sessionPosition = 0
    private var itemPosition = 0
    private var memoTitle = ""
    private var poiName = ""
    private var inputTitle = ""
    // Matched in onActivityResult to recognise the return from PoiSearchActivity.
    private val poiRequestCode: Int = 200
    // The content root view, created on first use and given to the adapter.
    val mainView by lazy {
        window.decorView.findViewById(android.R.id.content) as View
    }

    companion object {
        fun createIntent(context: Context) = Intent(context, MemoListActivity::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_memo_list)
        setStatusBar(this, -1, "light")
        initViews()
        setupRecyclerView()
        initViewModel()
    }

    private fun initViewModel() {
        viewModel.initObservers()
        viewModel.downloadPercent.observe(this, Observer {
            val downloadPercent = it
            if ((downloadPercent?.percent ?: 0) > 0) {
                return@Observer
            }
        })
    }

    private fun setupRecyclerView() {
        rv_home_sessions.layoutManager = WrapLinearLayoutManager(this)
        (rv_home_sessions.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        adapter = RecordListAdapter(this, this, mainView = mainView)
        adapter.setViewModel(viewModel)
        rv_home_sessions.adapter = adapter
        rv_home_sessions.addItemDecoration(RecordListItemDecoration())
    }

    private fun initViews() {
        // Only the exact string "1" selects the themed background. Resource 0 clears any
        // background instead.
        if (UserManager.getInstance().getForbiddenCityVersion() == "1") {
            content_wrap.setBackgroundResource(R.drawable.bg_fbc_normal)
        } else {
            content_wrap.setBackgroundResource(0)
        }
        header_tv_title.text = getString(R.string.memo_audio)
        // Stays visible until the first filtered session list arrives in observeSessions.
        loadingDialog = getLoadingDialog(this, getString(R.string.loading_toast))
        loadingDialog.show()
        // Later steps use viewModel, and it is lateinit, so this assignment must come before
        // setupRecyclerView and initViewModel.
        viewModel = ViewModelProviders.of(this).get(HomeViewModel::class.java)
        viewModel.memoVersionsLiveData().observe(this, Observer {
            val list = it
            // A null emission is skipped, so the memo versions are only updated with a real list.
            if (list != null) {
                viewModel.updateMemoVersions(list)
            }
        })
        iv_header_left.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                finish()
            }
        })
        observeSessions()
        loadSessions()
        srl_memo.setOnRefreshListener(object : SuperEasyRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // After a fixed 2000 ms the spinner is stopped and refreshSessions runs on a
                // background thread. New rows reach the screen only through the observer set up in
                // observeSessions.
                Handler().postDelayed({
                    srl_memo.setRefreshing(false)
                    ThreadUtil.runInBackground {
                        loadSessions()
                    }
                }, 2000)
            }
        })
    }

    private fun showSessions(sessions: ArrayList<Session>) {
        if (sessions.isNotEmpty()) {
            cl_empty.hide()
        }
        // This line alone decides visibility. An empty list shows the empty view, and 3 sessions
        // hide it.
        cl_empty.visibility = if (sessions.size == 0) View.VISIBLE else View.GONE
        adapter.setData(sessions)
    }

    private fun observeSessions() {
        viewModel.getSessionData {
            // The posted block cannot run until the current main-thread work, onCreate included,
            // returns. By then setupRecyclerView has assigned the lateinit adapter that
            // showSessions uses.
            Handler(Looper.getMainLooper()).post {
                it.observe(this, Observer {
                    val sessions = it
                    // A Memo session in any sync state other than Created or Recording passes the
                    // filter. Other types and unfinished recordings are dropped.
                    val filterList = sessions?.filter { it.type == SessionType.Memo && it.syncStatus != SyncStatus.Created && it.syncStatus != SyncStatus.Recording }
                    loadingDialog.dismiss()
                    showSessions(ArrayList(filterList))
                })
            }
        }
    }


    private fun loadSessions() {
        viewModel.refreshSessions()
    }

    override fun setSelected(session: Session, userVisibleHint: Boolean) {

    }

    override fun showTitleEditor(activity: Activity, homeEditData: SessionPosition, onRenamed: (String,Int,String) -> Unit) {
        val session = homeEditData.session
        // The session's address field holds POI data as JSON. remoteId goes in as the dialog's
        // position argument, which is the id later used for the updates.
        val poiJson = Gson().fromJson<PoiJson>(session.address, PoiJson::class.java)
        showRenameDialog(session.remoteId, session.title, homeEditData.position, poiJson, session.type, onRenamed)
    }


    override fun deleteItem(context: Context, session: Session?, sessionList: ArrayList<Session>?, onSessionDeleted: (Int, Boolean) -> Unit, onLastItemDeleted: () -> Unit, onCancelled: () -> Unit) {
        // One dialog is created on first use and reused. Its outcome comes back through
        // onSessionDeleted and deleteSessionListNofityItem, because this activity is its listener.
        if (deleteDialog == null) {
            deleteDialog = DeleteDialogFragment.newInstance()
            deleteDialog?.setOnDeleteDialogListener(this)
        }
        // Only the single tapped session is selected.
        deleteDialog?.setSelection(session, null)
        deleteDialog?.show(supportFragmentManager, DeleteDialogFragment::class.java.name)
    }

    override fun startSpeedUp(activity: Activity, session: Session, position: Int, speedUpItem: SpeedUpItem) {
        // SessionClickHandler decides the destination and calls back into this activity's listener
        // methods, such as onShorthandStart or onMemoSelected.
        SessionClickHandler.handleSessionClick(session, position, speedUpItem, this)
    }

    override fun transcribeSession(session: Session) {

    }

    override fun refreshList() {

    }

    override fun shareSession(session: Session) {

    }

    override fun onShorthandStart(session: Session, position: Int, speedUpItem: SpeedUpItem?, type: Int) {
        // speedUpItem is forced non-null here and throws if the handler passes null.
        HardwareFacade.getNavigator().openSpeedUpPage(this, session, position, speedUpItem!!, type)
    }

    override fun onMemoSelected(session: Session) {
        startActivity(ShorthandDetailActivity.createIntent(this, session))
    }

    override fun onSyncTranslateSelected(session: Session) {
        startActivity(ShorthandActivity.createIntent(this, session))
    }

    override fun onTitleSelected(sessionId: Long, title: String) {
        HardwareFacade.getNavigator().jumpToFileDetail(this, sessionId, title)
    }

    override fun onShorthandRecord() {
        RecordingManager.openCurrentRecordingPage(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        when (requestCode) {
            poiRequestCode -> {
                if (intent != null) {
                    // Missing doubles default to 0.0, and a missing address becomes "".
                    val name = intent.getStringExtra("POI_SEARCH")
                    val longitude = intent.getDoubleExtra("POI_LONGITUDE", 0.0)
                    val latitude = intent.getDoubleExtra("POI_LATITUDE", 0.0)
                    val address = intent.getStringExtra("POI_ADDRESS") ?: ""
                    var poiJson: PoiJson? = PoiJson(name, longitude, latitude, address)
                    // Suppose the search opened with poiName "Park" and returns an empty name. The
                    // new coordinates are kept under the name "Park". The literal "NULL" drops the
                    // location entirely.
                    if (name.isNullOrEmpty()) {
                        poiJson?.name = poiName
                    } else if (name == "NULL") {
                        // "NULL" clears the location
                        poiJson = null
                    }
                    // A result that still has no name becomes null, meaning no location.
                    if (poiJson?.name.isNullOrEmpty()) {
                        poiJson = null
                    }
                    logDebug(this, "GO_TO_POISEARCH " + name + " - " + longitude + " - " + latitude)
                    // The dialog reopens with the saved id, original title and row. The editor
                    // refills from inputTitle, and sessionType defaults to null. Renames then
                    // update the adapter row through updateSessionInfo.
                    showRenameDialog(sessionPosition, memoTitle, itemPosition, poiJson, onRenamed = adapter::updateSessionInfo)
                }
            }
        }
    }

    override fun onSessionDeleted(position: Int, isTempFile: Boolean) {
        adapter.deleteCheckArray(position, isTempFile)
    }

    override fun deleteSessionListNofityItem() {
        adapter.notifyItem()
    }

    // position is the session id passed to viewModel.updateTitle and updateAddress (showTitleEditor
    // passes remoteId). itemPosition is the adapter row given to onRenamed.
    private fun showRenameDialog(position: Int, title: String, itemPosition: Int, poi: PoiJson? = null, sessionType: SessionType? = null, onRenamed: (String, Int, String) -> Unit) {

        val confirmListener = object : RecordInfoDialog.ConfirmListener {
            override fun onClick(dialog: RecordInfoDialog, text: String) {
                // The title is only saved when the text changed. onRenamed gets an empty POI
                // string, so only the title part is meant to change.
                if (!title.contentEquals(text)) {
                    viewModel.updateTitle(position, text)
                    runOnUiThread{onRenamed(text, itemPosition,"")}
                }
                // Compares with the poiName field saved when the POI search opened, or ""
                // otherwise. A null poi differs even from "", so updateAddress is then called with
                // null.
                if (poi?.name?.let { it } != poiName) {
                    // The view model reports the resulting POI name, and onRenamed gets an empty
                    // title with that name.
                    viewModel.updateAddress(position, poi) { poiName ->
                        runOnUiThread { onRenamed("", itemPosition, poiName) }
                    }
                }
                dialog.dismiss()
                // Clearing the carried state stops a later, unrelated dialog from reusing the
                // typed text or the saved POI name.
                memoTitle = ""
                poiName = ""
                inputTitle = ""
                sessionPosition = 0
                this@MemoListActivity.itemPosition = 0
            }
        }
        val cancelListener = object : RecordInfoDialog.ConfirmListener {
            override fun onClick(dialog: RecordInfoDialog, text: String) {
                memoTitle = ""
                poiName = ""
                inputTitle = ""
                sessionPosition = 0
                this@MemoListActivity.itemPosition = 0
                dialog.dismiss()
            }
        }
        val poiListener = object : RecordInfoDialog.ConfirmListener {
            override fun onClick(dialog: RecordInfoDialog, text: String) {
                // State is stored before leaving, because this dialog is dismissed and rebuilt in
                // onActivityResult.
                inputTitle = text
                memoTitle = title
                sessionPosition = position
                this@MemoListActivity.itemPosition = itemPosition
                poiName = poi?.name?.let { it } ?: ""
                // The current POI is sent to the search as JSON, or as "" when there is none.
                val gsonStr = poi?.let { Gson().toJson(it) } ?: ""
                startActivityForResult(PoiSearchActivity.createIntent(this@MemoListActivity,gsonStr), poiRequestCode)
                dialog.dismiss()
            }
        }
        // If "Trip" was typed before opening the search and the title was "Memo 1", the reopened
        // editor shows "Trip".
        val editTitle = if (inputTitle.isNotEmpty()) inputTitle else title
        val poiName = poi?.name?.let { it } ?: ""
        // The title is limited to 20 characters. The dialog cannot be cancelled, so only the
        // buttons close it.
        val dialog = RecordInfoDialog.Builder(this)
                .setEditTitleWithMaxLength(editTitle, 20)
                .setPositiveButton(TimeUtils.getString(R.string.save), confirmListener)
                .setNegativeButton(TimeUtils.getString(R.string.cancel), cancelListener)
                .setPoiListener(poiListener, sessionType != SessionType.Memo && LocaleUtil.currentLocale() == Locale.CHINA)
                .setPoiText(poiName)
                .setCancelable(false)
                .create()
        dialog.show()
    }

}
