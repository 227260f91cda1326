package com.evrovan.teemo.translatepen.business.home.view.fragment

import android.app.Activity
import android.arch.lifecycle.LiveData
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v4.app.DialogFragment
import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.evrovan.teemo.log.util.WrapLinearLayoutManager
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.business.guide.ViewPagerDialog
import com.evrovan.teemo.translatepen.manager.UserManager
import com.evrovan.teemo.translatepen.pingback.NetworkMonitor
import com.evrovan.teemo.translatepen.room.HomeClassifyType
import com.evrovan.teemo.translatepen.room.HomeSortType
import com.evrovan.teemo.translatepen.room.SessionType
import com.evrovan.teemo.translatepen.room.TransferStatus
import com.evrovan.teemo.translatepen.hardware.bluetooth.State
import com.evrovan.teemo.translatepen.business.home.view.DeleteDialogFragment
import com.evrovan.teemo.translatepen.business.home.view.adapter.RecordItemActions
import com.evrovan.teemo.translatepen.business.home.view.adapter.RecordListAdapter
import com.evrovan.teemo.translatepen.business.home.viewmodel.HomeViewModel
import com.evrovan.teemo.translatepen.business.share.PreviewActivity
import com.evrovan.teemo.translatepen.business.shorthand.view.ShorthandDetailActivity
import com.evrovan.teemo.translatepen.common.view.HomeStickView
import com.evrovan.teemo.translatepen.common.view.SuperEasyRefreshLayout
import com.evrovan.teemo.translatepen.manager.CloudSyncManager
import com.evrovan.teemo.translatepen.manager.SpeedUpItem
import com.evrovan.teemo.translatepen.room.Session
import kotlin.concurrent.thread

/**
 * The home tab: the current user's recordings from the database, sorted and classified from the
 * title, with pull-to-refresh from the cloud and the backend's records, batch (select) mode, title
 * editing, sharing, speed-up and deletion. At start it applies the user's configs (the connected
 * pen's guide once, the memo card) and checks for an app update.
 */
class HomeFragment : Fragment(), RecordItemActions {

    interface EditModeListener {
        fun onEditModeChanged(editMode: Boolean)
    }

    companion object {
        private var selectMode = false

        fun setSelectModeState(state: Boolean) {
            selectMode = state
        }

        /** List clicks are ignored while the list is in select (batch) mode. */
        fun isClickDisabled(): Boolean = selectMode
    }

