/*
 * Shows a bottom-anchored, full-width dialog of delete options for one session or for a
 * multi-selection, and runs the chosen deletion through DeleteDialogViewModel. The caller sets the
 * targets with setSelection and the callbacks with setOnDeleteDialogListener before the view is
 * built, because onCreateView reads selectedSessions to choose between showDefaultOptions and
 * showOptionsForSession. Each delete row sends a pingback (except the memo row), queues its work
 * with ThreadUtil.runInBackground and dismisses the dialog right away, without waiting for that
 * work. The work handles this.session first, then every entry of selectedSessions, and reports
 * through the listener. The deleteAll field is set while the single-session rows are chosen, read
 * by the app and with-pen handlers, and cleared in onDestroyView.
 */
package com.evrovan.teemo.translatepen.business.home.view

import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v4.app.DialogFragment
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import com.evrovan.teemo.log.util.hide
import com.evrovan.teemo.log.util.logDebug
import com.evrovan.teemo.translatepen.Page
import com.evrovan.teemo.log.util.show
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.Tag
import com.evrovan.teemo.translatepen.business.home.viewmodel.DeleteDialogViewModel
import com.evrovan.teemo.translatepen.hardware.HardwareFacade
import com.evrovan.teemo.translatepen.hardware.bluetooth.State
import com.evrovan.teemo.translatepen.hardware.wifi.SocketState
import com.evrovan.teemo.translatepen.pingback.PingbackManager
import com.evrovan.teemo.translatepen.room.Session
import com.evrovan.teemo.translatepen.room.SessionType
import com.evrovan.teemo.translatepen.room.StorageStatus
import com.evrovan.teemo.translatepen.room.TransferStatus
import com.evrovan.teemo.translatepen.util.ThreadUtil

class DeleteDialogFragment : DialogFragment() {
    /**
     * Single target. It is null in multi-select use. If both it and selectedSessions are set,
     * every delete handler except the memo one processes this session first and then each list
     * entry.
     */
    private var session: Session? = null
    /**
     * A null or empty list makes onCreateView build the single-session layout. Any other list
     * builds the multi-select layout.
     */
    private var selectedSessions: ArrayList<Session>? = null
    private lateinit var viewModel: DeleteDialogViewModel
    /**
     * Every callback except cancleDelete is called from inside the block given to
     * ThreadUtil.runInBackground, not directly from the click handler.
     */
    private var listener: OnDeleteDialogListener? = null
    /**
     * Set to true only by showOptionsForSession, for a downloaded, non-cloud, shorthand-type
     * session while a pen is connected. When true, the app and with-pen rows also call
     * deleteSessionRecords for this.session instead of only deleteSession(session, false).
     */
    private var deleteAll: Boolean = false
    companion object {
        /**
         * Takes no arguments. The targets and listener live only in fields filled by the setters,
         * not in fragment arguments, so the setters must be called on every instance that is
         * shown.
         */
        fun newInstance(): DeleteDialogFragment {
            return DeleteDialogFragment()
        }
    }

    /** Simple callbacks for delete dialog */
    interface OnDeleteDialogListener {
        /**
         * Called once per handler, after the last entry of selectedSessions is processed. An empty
         * or null list never triggers it.
         */
        fun deleteSessionListNofityItem()
        /**
         * isSingle is true when remoteId comes from this.session and false when it comes from an
         * entry of selectedSessions.
         */
        fun onSessionDeleted(remoteId: Int, isSingle : Boolean)
        /**
         * Called once at the end of each delete handler's background block, even when both session
         * and selectedSessions are null.
         */
        fun deleteFinish()
        /**
         * Called only from the cancel row, on the click thread, before dismiss.
         */
        fun cancleDelete()
    }

    /** Cancelable delete listener */
    interface CancelableDeleteListener : OnDeleteDialogListener {
        /**
         * Empty defaults, so implementers of this interface may override only the session
         * callbacks.
         */
        override fun cancleDelete() {}
        override fun deleteFinish() {}
    }

    /** Delete listener for session */
    interface SessionDeleteListener : CancelableDeleteListener {
        /**
         * With this default as well, an implementer has to supply only onSessionDeleted.
         */
        override fun deleteSessionListNofityItem() {}
    }

