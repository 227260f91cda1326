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
import com.evrovan.teemo.translatepen.hardware.bluetooth.State
import com.evrovan.teemo.translatepen.business.home.view.DeleteDialogFragment
import com.evrovan.teemo.translatepen.business.home.view.adapter.RecordItemActions
import com.evrovan.teemo.translatepen.business.home.view.adapter.RecordListAdapter
import com.evrovan.teemo.translatepen.business.home.viewmodel.HomeViewModel
import com.evrovan.teemo.translatepen.business.share.PreviewActivity
import com.evrovan.teemo.translatepen.business.shorthand.view.ShorthandDetailActivity
import com.evrovan.teemo.translatepen.common.view.SuperEasyRefreshLayout
import com.evrovan.teemo.translatepen.manager.CloudSyncManager
import com.evrovan.teemo.translatepen.manager.SpeedUpItem
import com.evrovan.teemo.translatepen.room.Session

/**
 * The home tab: the current user's recordings from the database, with pull-to-refresh from the
 * cloud, batch (select) mode, title editing, sharing, speed-up and deletion.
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
        setupRefreshLayout()
        observeAllCount()
        viewModel.syncSession.observe(this, RecordCountObserver(this))
        viewModel.toastView.observe(this, MessageToastObserver(this))
        CloudSyncManager.getInstance().errorMessage.observe(this, TitleToastObserver(this))
    }

    /** (Re)binds the list to the user's sessions in the database. */
    fun observeAllCount() {
        viewModel.getSessionData { live ->
            handler.post {
                sessions?.removeObservers(this)
                sessions = live
                live.observe(this, Observer { list -> adapter.setData(ArrayList(list ?: emptyList())) })
            }
        }
    }

    fun setupRefreshLayout() {
        val refresh = view?.findViewById<SuperEasyRefreshLayout>(R.id.srl_home) ?: return
        refresh.setOnRefreshListener(object : SuperEasyRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                viewModel.refreshSessions()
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
        handler.removeCallbacksAndMessages(null)
        super.onDestroyView()
    }
}