    lateinit var viewModel: HomeViewModel
    lateinit var adapter: RecordListAdapter
    val handler = Handler(Looper.getMainLooper())
    var updateDialog: MaterialDialog? = null
    var guideDialog: DialogFragment? = null
    var forbiddenCityDialog: DialogFragment? = null
    private var editModeListener: EditModeListener? = null
    private var sessions: LiveData<List<Session>>? = null
    private val selected = ArrayList<Session>()
    private var allSessions: List<Session> = emptyList()
    private var classifyType = HomeClassifyType.HOMECLASSIFY_ALL
    private var lastNetwork: NetworkMonitor.NetworkState? = null
    /** The user's configs are in (the guide flags among them): a pen's link decides the guide only from then on. */
    private var configsIn = false
    /** Held here: NetworkMonitor keeps its listeners weakly. Refreshes when the network comes back. */
    private val networkListener = NetworkMonitor.NetworkListener { state ->
        if (lastNetwork == NetworkMonitor.NetworkState.UNAVAILABLE && state != NetworkMonitor.NetworkState.UNAVAILABLE) {
            handler.post { NetworkRefreshAction(this)() }
        }
        lastNetwork = state
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            inflater.inflate(R.layout.fragment_home, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel = ViewModelProviders.of(activity!!).get(HomeViewModel::class.java)
        adapter = RecordListAdapter(activity!!, this, ArrayList(), view)
        adapter.setViewModel(viewModel)
        view.findViewById<RecyclerView>(R.id.rv_home_sessions).apply {
            layoutManager = WrapLinearLayoutManager(context)
            adapter = this@HomeFragment.adapter
        }
        view.findViewById<HomeStickView>(R.id.v_home_stick).setActivity()
        setupRefreshLayout()
        setupTitle()
        observeAllCount()
        viewModel.syncSession.observe(this, RecordCountObserver(this))
        viewModel.toastView.observe(this, MessageToastObserver(this))
        CloudSyncManager.getInstance().errorMessage.observe(this, TitleToastObserver(this))
        viewModel.bleState.observe(this, Observer { if (it == com.evrovan.teemo.bluetooth.State.STATE_CONNECTED && configsIn) showGuide() })
        lastNetwork = NetworkMonitor.getInstance(context).currentNetwork2
        NetworkMonitor.getInstance(context).addListener(networkListener)
        viewModel.loadUserConfigs { handler.post { configsIn = true; showGuide(); showSessions() } }
        viewModel.checkAppUpdate { handler.post(ForceUpdateTask(this, it)) }
    }

    /** The title opens the sort and classify popup; while it shows, a tap on the title closes it. */
    private fun setupTitle() {
        val title = view?.findViewById<TextView>(R.id.tv_home_title) ?: return
        title.setOnClickListener {
            val popup = HomeTitlePopup(activity!!, classifyType)
            popup.setSelectClassifyListener(object : HomeTitlePopup.SelectClassifyListener {
                override fun onSelect(type: HomeClassifyType?, sortType: HomeSortType?) {
                    if (sortType != null) {
                        UserManager.getInstance().setSortType(EnumSwitchMaps.`$SwitchMap$com$sogou$teemo$translatepen$room$HomeSortType`[sortType.ordinal])
                    }
                    if (type != null) {
                        classifyType = type
                    }
                    showSessions()
                }

                override fun onDismiss2() {
                    setupTitle()
                }
            })
            title.setOnClickListener(PopupDismissListener(popup))
            popup.showAsDropDown(title, 0, 0)
        }
    }

    /** The user's sessions of the chosen class, in the stored order (1: by creation, else by last edit); the memo card as the user's configs say. */
    private fun showSessions() {
        val shown = allSessions.filter {
            when (EnumSwitchMaps.`$SwitchMap$com$sogou$teemo$translatepen$room$HomeClassifyType$$$$`[classifyType.ordinal]) {
                1 -> it.transferStatus == TransferStatus.Transferred
                2 -> it.transferStatus != TransferStatus.Transferred
                else -> true
            }
        }
        val sortType = UserManager.getInstance().getSortType()
        setTitle(getString(when (EnumSwitchMaps.`$SwitchMap$com$sogou$teemo$translatepen$room$HomeClassifyType$`[classifyType.ordinal]) {
            2 -> R.string.home_transed_record
            3 -> R.string.home_notransed_record
            else -> R.string.all_record
        }))
        adapter.setTopCardData(UserManager.getInstance().getHomeMemo() == 1, ArrayList(allSessions.filter { it.type == SessionType.Memo }))
        adapter.setData(ArrayList(shown.sortedWith(if (sortType == 1) SessionRemoteIdSorter() else SessionUpdatedAtSorter())), sortType == 2)
        adapter.notifyDataSetChanged()
    }

    /** The guide of the connected pen, once per user: the flag is kept here and on the backend (the user's configs). */
    fun showGuide() {
        val user = UserManager.getInstance()
        val model = user.getPenModel()
        val key = when (model) {
            "c1" -> if (user.isC1Guide()) return else "user_c1_guide"
            "tr2" -> if (user.isTr2Guide()) return else "user_tr1_guide"
            "c1_max" -> if (user.isC1MaxGuide()) return else "user_c1max_guide"
            else -> return
        }
        if (guideDialog?.isAdded == true || !isAdded) return
        when (model) {
            "c1" -> user.setC1Guide(true)
            "tr2" -> user.setTr2Guide(true)
            else -> user.setC1MaxGuide(true)
        }
        viewModel.sendUserConfig(key, "1")
        guideDialog = ViewPagerDialog.newInstance().also {
            ViewPagerDialog.setModelArguments(it, model)
            it.setOnCloseListener(View.OnClickListener { updateDialog?.show() })   // an update offered meanwhile was held back
            it.show(childFragmentManager, ViewPagerDialog.getClassName())
        }
    }

    /** (Re)binds the list to the user's sessions in the database. */
    fun observeAllCount() {
        viewModel.getSessionData { live ->
            handler.post {
                sessions?.removeObservers(this)
                sessions = live
                live.observe(this, Observer { list ->
                    allSessions = list ?: emptyList()
                    showSessions()
                })
            }
        }
    }

    fun setupRefreshLayout() {
        val refresh = view?.findViewById<SuperEasyRefreshLayout>(R.id.srl_home) ?: return
        refresh.setOnRefreshListener(object : SuperEasyRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                viewModel.refreshSessions()
                thread { ResetManagersAction() }
                refresh.setRefreshing(false)
            }
        })
    }

    fun setTitle(title: String) {
        view?.findViewById<TextView>(R.id.tv_home_title)?.text = title
    }

    fun handleBluetoothState(state: State) {
        viewModel.bleState.postValue(com.evrovan.teemo.bluetooth.State.valueOf(state.name))
    }

    fun deleteSession(session: Session) {
        viewModel.deleteSession(session)
    }

    fun setEditModeListener(listener: EditModeListener?) {
        editModeListener = listener
    }

    /** Leaves select mode; true when the list was in it (the back press is consumed). */
    fun cancelBatchMode(): Boolean {
        if (!adapter.isSelectMode()) return false
        selected.clear()
        adapter.setModifyStatus(false)
        editModeListener?.onEditModeChanged(false)
        return true
    }

    override fun transcribeSession(session: Session) {
        CloudSyncManager.getInstance().updateCloudSession(session.remoteId, true)
    }

    override fun refreshList() {
        observeAllCount()
    }

    override fun showTitleEditor(activity: Activity, sessionPosition: SessionPosition, onEdited: (String, Int, String) -> Unit) {
        val input = EditText(activity).apply { setText(sessionPosition.session.title) }
        MaterialDialog.Builder(activity)
                .customView(input, false)
                .positiveText(android.R.string.ok)
                .negativeText(android.R.string.cancel)
                .onPositive { _, _ ->
                    val title = input.text.toString().trim()
                    if (title.isNotEmpty()) {
                        viewModel.saveTitle(sessionPosition.session, title)
                        onEdited(title, sessionPosition.position, sessionPosition.session.address)
                    }
                }
                .show()
    }

    override fun shareSession(session: Session) {
        startActivity(PreviewActivity.buildIntent(activity!!, session.remoteId, session.type.name))
    }

    override fun startSpeedUp(activity: Activity, session: Session, position: Int, speedUpItem: SpeedUpItem) {
        activity.startActivity(ShorthandDetailActivity.newIntent(activity, session, position, speedUpItem))
    }

    override fun setSelected(session: Session, selected: Boolean) {
        this.selected.removeAll { it.remoteId == session.remoteId }
        if (selected) this.selected.add(session)
        editModeListener?.onEditModeChanged(adapter.isSelectMode())
    }

    override fun deleteItem(context: Context, session: Session?, sessions: ArrayList<Session>?, onPositionChecked: (Int, Boolean) -> Unit,
                            onConfirm: () -> Unit, onCancel: () -> Unit) {
        val dialog = DeleteDialogFragment.newInstance()
        dialog.setSelection(session, sessions)
        dialog.setOnDeleteDialogListener(object : DeleteDialogFragment.OnDeleteDialogListener {
            override fun deleteSessionListNofityItem() = refreshList()
            override fun onSessionDeleted(remoteId: Int, isSingle: Boolean) = onPositionChecked(remoteId, isSingle)
            override fun deleteFinish() = onConfirm()
            override fun cancleDelete() = onCancel()
        })
        dialog.show(childFragmentManager, "com.evrovan.teemo.translatepen.business.home.view.DeleteDialogFragment")
    }

    override fun onDestroyView() {
        NetworkMonitor.getInstance(context).removeListener(networkListener)
        handler.removeCallbacksAndMessages(null)
        super.onDestroyView()
    }
}