    /**
     * Replaces both targets together. Passing null for one clears it, so the next view shows
     * options for the other alone.
     */
    fun setSelection(session: Session?, selectedSessions: ArrayList<Session>?) {
        this.session = session
        this.selectedSessions = selectedSessions
    }

    fun setOnDeleteDialogListener(listener: OnDeleteDialogListener) {
        this.listener = listener
    }

    /**
     * The ViewModel is scoped to this fragment, so each dialog instance gets its own
     * DeleteDialogViewModel.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Dialog_FullScreen)
        viewModel = ViewModelProviders.of(this).get(DeleteDialogViewModel::class.java)
    }

    /**
     * Window attributes are changed here and not in onCreate, because by onStart the dialog and
     * its window exist. The result is a full-width panel pinned to the bottom edge.
     */
    override fun onStart() {
        super.onStart()
        val window = dialog.window
        if (window != null) {
            val attributes = window.attributes
            attributes.gravity = Gravity.BOTTOM
            attributes.width = WindowManager.LayoutParams.MATCH_PARENT
            window.attributes = attributes
        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_home_delete, container)
        // The layout choice happens once per view creation. Changing the selection after the view
        // exists does not update which rows are visible.
        if (selectedSessions == null || selectedSessions!!.isEmpty()) {
            showOptionsForSession(view)
        } else {
            //多选进来
            showDefaultOptions(view)
        }

        view.findViewById<ConstraintLayout>(R.id.cl_home_delete_app).setOnClickListener {
            ThreadUtil.runInBackground {
                // Each row sends the same page and tag with a different "value" string, which is
                // how the pingback tells the options apart.
                val params = HashMap<String, String>()
                params.put("value", "1")

                PingbackManager.getInstance(context).pingPageWithParams(Page.tr_home_page, Tag.M_SCNR, params)
                // A local copy lets the compiler smart-cast the nullable var field for the calls
                // below.
                val session = this.session
                if (session != null) {
                    logDebug(this, "isDelecteAll = " + deleteAll)
                    // With deleteAll the session goes through deleteSession(session, true) plus
                    // deleteSessionRecords. Otherwise only deleteSession(session, false) runs.
                    if (deleteAll) {
                        viewModel.deleteSession(session, true)
                        viewModel.deleteSessionRecords(session)
                    } else {
                        viewModel.deleteSession(session, false)
                    }
                    listener?.onSessionDeleted(session.remoteId, true)
                }
                // Each list entry picks its own path. Example: a Shorthand entry with
                // storageStatus Member and localStatus 1 has canCloud, isDownloaded and
                // isCloudSession all true, so it gets deleteSession(session, false). A Shorthand
                // entry with localStatus 1 and storageStatus Temp also stays on the false path. An
                // entry of any type other than Shorthand or Simultaneous has canCloud false and
                // takes the full-removal path.
                selectedSessions?.let { sessions ->
                    sessions.forEachIndexed { index, session ->
                        val canCloud: Boolean = (session.type == SessionType.Shorthand || (session.type == SessionType.Simultaneous && session.storageStatus == StorageStatus.Member))
                        val isDownloaded: Boolean = (session.localStatus == 1)
                        val isCloudSession = (session.storageStatus == StorageStatus.Temp || session.storageStatus == StorageStatus.Member)
                        if (!canCloud || (isDownloaded && !isCloudSession)) {
                            viewModel.deleteSession(session, true)
                            viewModel.deleteSessionRecords(session)
                        } else {
                            viewModel.deleteSession(session, false)
                        }

                        listener?.onSessionDeleted(session.remoteId, false)
                        // Comparing with lastIndex makes the list-refresh callback fire exactly
                        // once, after the final onSessionDeleted.
                        if (index == sessions.lastIndex) {
                            listener?.deleteSessionListNofityItem()
                        }
                    }
                }
                listener?.deleteFinish()
            }
            // dismiss runs as soon as the work is queued. Listener calls may therefore arrive
            // after the dialog is gone.
            dismiss()
        }
        // Same decisions as the app row, with deleteOnDevice added for the single session and for
        // every list entry.
        view.findViewById<ConstraintLayout>(R.id.cl_home_delete_with_pen).setOnClickListener {
            ThreadUtil.runInBackground {
                val params = HashMap<String, String>()
                params.put("value", "3")

                PingbackManager.getInstance(context).pingPageWithParams(Page.tr_home_page, Tag.M_SCNR, params)
                val session = this.session
                if (session != null) {
                    logDebug(this, "isDelecteAll = " + deleteAll)

                    if (deleteAll) {
                        viewModel.deleteSession(session, true)
                        viewModel.deleteOnDevice(session)
                        viewModel.deleteSessionRecords(session)
                    } else {
                        viewModel.deleteSession(session, false)
                        viewModel.deleteOnDevice(session)
                    }
                    listener?.onSessionDeleted(session.remoteId, true)
                }
                selectedSessions?.let { sessions ->
                    sessions.forEachIndexed { index, session ->
                        val canCloud: Boolean = (session.type == SessionType.Shorthand || (session.type == SessionType.Simultaneous && session.storageStatus == StorageStatus.Member))
                        val isDownloaded = (session.localStatus == 1)
                        val isCloudSession = (session.storageStatus == StorageStatus.Temp || session.storageStatus == StorageStatus.Member)

                        // Same rule as the app row: an entry that cannot be cloud-stored, or that
                        // is downloaded but not a cloud session, is fully removed. Other entries
                        // get deleteSession(session, false).
                        if (!canCloud || (isDownloaded && !isCloudSession)) {
                            viewModel.deleteSession(session, true)
                            viewModel.deleteSessionRecords(session)
                        } else {
                            viewModel.deleteSession(session, false)
                        }
                        // This call sits outside the branch, so the device copy is removed for
                        // every entry, whichever local path it took.
                        viewModel.deleteOnDevice(session)
                        listener?.onSessionDeleted(session.remoteId, false)
                        if (index == sessions.lastIndex) {
                            listener?.deleteSessionListNofityItem()

                        }
                    }
                }
                listener?.deleteFinish()
            }
            dismiss()
        }
        // Local removal happens only after the cloud call. The single session uses deleteRecord
        // and the list uses one deleteSessions call for all entries.
        view.findViewById<ConstraintLayout>(R.id.cl_home_delete_with_cloud).setOnClickListener {
            ThreadUtil.runInBackground {
                val params = HashMap<String, String>()
                params.put("value", "2")
                PingbackManager.getInstance(context).pingPageWithParams(Page.tr_home_page, Tag.M_SCNR, params)
                val session = this.session
                if (session != null) {
                    // Local removal, record removal and onSessionDeleted run only inside
                    // the cloud delete (deleteRecord) callback. deleteFinish below is called right after
                    // the cloud delete (deleteRecord) returns, not from that callback.
                    viewModel.deleteRecord(session) {
                        viewModel.deleteSession(session, true)
                        viewModel.deleteSessionRecords(session, false, it)
                        listener?.onSessionDeleted(session.remoteId, true)
                    }
                }
                selectedSessions?.let { sessions ->
                    viewModel.deleteSessions(sessions) {
                        // The value passed to this callback is handed unchanged to
                        // deleteSessionRecords for every entry. All entries therefore share the
                        // single result of the one deleteSessions call.
                        sessions.forEachIndexed { index, session ->
                            viewModel.deleteSession(session, true)
                            viewModel.deleteSessionRecords(session, false, it)
                            listener?.onSessionDeleted(session.remoteId, false)
                            if (index == sessions.lastIndex) {
                                listener?.deleteSessionListNofityItem()
                            }
                        }
                    }
                }
                listener?.deleteFinish()
            }
            dismiss()
        }
        // Same flow as the with-cloud row, but each callback also calls deleteOnDevice and passes
        // true as the second argument to deleteSessionRecords.
        view.findViewById<ConstraintLayout>(R.id.cl_home_delete_with_cloudpen).setOnClickListener {
            ThreadUtil.runInBackground {
                val params = HashMap<String, String>()
                params.put("value", "4")

                PingbackManager.getInstance(context).pingPageWithParams(Page.tr_home_page, Tag.M_SCNR, params)
                val session = this.session
                if (session != null) {
                    viewModel.deleteRecord(session) {
                        viewModel.deleteSession(session, true)
                        viewModel.deleteOnDevice(session)
                        viewModel.deleteSessionRecords(session, true, it)
                        listener?.onSessionDeleted(session.remoteId, true)
                    }
                }
                selectedSessions?.let { sessions ->
                    viewModel.deleteSessions(sessions) {
                        // Inside the callback the order per entry is: deleteSession, then
                        // deleteOnDevice, then deleteSessionRecords, then the listener.
                        // Notification comes only after all three view-model calls for that entry.
                        sessions.forEachIndexed { index, session ->
                            viewModel.deleteSession(session, true)
                            viewModel.deleteOnDevice(session)
                            viewModel.deleteSessionRecords(session, true, it)
                            listener?.onSessionDeleted(session.remoteId, false)
                            if (index == sessions.lastIndex) {
                                listener?.deleteSessionListNofityItem()
                            }
                        }
                    }
                }
                listener?.deleteFinish()
            }
            dismiss()
        }

        // Makes the same view-model calls, with the same false flag, as the with-cloud row. Only
        // the pingback value differs. The two rows are shown in different states by
        // showOptionsForSession.
        view.findViewById<ConstraintLayout>(R.id.cl_home_delete_cloud).setOnClickListener {
            ThreadUtil.runInBackground {
                val params = HashMap<String, String>()
                params.put("value", "5")

                PingbackManager.getInstance(context).pingPageWithParams(Page.tr_home_page, Tag.M_SCNR, params)
                val session = this.session
                if (session != null) {
                    viewModel.deleteRecord(session) {
                        viewModel.deleteSession(session, true)
                        viewModel.deleteSessionRecords(session, false, it)
                        listener?.onSessionDeleted(session.remoteId, true)
                    }
                }
                selectedSessions?.let { sessions ->
                    viewModel.deleteSessions(sessions) {
                        sessions.forEachIndexed { index, session ->
                            viewModel.deleteSession(session, true)
                            viewModel.deleteSessionRecords(session, false, it)
                            listener?.onSessionDeleted(session.remoteId, false)
                            if (index == sessions.lastIndex) {
                                listener?.deleteSessionListNofityItem()
                            }
                        }
                    }
                }
                listener?.deleteFinish()
            }
            dismiss()
        }
        // Like the cloud row, but passes true as the second argument of deleteSessionRecords in
        // both the single and the list path.
        view.findViewById<ConstraintLayout>(R.id.cl_home_delete_cloudpen).setOnClickListener {
            ThreadUtil.runInBackground {
                val params = HashMap<String, String>()
                params.put("value", "6")

                PingbackManager.getInstance(context).pingPageWithParams(Page.tr_home_page, Tag.M_SCNR, params)
                val session = this.session
                if (session != null) {
                    // Unlike the with-cloudpen option, this one never calls deleteOnDevice. The pen
                    // is only reflected in the flag passed to deleteRecord.
                    viewModel.deleteRecord(session) {
                        viewModel.deleteSession(session, true)
                        viewModel.deleteSessionRecords(session, true, it)
                        listener?.onSessionDeleted(session.remoteId, true)
                    }
                }
                selectedSessions?.let { sessions ->
                    viewModel.deleteSessions(sessions) {
                        sessions.forEachIndexed { index, session ->
                            viewModel.deleteSession(session, true)
                            // As in the single path, list entries get no deleteOnDevice call. The
                            // true flag to deleteSessionRecords is the only difference from the
                            // cloud row.
                            viewModel.deleteSessionRecords(session, true, it)
                            listener?.onSessionDeleted(session.remoteId, false)
                            if (index == sessions.lastIndex) {
                                listener?.deleteSessionListNofityItem()
                            }
                        }
                    }
                }
                listener?.deleteFinish()
            }
            dismiss()
        }
        // Deletes locally only: no cloud call and no device call. Every target, single or listed,
        // gets deleteSession(session, true) and the one-argument deleteSessionRecords.
        view.findViewById<ConstraintLayout>(R.id.cl_home_delete_item).setOnClickListener {
            ThreadUtil.runInBackground {
                val params = HashMap<String, String>()
                params.put("value", "7")

                PingbackManager.getInstance(context).pingPageWithParams(Page.tr_home_page, Tag.M_SCNR, params)
                val session = this.session
                if (session != null) {
                    // Passes the field rather than the local copy. It is the same value read a
                    // moment earlier.
                    viewModel.deleteSession(this.session, true)
                    viewModel.deleteSessionRecords(session)
                    listener?.onSessionDeleted(session.remoteId, true)
                }
                selectedSessions?.let { sessions ->
                    sessions.forEachIndexed { index, session ->
                        viewModel.deleteSession(session, true)
                        viewModel.deleteSessionRecords(session)
                        listener?.onSessionDeleted(session.remoteId, false)
                        if (index == sessions.lastIndex) {
                            listener?.deleteSessionListNofityItem()
                        }
                    }
                }
                listener?.deleteFinish()
            }
            dismiss()
        }
        // Handles only this.session. selectedSessions is not read here, and this row is shown only
        // for a single session of type Memo.
        view.findViewById<ConstraintLayout>(R.id.cl_home_delete_memo).setOnClickListener {
            ThreadUtil.runInBackground {
                val session = this.session
                if (session != null) {
                    // A memo that was never transferred is deleted directly. A transferred one
                    // goes through the cloud memo delete first, and the pen copy is removed only
                    // from its callback.
                    if (session.transferStatus != TransferStatus.Transferred) {
                        // On this path the second argument is the constant true. On the
                        // transferred path it is whatever value the deleteMemo callback supplies.
                        viewModel.deleteMemoRecord(session.remoteId, true)
                        listener?.onSessionDeleted(session.remoteId, true)
                    } else {
                        viewModel.deleteMemo(session) {
                            viewModel.deleteMemoRecord(session.remoteId, it)
                            viewModel.deleteOnDevice(session)
                            listener?.onSessionDeleted(session.remoteId, true)
                        }
                    }
                }
                // deleteFinish is called from outside the cloud memo delete callback. This
                // option sends no pingback.
                listener?.deleteFinish()
            }
            dismiss()
        }
        // Runs on the click thread with no background work, no pingback and no view-model call.
        // Only cancleDelete and dismiss happen.
        view.findViewById<ConstraintLayout>(R.id.cl_home_delete_cancle).setOnClickListener {
            listener?.cancleDelete()
            dismiss()
        }
        return view
    }

