/*
 * Runs full-text search over recorded sessions, lists the matches and handles the actions started
 * from the list rows. Typed text reaches SearchViewModel.search through a TextWatcher, but only
 * after FtsManager reports status 0 to ftsListener, which onResume installs. Results come back
 * through searchResults to SearchListAdapter. queryRecordIds then observes live rows for the
 * matched sessions, so later changes refilter the list under the last search text. Row actions
 * arrive through the implemented interfaces: deletion goes through DeleteDialogFragment, sharing
 * goes through a sync-limit check to the download queue, and title or place edits go through
 * RecordInfoDialog. That dialog can hand off to PoiSearchActivity and reopens in onActivityResult
 * from fields stashed just before leaving.
 */
package com.evrovan.teemo.translatepen.business.search.ui

import android.app.Activity
import android.arch.lifecycle.LiveData
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.Intent
import android.graphics.Point
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.google.gson.Gson
import com.evrovan.teemo.log.util.WrapLinearLayoutManager
import com.evrovan.teemo.log.util.hide
import com.evrovan.teemo.log.util.logDebug
import com.evrovan.teemo.log.util.logInfo
import com.evrovan.teemo.log.util.setStatusBar
import com.evrovan.teemo.translatepen.Page
import com.evrovan.teemo.log.util.show
import com.evrovan.teemo.translatepen.Tag
import com.evrovan.teemo.translatepen.bean.PoiJson
import com.evrovan.teemo.translatepen.business.BaseActivity
import com.evrovan.teemo.translatepen.business.home.view.DeleteDialogFragment
import com.evrovan.teemo.translatepen.business.home.view.RecordListItemDecoration
import com.evrovan.teemo.translatepen.business.home.view.adapter.RecordItemActions
import com.evrovan.teemo.translatepen.business.home.view.fragment.SessionPosition
import com.evrovan.teemo.translatepen.business.home.viewmodel.HomeViewModel
import com.evrovan.teemo.translatepen.business.pay.ActionHandledBrowserActivity
import com.evrovan.teemo.translatepen.business.search.fts.FtsEntity
import com.evrovan.teemo.translatepen.business.search.fts.FtsManager
import com.evrovan.teemo.translatepen.business.shorthand.view.PoiSearchActivity
import com.evrovan.teemo.translatepen.business.shorthand.view.RecordDialogHelper
import com.evrovan.teemo.translatepen.business.shorthand.view.ShorthandActivity
import com.evrovan.teemo.translatepen.business.shorthand.view.ShorthandDetailActivity
import com.evrovan.teemo.translatepen.common.view.CommonDialog
import com.evrovan.teemo.translatepen.common.view.RecordInfoDialog
import com.evrovan.teemo.translatepen.manager.RecordingManager
import com.evrovan.teemo.translatepen.manager.RecordManager
import com.evrovan.teemo.translatepen.manager.SessionClickHandler
import com.evrovan.teemo.translatepen.manager.SpeedUpItem
import com.evrovan.teemo.translatepen.manager.UserManager
import com.evrovan.teemo.translatepen.hardware.HardwareFacade
import com.evrovan.teemo.translatepen.pingback.PingbackManager
import com.evrovan.teemo.translatepen.room.RecordType
import com.evrovan.teemo.translatepen.room.Session
import com.evrovan.teemo.translatepen.room.SessionType
import com.evrovan.teemo.translatepen.util.LocaleUtil
import com.evrovan.teemo.translatepen.util.TimeUtils
import com.evrovan.teemo.translatepen.R
import java.util.Locale

/**
 * The activity is passed to SearchListAdapter as well as to the dialogs and handlers it opens, so
 * their results come back through the overrides below.
 */
class SearchActivity : BaseActivity(), DeleteDialogFragment.SessionDeleteListener, RecordItemActions, SessionClickHandler.SessionClickListener {