    /**
     * Multi-select layout. Title, app and with-cloud are always shown, and cloudpen, cloud and
     * item are always hidden. The two pen rows depend on the connection. The memo row is not
     * touched, so it keeps its inflated visibility.
     */
    private fun showDefaultOptions(view: View) {
        //多选
        show(view.findViewById<ConstraintLayout>(R.id.cl_home_delete_title))
        show(view.findViewById<ConstraintLayout>(R.id.cl_home_delete_app))
        show(view.findViewById<ConstraintLayout>(R.id.cl_home_delete_with_cloud))
        hide(view.findViewById<ConstraintLayout>(R.id.cl_home_delete_cloudpen))
        hide(view.findViewById<ConstraintLayout>(R.id.cl_home_delete_cloud))
        hide(view.findViewById<ConstraintLayout>(R.id.cl_home_delete_item))
        // A pen counts as connected when either the Bluetooth proxy or the Wi-Fi client reports a
        // connected state. Both must be disconnected for the pen rows to hide.
        if (HardwareFacade.getBluetoothProxy().connectionState == State.STATE_CONNECTED || HardwareFacade.getWifiClient().state == SocketState.STATE_CONNECTED) {
            show(view.findViewById<ConstraintLayout>(R.id.cl_home_delete_with_pen))
            show(view.findViewById<ConstraintLayout>(R.id.cl_home_delete_with_cloudpen))
        } else {
            hide(view.findViewById<ConstraintLayout>(R.id.cl_home_delete_with_pen))
            hide(view.findViewById<ConstraintLayout>(R.id.cl_home_delete_with_cloudpen))
        }
    }

    private fun showOptionsForSession(view: View) {
        // The explicit null check makes isDownloaded false for a null session. isShorthand and
        // isCloud also come out false then, because the safe calls yield null.
        val isDownloaded: Boolean = (session != null && session?.localStatus == 1)
        val isShorthand: Boolean = (session?.type == SessionType.Shorthand ||
                (session?.type == SessionType.Simultaneous && session?.storageStatus == StorageStatus.Member))//是否是速记或速记类无框速记
        val isCloud = session?.storageStatus == StorageStatus.Temp || session?.storageStatus == StorageStatus.Member //是否是缓存云笔记或永久云笔记
        logDebug(this, "isDownloaded = " + isDownloaded + " ," + "isShorthand = " + isShorthand + " , " + "isCloud = " + isCloud)
        // Memo is tested first, so a Memo session never reaches the shorthand and cloud checks. A
        // null session is not Memo and has isShorthand false, so it ends in the item-only layout.
        if (session?.type == SessionType.Memo) {
            show(view.findViewById<ConstraintLayout>(R.id.cl_home_delete_memo))
            hide(view.findViewById<ConstraintLayout>(R.id.cl_home_delete_title))
            hide(view.findViewById<ConstraintLayout>(R.id.cl_home_delete_app))
            hide(view.findViewById<ConstraintLayout>(R.id.cl_home_delete_with_pen))
            hide(view.findViewById<ConstraintLayout>(R.id.cl_home_delete_with_cloud))
            hide(view.findViewById<ConstraintLayout>(R.id.cl_home_delete_with_cloudpen))
            hide(view.findViewById<ConstraintLayout>(R.id.cl_home_delete_cloud))
            hide(view.findViewById<ConstraintLayout>(R.id.cl_home_delete_cloudpen))
        } else {
            // Any non-Memo session that fails the shorthand test gets the item row alone,
            // regardless of download, cloud or pen state.
            if (!isShorthand) {//除速记或速记类无框速记以外的
                show(view.findViewById<ConstraintLayout>(R.id.cl_home_delete_item))
                hide(view.findViewById<ConstraintLayout>(R.id.cl_home_delete_title))
                hide(view.findViewById<ConstraintLayout>(R.id.cl_home_delete_app))
                hide(view.findViewById<ConstraintLayout>(R.id.cl_home_delete_with_pen))
                hide(view.findViewById<ConstraintLayout>(R.id.cl_home_delete_with_cloud))
                hide(view.findViewById<ConstraintLayout>(R.id.cl_home_delete_with_cloudpen))
                hide(view.findViewById<ConstraintLayout>(R.id.cl_home_delete_cloud))
                hide(view.findViewById<ConstraintLayout>(R.id.cl_home_delete_cloudpen))
            } else {
                // Without a pen, the rows depend on download and cloud state. A shorthand-type
                // session that is neither downloaded nor cloud matches none of the three cases, so
                // no show or hide runs and every row keeps its inflated visibility.
                if (HardwareFacade.getBluetoothProxy().connectionState != State.STATE_CONNECTED && HardwareFacade.getWifiClient().state != SocketState.STATE_CONNECTED) {//没有连接智能笔
                    if (isDownloaded && isCloud) {//已经下载的缓存云笔记
                        show(view.findViewById<ConstraintLayout>(R.id.cl_home_delete_app))
                        show(view.findViewById<ConstraintLayout>(R.id.cl_home_delete_with_cloud))
                        show(view.findViewById<ConstraintLayout>(R.id.cl_home_delete_title))
                        hide(view.findViewById<ConstraintLayout>(R.id.cl_home_delete_with_pen))
                        hide(view.findViewById<ConstraintLayout>(R.id.cl_home_delete_with_cloudpen))
                        hide(view.findViewById<ConstraintLayout>(R.id.cl_home_delete_cloudpen))
                        hide(view.findViewById<ConstraintLayout>(R.id.cl_home_delete_cloud))
                        hide(view.findViewById<ConstraintLayout>(R.id.cl_home_delete_item))
                    } else if (!isDownloaded && isCloud) {//没有下载的缓存云笔记
                        // Example: a Shorthand session with storageStatus Temp and localStatus 0
                        // and no pen gives isDownloaded false and isCloud true, so only the cloud
                        // row and the title are shown.
                        show(view.findViewById<ConstraintLayout>(R.id.cl_home_delete_cloud))
                        show(view.findViewById<ConstraintLayout>(R.id.cl_home_delete_title))
                        hide(view.findViewById<ConstraintLayout>(R.id.cl_home_delete_with_cloud))
                        hide(view.findViewById<ConstraintLayout>(R.id.cl_home_delete_with_pen))
                        hide(view.findViewById<ConstraintLayout>(R.id.cl_home_delete_with_cloudpen))
                        hide(view.findViewById<ConstraintLayout>(R.id.cl_home_delete_cloudpen))
                        hide(view.findViewById<ConstraintLayout>(R.id.cl_home_delete_item))
                        hide(view.findViewById<ConstraintLayout>(R.id.cl_home_delete_app))
                    } else if (isDownloaded && !isCloud) {//已经下载的速记和不在云端的无框速记
                        // Without a pen this case shows the item row, so deleteAll stays false.
                        // deleteAll is set only in the matching branch of the connected case.
                        show(view.findViewById<ConstraintLayout>(R.id.cl_home_delete_item))
                        hide(view.findViewById<ConstraintLayout>(R.id.cl_home_delete_title))
                        hide(view.findViewById<ConstraintLayout>(R.id.cl_home_delete_app))
                        hide(view.findViewById<ConstraintLayout>(R.id.cl_home_delete_with_pen))
                        hide(view.findViewById<ConstraintLayout>(R.id.cl_home_delete_with_cloud))
                        hide(view.findViewById<ConstraintLayout>(R.id.cl_home_delete_with_cloudpen))
                        hide(view.findViewById<ConstraintLayout>(R.id.cl_home_delete_cloud))
                        hide(view.findViewById<ConstraintLayout>(R.id.cl_home_delete_cloudpen))
                    }
                } else {//连接智能笔的情况下
                    // The title is shown before the sub-cases, so it stays visible in every
                    // connected state, including one that matches no sub-case.
                    show(view.findViewById<ConstraintLayout>(R.id.cl_home_delete_title))
                    if (isDownloaded && isCloud) {//已经下载的缓存云笔记
                        show(view.findViewById<ConstraintLayout>(R.id.cl_home_delete_app))
                        show(view.findViewById<ConstraintLayout>(R.id.cl_home_delete_with_pen))
                        show(view.findViewById<ConstraintLayout>(R.id.cl_home_delete_with_cloud))
                        show(view.findViewById<ConstraintLayout>(R.id.cl_home_delete_with_cloudpen))
                        hide(view.findViewById<ConstraintLayout>(R.id.cl_home_delete_cloudpen))
                        hide(view.findViewById<ConstraintLayout>(R.id.cl_home_delete_cloud))
                        hide(view.findViewById<ConstraintLayout>(R.id.cl_home_delete_item))
                    } else if (!isDownloaded && isCloud) {//没有下载的缓存云笔记
                        // The title is already shown above. These two sessions exist only in the
                        // cloud, so the rows offered are the cloud-only and cloud-plus-pen
                        // options.
                        show(view.findViewById<ConstraintLayout>(R.id.cl_home_delete_cloud))
                        show(view.findViewById<ConstraintLayout>(R.id.cl_home_delete_cloudpen))

                        hide(view.findViewById<ConstraintLayout>(R.id.cl_home_delete_app))
                        hide(view.findViewById<ConstraintLayout>(R.id.cl_home_delete_with_pen))
                        hide(view.findViewById<ConstraintLayout>(R.id.cl_home_delete_with_cloud))
                        hide(view.findViewById<ConstraintLayout>(R.id.cl_home_delete_with_cloudpen))
                        hide(view.findViewById<ConstraintLayout>(R.id.cl_home_delete_item))

                    } else if (isDownloaded && !isCloud) {//不在云端的无框速记或者是已经下载的速记
                        // Only app and with-pen are offered here, and both read deleteAll. Setting
                        // it below makes both remove the session's records as well.
                        show(view.findViewById<ConstraintLayout>(R.id.cl_home_delete_app))
                        show(view.findViewById<ConstraintLayout>(R.id.cl_home_delete_with_pen))
                        hide(view.findViewById<ConstraintLayout>(R.id.cl_home_delete_with_cloud))
                        hide(view.findViewById<ConstraintLayout>(R.id.cl_home_delete_with_cloudpen))
                        hide(view.findViewById<ConstraintLayout>(R.id.cl_home_delete_cloudpen))
                        hide(view.findViewById<ConstraintLayout>(R.id.cl_home_delete_cloud))
                        hide(view.findViewById<ConstraintLayout>(R.id.cl_home_delete_item))
                        // Stays true until onDestroyView. No other branch sets it back to false.
                        deleteAll = true
                    }
                }
            }
        }
    }

    /**
     * Clearing the flag here means a reused fragment instance starts with deleteAll false, until
     * showOptionsForSession sets it again on the next onCreateView.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        deleteAll = false
    }

}