    companion object {
        // Registered with the singleton manager when the activity is destroyed, so it keeps no
        // reference to this activity.
        private val emptyFtsListener = object : FtsManager.InitCallback {
            // Empty for every status, so an init result that arrives after destruction touches no
            // views.
            override fun onInitFinished(status: Int) {
            }
        }

        /**
         * Hides whatever soft keyboard is attached to v's window; flag 0 adds no extra conditions.
         */
        fun hideKeyboard(v: View) {
            val imm = v.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(v.windowToken, 0)
        }

        /**
         * If v cannot take focus, the keyboard is not requested at all.
         */
        fun showKeyboard(v: View) {
            if (v.requestFocus()) {
                val imm = v.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT)
            }
        }
    }

    /**
     * Created on the first delete and reused for later ones, so this activity is registered as its
     * listener only once.
     */
    private var deleteDialogFragment: DeleteDialogFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)
        setStatusBar(this, R.color._F2F3F7, "light")
        val statusBarHeight = getStatusBarHeight(this)
        val mRoot = findViewById<ConstraintLayout>(R.id.search_root)
        val params = mRoot.layoutParams as ViewGroup.MarginLayoutParams
        // Moves the root below the status bar by changing its existing params in place before the
        // first layout pass.
        params.topMargin = statusBarHeight
        homeViewModel = ViewModelProviders.of(this).get(HomeViewModel::class.java)
        // Only the exact string "1" shows both background images; any other value, null included,
        // hides them.
        UserManager.getInstance().getFbcConfigData2().observe(this, Observer { it ->
            if (it == "1") {
                findViewById<ImageView>(R.id.bg_content_wrap).show()
                findViewById<ImageView>(R.id.bg_empty_content_wrap).show()
            } else {
                findViewById<ImageView>(R.id.bg_content_wrap).hide()
                findViewById<ImageView>(R.id.bg_empty_content_wrap).hide()
            }
        })
        // Runs after homeViewModel is assigned, because title and address edits started from the
        // list read it.
        initSearchViews()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels pending search work in the view model before the activity goes away.
        searchViewModel.cancelSearch()
        FtsManager.getInstance().setCallback(emptyFtsListener)
    }

    override fun finish() {
        super.finish()
        // Applied after super.finish, so the search exit animation replaces the default transition
        // on every close path.
        overridePendingTransition(0, R.anim.anim_search_exit)
    }

    //Fields
    lateinit var searchListAdapter: SearchListAdapter
    /**
     * Stays false until ftsListener gets status 0; until then, typing still toggles the clear
     * button and may clear results, but starts no search.
     */
    var inputEnabled = false
    lateinit var searchViewModel: SearchViewModel
    lateinit var homeViewModel: HomeViewModel
    /**
     * Resolved lazily because the activity's window is not attached yet while its fields are being
     * initialised.
     */
    private val mainView by lazy { window.decorView.findViewById<View>(android.R.id.content) }
    /**
     * Kept so the next query can detach sessionObserver from the previous LiveData before
     * observing the new one.
     */
    private var sessionLiveData: LiveData<List<Session>>? = null
    /**
     * Refilters with lastSearchText, the text of the latest delivered result, rather than the live
     * edit text, so rows refresh under the query they matched.
     */
    private val sessionObserver = Observer<List<Session>> { list ->
        if (list != null) {
            searchListAdapter.filterSessions(list,lastSearchText)
        }
    }



    private fun initSearchViews() {
        searchViewModel = ViewModelProviders.of(this).get(SearchViewModel::class.java).apply {
            register()
        }

        findViewById<ImageView>(R.id.btn_search_cancel).setOnClickListener {
            // Goes through the TextWatcher: inserting nothing clears the results, and the empty
            // text hides this button.
            findViewById<EditText>(R.id.search_edit_text).setText("")
        }

        findViewById<TextView>(R.id.search_cancel).setOnClickListener {
            // Calls BaseActivity's back handling directly from the cancel text.
            super.onBackPressed()
        }
        findViewById<EditText>(R.id.search_edit_text).addTextChangedListener(object : TextWatcher {
            // Length of the text inserted by the latest edit, captured before the change lands.
            private var mAfterCount: Int = 0
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                mAfterCount = after
            }

            override fun afterTextChanged(s: Editable) {
                logInfo("afterTextChanged: $s, mAfterCount: $mAfterCount")
                // An edit that inserts nothing clears the shown results first. Example:
                // backspacing "abc" to "ab" gives after 0, so the list clears, then "ab" is
                // searched if input is enabled.
                if (mAfterCount == 0) {
                    searchListAdapter.clearSearch()
                }
                if (inputEnabled) {
                    searchViewModel.search(s.toString())
                }
                findViewById<ImageView>(R.id.btn_search_cancel).visibility = if (s.isNotEmpty()) View.VISIBLE else View.GONE
            }
        })

        // Focus gain and loss drive the keyboard, so clearFocus elsewhere also hides it.
        findViewById<EditText>(R.id.search_edit_text).setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                showKeyboard(v)
            } else {
                hideKeyboard(v)
            }
        }

        findViewById<RecyclerView>(R.id.search_recycler_view).layoutManager = WrapLinearLayoutManager(this)
        val searchEditText = findViewById<EditText>(R.id.search_edit_text)
        val search = searchEditText.text.toString()
        // Built with the field's text at this moment, before any search result has arrived.
        searchListAdapter = SearchListAdapter(search, this,this, mainView = mainView)
        findViewById<RecyclerView>(R.id.search_recycler_view).adapter = searchListAdapter
        findViewById<RecyclerView>(R.id.search_recycler_view).addItemDecoration(RecordListItemDecoration())

        // For each result: refill the adapter with the current text, record that text for
        // sessionObserver, then load live rows for the matched sessions.
        searchViewModel.searchResults.observe(this, Observer { list ->
            if (list != null) {
                searchListAdapter.filterPairs(list, findViewById<EditText>(R.id.search_edit_text).text.toString())
                lastSearchText = findViewById<EditText>(R.id.search_edit_text).text.toString()
                queryRecordIds(list)
            }
        })
        // Shows the empty-state layout only on true; null leaves it unchanged.
        searchViewModel.searchEmpty.observe(this, Observer {
            if (it != null) {
                findViewById<ConstraintLayout>(R.id.search_empty).visibility = if (it) View.VISIBLE else View.GONE
            }
        })


        // Each non-null progress list goes straight to the adapter's speed-up progress display.
        searchViewModel.translateItems.observe(this, Observer { list ->
            if (list != null) {
                searchListAdapter.updateSpeedUpProgress(list)
            }
        })
        // The speed-up dialog opens only if loadSession finds a session for the selected id.
        searchViewModel.selectedSessionId.observe(this, Observer { id ->
            if (id != null) {
                searchViewModel.loadSession(id) {
                    if (it != null) searchListAdapter.showSpeedUpDialog(it)
                }
            }
        })
        // Posted 400 ms later on the main thread so the keyboard request comes after the window is
        // shown; showKeyboard still does nothing if focus cannot be taken.
        Handler(Looper.getMainLooper()).postDelayed({
            showKeyboard(findViewById<EditText>(R.id.search_edit_text))
        }, 400)

        // When the keyboard hides, the cursor is hidden too. The clear button shows only while the
        // keyboard is up and the field has text, overriding the TextWatcher's choice.
        KeyboardHeightListener.create(this).setKeyboardListener(object : KeyboardHeightListener.OnKeyboardChangeListener {
            override fun onKeyboardChanged(isVisible: Boolean, height: Int) {
                if (!isVisible)
                    findViewById<EditText>(R.id.search_edit_text).isCursorVisible = false
                findViewById<ImageView>(R.id.btn_search_cancel).visibility = if (isVisible &&  findViewById<EditText>(R.id.search_edit_text).text.length > 0 ) View.VISIBLE else View.GONE
            }
        })

        // Both observers pass non-null session ids to the adapter so it can mark the matching row;
        // null values are ignored.
        searchViewModel.uploadRemoteId.observe(this, Observer { sessionId ->
            if (sessionId != null) {
                logDebug("downloadClouding- $sessionId")
                searchListAdapter.setDownloadingSessionId(sessionId)
            }
        })
        searchViewModel.downloadRemoteId.observe(this, Observer { sessionId ->
            if (sessionId != null) {
                logDebug("upLoadClouding- $sessionId")
                searchListAdapter.setUploadingSessionId(sessionId)
            }
        })
    }

    /**
     * Collects the remoteId of every matched session in result order, duplicates kept.
     */
    private fun queryRecordIds(data: ArrayList<Pair<Session, FtsEntity>>) {
        val recordIds = data.map { it.first }.map { it!!.remoteId }

        // runOnUiThread keeps the observer swap on the main thread, as LiveData.observe requires,
        // whichever thread calls back. The old source is detached first so only the latest query
        // drives sessionObserver.
        searchViewModel.loadSessionsByIds(recordIds) { liveData ->
            runOnUiThread {
                sessionLiveData?.removeObserver(sessionObserver)
                sessionLiveData = liveData
                liveData.observe(this, sessionObserver)
            }
        }
    }

    /**
     * 判断手指点下时候的位置是否在EditText内
     * @return 点击位置在当前EditText内部返回true,否则False
     */
    private fun isTouchInsideEditText(view: View?, ev: MotionEvent): Boolean {
        // Any non-EditText view returns false. Edges count as outside: with left 100 and width
        // 200, x of 100 or 300 is outside and 150 is inside.
        if (view is EditText) {
            val location = IntArray(2)
            view.getLocationOnScreen(location)
            val pos = Point(location[0], location[1])
            val left = pos.x
            val top = pos.y
            val bottom = top + view.getHeight()
            val right = left + view.getWidth()
            return (ev.x > left) && (ev.x < right)
                    && (ev.y > top) && (ev.y < bottom)
        }
        return false
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Only ACTION_DOWN runs the focus check, and then it takes the normal Activity dispatch
        // path.
        if (ev.action == MotionEvent.ACTION_DOWN) {
            //获取当前获取了焦点的控件
            val v = currentFocus
            // A null focus skips this branch, so a tap with nothing focused shows the cursor.
            if (v != null && !isTouchInsideEditText(v, ev)) {
                // 如果当前获得焦点的控件不是EditText,或者手指落在了EditText的外部区域
                findViewById<EditText>(R.id.search_edit_text).isCursorVisible = false

                // 将EditText的光标清除，并收起软键盘
                val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(v.windowToken, 0)
            } else {
                findViewById<EditText>(R.id.search_edit_text).isCursorVisible = true
            }
            return super.dispatchTouchEvent(ev)
        }
        // Other events go to the window first and then to onTouchEvent, the same order
        // Activity.dispatchTouchEvent uses apart from onUserInteraction, which only ACTION_DOWN
        // needs and which it already gets through super.
        if (window.superDispatchTouchEvent(ev))
            return true
        return onTouchEvent(ev)
    }

    // Search input is only enabled once the full-text index is ready
    private val ftsListener = object : FtsManager.InitCallback {
        // Any nonzero status leaves input disabled. On 0, the text typed so far is searched at
        // once, so input entered before the index was ready still gets a search.
        override fun onInitFinished(status: Int) {
            if (status == 0) {
                inputEnabled = true
                searchViewModel.search(findViewById<EditText>(R.id.search_edit_text).text.toString())
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The callback is set before initDictionary, so a result delivered during that call
        // reaches ftsListener; this repeats on every resume.
        FtsManager.getInstance().setCallback(ftsListener)
        FtsManager.getInstance().initDictionary()
    }

    override fun showTitleEditor(activity: Activity, homeEditData: SessionPosition, onResult: (String, Int,String) -> Unit) {
        val session = homeEditData.session
        val position = homeEditData.position
        // address holds PoiJson as JSON; Gson returns null for a null or empty string, which
        // leaves the place blank.
        val poiJson: PoiJson? = Gson().fromJson(session.address, PoiJson::class.java)
        // remoteId goes into showEditPoiDialog's recordType parameter and is later used as the id
        // for updateTitle and updateAddress.
        showEditPoiDialog(session.remoteId, session.title, position, poiJson, session.type,onResult)
    }

    override fun deleteItem(
        context: Context, session: Session?, adapter: java.util.ArrayList<Session>?,
        onDeleteCountChanged: (Int, Boolean) -> Unit, onDeleteFinished: () -> Unit, onCanceled: () -> Unit
    ) {
        if (deleteDialogFragment == null) {
            deleteDialogFragment = DeleteDialogFragment.newInstance()
            deleteDialogFragment?.setOnDeleteDialogListener(this)
        }

        // The session is set on the shared fragment before each show, so a reused dialog acts on
        // the current row.
        deleteDialogFragment?.setSelection(session, null)
        deleteDialogFragment?.show(
            supportFragmentManager,
            "com.evrovan.teemo.translatepen.business.home.view.DeleteDialogFragment"
        )
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Uses the decor view's token, so the keyboard closes whichever view in this window holds
        // it.
        imm.hideSoftInputFromWindow(window.decorView.windowToken, 0)

    }

    override fun setSelected(selectedSession: Session, isSelected: Boolean) {

    }

    override fun startSpeedUp(activity: Activity, session: Session, speedUp: Int, speedUpItem: SpeedUpItem) {
        // This activity is passed as the SessionClickListener, so the handler's outcome comes back
        // through that interface's overrides in this class.
        SessionClickHandler.handleSessionClick(session, speedUp, speedUpItem, this)
    }

    override fun transcribeSession(session: Session) {
        logDebug("download sessionId = ${session.remoteId}")
        // Queues the session for transcription by its remoteId through the view model.
        searchViewModel.download(session.remoteId)
    }

    override fun shareSession(session: Session) {
        // Three outcomes: if the file exists, it syncs; with no file, a member gets the
        // cloud-limit dialog plus a ping; a non-member gets the membership dialog. The second
        // callback does nothing.
        searchViewModel.checkSyncLimit(session, { isMember, fileExist ->
            runOnUiThread {
                if (fileExist) {
                    synchronize(session)
                } else {
                    if (isMember) {
                        if (!fileExist) {
                            PingbackManager.getInstance(this).pingPage(Page.tr_home_page, Tag.M_CCBZ)
                            showCloudLimitDialog()
                        }
                    } else {
                        showMemberDialog()
                    }
                }
            }
        }, {

            })
    }

    override fun onSessionDeleted(sessionId: Int, isPureShorthand: Boolean) {
        // Passes the deleted id and its shorthand flag to the adapter so it can drop the row from
        // its own lists.
        searchListAdapter.deleteCheckArray(sessionId, isPureShorthand)
    }

    override fun refreshList() {
        // Rebinds every row because the change is not tied to one position.
        searchListAdapter.notifyDataSetChanged()
    }

    private fun synchronize(session: Session) {
        logDebug("synchronize sessionId = ${session.remoteId}")
        // Music records download at once. Otherwise, while the format prompt was never shown (getNotHintSaveCloud is 0), the state check may
        // first show a prompt, and the download starts after it is confirmed or when the check
        // returns false.
        if (session.recordType == RecordType.Music){
            downloadSession(session)
        } else if (UserManager.getInstance().getNotHintSaveCloud() == 0) {
            val stateInfoHelper = RecordDialogHelper()
            stateInfoHelper.checkSessionState(session) {
                if (it) {
                    stateInfoHelper.showPromptDialog(this) {
                        downloadSession(session)
                    }
                } else {
                    downloadSession(session)
                }
            }
        } else {
            downloadSession(session)
        }
    }

    private fun downloadSession(session: Session) {
        // Each download request carries the session's remoteId with priority 1.
        RecordManager.getInstance().addDownloadTask(RecordManager.RecognizeRequest(session.remoteId, 1))
    }

    private fun showMemberDialog() {
        // Both buttons send a home-page ping with their own tag before dismissing; the positive
        // one also opens the membership recharge page by path.
        CommonDialog.Builder(this)
            .setTitle(getString(R.string.to_be_member_title))
            .setContent(getString(R.string.to_be_member_desc))
            .setNegativeButton(getString(R.string.cancel), object : CommonDialog.ButtonClickListener {
                override fun onClick(dialog: CommonDialog, inputText: String) {
                    PingbackManager.getInstance(this@SearchActivity).pingPage(Page.tr_home_page, Tag.M_CCBZ_DJQX)
                    dialog.dismiss()
                }
            })
            .setPositiveButton(getString(R.string.to_be_member), object : CommonDialog.ButtonClickListener {
                override fun onClick(dialog: CommonDialog, inputText: String) {
                    ActionHandledBrowserActivity.launch(
                        this@SearchActivity,
                        getString(R.string.web_activity_title_membership), "/record_app/recharge_vip"
                    )
                    PingbackManager.getInstance(this@SearchActivity).pingPage(Page.tr_home_page, Tag.M_CCBZ_KTHY)
                    dialog.dismiss()
                }
            })
            .create().show()
    }

    private fun showCloudLimitDialog() {
        // Informational only: the single button just dismisses.
        CommonDialog.Builder(this)
            .setTitle(getString(R.string.cloud_limit_title))
            .setContent(getString(R.string.cloud_limit_desc))
            .setKnowButton(getString(R.string.know), object : CommonDialog.ButtonClickListener {
                override fun onClick(dialog: CommonDialog, inputText: String) {
                    dialog.dismiss()
                }
            })
            .create()
            .show()
    }

    /**
     * recordType carries the session id used for updates. The title prefill comes from
     * lastEditTitle when it is set, which happens only when returning from place search, so the
     * user's unsaved title wins over title.
     */
    private fun showEditPoiDialog(
        recordType: Int,
        title: String,
        position: Int,
        poi: PoiJson?,
        sessionType: SessionType? = null,
        onResult: (String, Int, String) -> Unit
    ) {
        val okListener = object : RecordInfoDialog.ConfirmListener {
            override fun onClick(dialog: RecordInfoDialog, inputText: String) {
                // Title and place are saved separately, each only if changed. onResult gets "" for
                // the part not updated, e.g. ("New", 3, "") for a title and ("", 3, address) when
                // the address callback returns.
                if (!title.contentEquals(inputText)) {
                    homeViewModel.updateTitle(recordType, inputText)
                    runOnUiThread {
                        onResult(inputText, position,"")
                    }
                }
                // lastPoiName is "" unless nextListener set it, so on a first open the address is
                // written whenever poi is null or has a non-empty name.
                if (poi?.name != lastPoiName) {
                    homeViewModel.updateAddress(recordType, poi) {
                        runOnUiThread {
                            onResult("", position,it)
                        }
                    }
                }
                dialog.dismiss()

                // Clearing the stash after saving makes the next open start from the session's own
                // values.
                lastEditTitle = ""
                lastPoiName = ""
                currentKeyword = ""
                pendingRecordType = 0
                pendingPosition = 0
            }
        }
        val cancelListener = object : RecordInfoDialog.ConfirmListener {
            override fun onClick(dialog: RecordInfoDialog, inputText: String) {
                lastEditTitle = ""
                lastPoiName = ""
                currentKeyword = ""
                pendingRecordType = 0
                pendingPosition = 0
                dialog.dismiss()
            }
        }
        val nextListener = object : RecordInfoDialog.ConfirmListener {
            override fun onClick(dialog: RecordInfoDialog, inputText: String) {
                // Stashes the typed title, the original title, the id and the position so
                // onActivityResult can rebuild the dialog after place search. currentKeyword keeps
                // the original title for the later change check.
                lastEditTitle = inputText
                currentKeyword = title
                pendingRecordType = recordType
                pendingPosition = position
                lastPoiName = poi?.name ?: ""
                // The current place is sent as JSON, or as "" when there is none.
                val poiJson = if (poi != null) Gson().toJson(poi) else ""
                // 200 is the request code that onActivityResult matches.
                startActivityForResult(PoiSearchActivity.createIntent(this@SearchActivity,poiJson), 200)
                dialog.dismiss()
            }
        }


        val isMemo = sessionType === SessionType.Memo  //便签时不显示地点，只能编辑标题
        // The title is limited to 20 characters and the dialog cannot be dismissed by back or
        // outside taps. Place picking is offered only when the session is not a memo and the
        // locale equals Locale.CHINA (zh_CN); a reopen from onActivityResult passes no
        // sessionType, so only the locale decides.
        val dialog = RecordInfoDialog.Builder(this)
            .setEditTitleWithMaxLength(if (lastEditTitle.isEmpty()) title else lastEditTitle, 20)
            .setPositiveButton(TimeUtils.getString(R.string.save), okListener)
            .setNegativeButton(TimeUtils.getString(R.string.cancel), cancelListener)
            .setPoiListener(
                nextListener,
                if (isMemo) false else LocaleUtil.currentLocale() == Locale.CHINA
            )
            .setPoiText(poi?.name ?: "")
            .setCancelable(false)
            .create()
        dialog.show()
    }

    override fun onShorthandRecord() {
        // Opens the page of whatever recording is in progress, whichever row was tapped.
        RecordingManager.openCurrentRecordingPage(this)
    }

    override fun onSyncTranslateSelected(session: Session) {
        ShorthandActivity.Launcher.createIntent(this,session).also {
            startActivity(it)
        }
    }

    override fun onTitleSelected(sessionId:Long ,title: String) {
        // Opens the file detail page through the hardware navigator with the session id and title.
        HardwareFacade.getNavigator().jumpToFileDetail(this,sessionId,title)
    }

    override fun onMemoSelected(session: Session) {
        startActivity(ShorthandDetailActivity.createIntent(this@SearchActivity,session))
    }

    override fun onShorthandStart(session: Session, sessionId: Int, speedUp: SpeedUpItem?, pos: Int) {
        // speedUp must be non-null here; the !! throws NullPointerException otherwise.
        HardwareFacade.getNavigator().openSpeedUpPage(this, session, sessionId,speedUp!!,pos)
    }

    fun onEditFinished() {}

    /**
     * These fields are filled by nextListener before place search and read by onActivityResult.
     * Saving or cancelling resets them to 0 and "".
     */
    private var pendingRecordType = 0
    private var pendingPosition = 0
    private var currentKeyword = ""
    private var lastPoiName = ""
    private var lastEditTitle = ""
    private var lastSearchText = ""

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request 200 with data counts; a place search that returns no Intent leaves the
        // dialog closed and the stash as it was.
        if (requestCode == 200 && data != null) {
            val name = data.getStringExtra("POI_SEARCH")
            // Missing coordinates default to 0.0.
            val longitude = data.getDoubleExtra("POI_LONGITUDE", 0.0)
            val latitude = data.getDoubleExtra("POI_LATITUDE", 0.0)
            val address = data.getStringExtra("POI_ADDRESS") ?: ""
            // An empty name keeps the previous place name with the new coordinates, and "NULL"
            // removes the place. A name that is still empty afterwards, such as "" with
            // lastPoiName also "", also yields null.
            var poi: PoiJson? = PoiJson(name, longitude, latitude, address)
            if (name.isEmpty()) {
                poi?.name = lastPoiName
            } else if (name == "NULL") {
                poi = null
            }
            if (poi?.name.isNullOrEmpty()) {
                poi = null
            }
            logDebug("GO_TO_POISEARCH $name - $longitude - $latitude")
            // The dialog reopens with the values saved by nextListener. Results go to
            // searchListAdapter.updateSessionInfo.
            showEditPoiDialog(pendingRecordType, currentKeyword, pendingPosition, poi, onResult = searchListAdapter::updateSessionInfo)
        }
    }
}
