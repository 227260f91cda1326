/*
 * Drives the home screen's RecyclerView of recorded sessions, with an optional summary card at
 * adapter position 0 whenever hasMemoCard is set, so each data index maps to adapter position
 * index + 1 while the card shows. Callers push state in through setData, setTopCardData and the id
 * setters for downloading, uploading and acceleration. Each setter stores the new state in a field
 * and then asks RecyclerView to rebind the affected rows, and onBindViewHolder reads those fields
 * back when drawing. Most row actions are forwarded to the RecordItemActions listener, and check
 * state in select mode lives in checkedArray keyed by remoteId. setViewModel must run before
 * setTopCardData receives a non-empty list.
 */
package com.evrovan.teemo.translatepen.business.home.view.adapter

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.support.constraint.ConstraintLayout
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.util.SparseArray
import android.util.SparseBooleanArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.daimajia.swipe.SwipeLayout
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.evrovan.teemo.log.util.hide
import com.evrovan.teemo.log.util.logDebug
import com.evrovan.teemo.log.util.logDebugIf
import com.evrovan.teemo.log.util.logVerbose
import com.evrovan.teemo.log.util.makeInvisible
import com.evrovan.teemo.log.util.show
import com.evrovan.teemo.translatepen.Page
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.Tag
import com.evrovan.teemo.translatepen.bean.Label
import com.evrovan.teemo.translatepen.bean.PoiJson
import com.evrovan.teemo.translatepen.business.home.view.fragment.HomeFragment
import com.evrovan.teemo.translatepen.business.home.view.fragment.SessionPosition
import com.evrovan.teemo.translatepen.business.home.viewmodel.HomeViewModel
import com.evrovan.teemo.translatepen.business.pay.PayApi
import com.evrovan.teemo.translatepen.business.pay.SimpleRecord
import com.evrovan.teemo.translatepen.common.view.CommonDialog
import com.evrovan.teemo.translatepen.hardware.HardwareFacade
import com.evrovan.teemo.translatepen.manager.RecordManager
import com.evrovan.teemo.translatepen.manager.SaveTimeInfo
import com.evrovan.teemo.translatepen.manager.RecordingManager
import com.evrovan.teemo.translatepen.manager.SpeedUpItem
import com.evrovan.teemo.translatepen.manager.UserManager
import com.evrovan.teemo.translatepen.pingback.PingbackManager
import com.evrovan.teemo.translatepen.room.CloudSyncStatus
import com.evrovan.teemo.translatepen.room.RecordType
import com.evrovan.teemo.translatepen.room.Session
import com.evrovan.teemo.translatepen.room.SessionType
import com.evrovan.teemo.translatepen.room.StorageStatus
import com.evrovan.teemo.translatepen.room.SyncStatus
import com.evrovan.teemo.translatepen.room.TransferStatus
import com.evrovan.teemo.translatepen.room.cloneSession
import com.evrovan.teemo.translatepen.util.NetworkUtils
import com.evrovan.teemo.translatepen.util.TimeUtils
import com.evrovan.teemo.translatepen.util.ToastUtil
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Subclasses can override getRecyclerView and the format hooks near the end to change how titles,
 * summaries, addresses and tags are rendered.
 */
open class RecordListAdapter(val mContext: Activity, val mListener: RecordItemActions, protected val mDataset: ArrayList<Session> = ArrayList(), val mainView: View) : RecyclerSwipeAdapter<RecyclerView.ViewHolder>() {
    /**
     * True while the summary card occupies adapter position 0. getItemCount, getItemViewType,
     * refreshItem and onBindViewHolder all shift by one while it is set.
     */
    private var hasMemoCard = false
    /**
     * Select mode disables swiping, shows the per-row check image and makes a row tap toggle its
     * check instead of opening the speed-up flow.
     */
    private var selectMode = false
    /**
     * Assigned only through setViewModel. setTopCardData reads it for non-empty input, so calling
     * that first throws UninitializedPropertyAccessException.
     */
    private lateinit var adapterViewModel: HomeViewModel
    /**
     * Count shown on the card through setMemoCountText.
     */
    private var memoCount: Int = 0
    private var userId = UserManager.getInstance().forbiddenCityVersion
    /**
     * Chooses the date shown per row: updatedAt when true, otherwise remoteId read as seconds and
     * multiplied by 1000.
     */
    private var useUpdatedTime = true
    /**
     * Ids whose accelerate button was tapped and whose result has not yet arrived.
     * bindTransferState and bindSummary remove an id once its acceleration shows up, which hides
     * the accelerating image.
     */
    private var acceleratingIds: ArrayList<Int> = ArrayList()
    private var speedUpIds: ArrayList<Int> = ArrayList() // 列表+数据
    private var transAccelerateIds: ArrayList<Int> = ArrayList() // 转写加速
    /**
     * One animation object is shared by every row whose speed layout fades in.
     */
    private val fadeInAnimation = AlphaAnimation(0f, 1f).apply {
        duration = 500L
    }

    /**
     * Likewise shared by every row whose accelerating image fades out.
     */
    private val fadeOutAnimation = AlphaAnimation(1f, 0f).apply {
        duration = 500L
    }
    private val newBadgeDrawable = ContextCompat.getDrawable(mContext, R.drawable.img_home_recordlist_new)
    /**
     * Formatted elapsed time of the session being recorded, written by refreshDuration. Only a row
     * whose remoteId RecordingManager reports as recording shows it.
     */
    private var durationText  = ""
    private var progressArray = SparseArray<Int>()
    /**
     * Check state is keyed by remoteId rather than position, so it follows a session when the list
     * is reordered. An absent key reads as false.
     */
    private var checkedArray = SparseBooleanArray()
    /**
     * setTopCardData compares the new top data with this to skip redundant updates. It is cleared
     * when the card is hidden or the input is empty.
     */
    private var topCardCache = ArrayList<Session>()
    /**
     * Holds up to two sessions backing the card. switchMemoCard shows the card only when this list
     * is non-empty.
     */
    private var topCardData = ArrayList<Session>()

    /**
     * remoteId of the row showing the download animation; -1 means none.
     */
    private var downloadingSessionId = -1
    private var uploadingSessionId = -1

    /**
     * Looks the list up in mainView on each call. deleteCheckArray uses it to find a bound holder.
     */
    open fun getRecyclerView(): RecyclerView = mainView.findViewById(R.id.rv_home_sessions)

    /**
     * Moves the download animation. Passing -1 looks up the row of the previous id so its
     * animation is cleared. Passing a new id refreshes only that new row. If no session in
     * mDataset has the target remoteId, nothing changes, not even the stored id. For example, with
     * downloadingSessionId 42, a call with -1 refreshes the item whose remoteId is 42 and then
     * stores -1.
     */
    fun setDownloadingSessionId(downloadSessionId: Int) {
        logDebugIf("cl", "setDownloadingData downloadSessionId:${downloadSessionId}, lastDownloadingSessionId:$downloadingSessionId")
        if (downloadSessionId == downloadingSessionId) {
            return
        }
        val item = if (downloadSessionId == -1) mDataset.find { it.remoteId == downloadingSessionId } else mDataset.find { it.remoteId == downloadSessionId }
        if (item != null) {
            logDebugIf("cl", "setDownloadingData title:${item.title}, summary:${item.summary}")
        } else {
            return
        }
        val position = mDataset.indexOf(item)
        logDebugIf("cl", "setDownloadingData position:$position")
        if (position < 0) {
            return
        }

        // notifyItemChanged only schedules the rebind for a later layout pass, so the field
        // written next is already set when bindTransferState runs.
        refreshItem(position)
        downloadingSessionId = downloadSessionId
    }

    /**
     * Follows the same flow as setDownloadingSessionId, for the upload animation and the upload
     * checks in bindTransferState.
     */
    fun setUploadingSessionId(uploadSessionId: Int) {
        logDebugIf("cl", "setUploadingData uploadingSessionId:$uploadSessionId, lastUploadingSessionId:$uploadingSessionId")
        if (uploadingSessionId == uploadSessionId) {
            return
        }
        val item = if (uploadSessionId == -1) mDataset.find { it.remoteId == uploadingSessionId } else mDataset.find { it.remoteId == uploadSessionId }
        if (item != null) {
            logDebugIf("cl", "setUploadingData title:${item.title}, summary:${item.summary}")
        } else {
            return
        }
        val position = mDataset.indexOf(item)
        logDebugIf("cl", "setUploadingData position:$position")
        if (position < 0) {
            return
        }

        refreshItem(position)
        uploadingSessionId = uploadSessionId
    }

    /**
     * Replaces the set of rows offering the accelerate button. Ids that are new in the list get
     * their rows refreshed; ids already present are skipped. Removed ids are refreshed only when
     * the new list is empty. For example, last [3, 5] and new [5, 7] refreshes only 7; a following
     * call with [] refreshes 5 and 7.
     */
    fun setSpeedUpIds(list: List<Int>) {
        // The copy is taken first because speedUpIds is cleared and refilled in place.
        val last = ArrayList(speedUpIds)
        speedUpIds.clear()
        speedUpIds.addAll(list)
        if (speedUpIds.isNotEmpty()) {
            speedUpIds.toMutableList().forEach {
                if (last.contains(it)) {
                    logDebug("last list has $it")
                } else {
                    val item = mDataset.find { i -> i.remoteId == it }
                    if (item != null) {
                        refreshItem(mDataset.indexOf(item))
                    }
                }
            }
        } else {
            last.forEach {
                val item = mDataset.find { i -> i.remoteId == it }
                if (item != null) {
                    refreshItem(mDataset.indexOf(item))
                }
            }
        }
    }

    /**
     * Uses the same refresh rule as setSpeedUpIds, for the ids whose speed layout shows after
     * transcription acceleration.
     */
    fun setTransAccelerateIds(list : List<Int>) {
        val last = ArrayList(transAccelerateIds)
        transAccelerateIds.clear()
        transAccelerateIds.addAll(list)
        if (transAccelerateIds.isNotEmpty()) {
            transAccelerateIds.toMutableList().forEach {
                if (last.contains(it)) {
                    logDebug("last list has $it")
                } else {
                    val item = mDataset.find { i -> i.remoteId == it }
                    if (item != null) {
                        refreshItem(mDataset.indexOf(item))
                    }
                }
            }
        } else {
            last.forEach {
                val item = mDataset.find { i -> i.remoteId == it }
                if (item != null) {
                    refreshItem(mDataset.indexOf(item))
                }
            }
        }
    }

    /**
     * Refreshes only the first session that RecordingManager reports as recording. With none,
     * durationText is left as it was. The value is passed to formatDuration as is, whereas
     * onBindViewHolder divides stored durations by 1000 before formatting.
     */
    fun refreshDuration(duration: Int) {
        val index = mDataset.indexOfFirst {
            RecordingManager.isRecordingSession(it.remoteId)
        }
        if (index < 0) {
            return
        }
        durationText = TimeUtils.instance.formatDuration(duration.toLong())
        refreshItem(index)
    }

    fun setViewModel(model: HomeViewModel) {
        adapterViewModel = model
    }

    /**
     * Each SaveTimeInfo is matched against remoteId through its count field, and entries with no
     * match are skipped. Each match rebinds its row, so bindSummary reads the task from
     * RecordManager again.
     */
    fun updateSpeedUpProgress(list: List<SaveTimeInfo>) {
        if (mDataset.size < 1) {
            return
        }
        list.forEach { recordTransferProgress: SaveTimeInfo ->
            val session = mDataset.find { it.remoteId == recordTransferProgress.count } ?: return@forEach
            // Shifts the data index past the card row, as refreshItem does.
            val index = if (hasMemoCard) {
                mDataset.indexOf(session) + 1
            } else {
                mDataset.indexOf(session)
            }
            if (index < 0) {
                return
            }
            notifyItemChanged(index)
        }
    }

    /**
     * Replaces the whole array and rebinds every row.
     */
    fun setProgressArray(it: SparseArray<Int>) {
        progressArray = it
        notifyDataSetChanged()
    }

    /**
     * Takes a remoteId despite the parameter name, and rebinds the row holding that session.
     */
    fun updateSyncState(index: Int) {
        logDebug("updateSyncState sessionId=$index")
        val findIndex = mDataset.indexOfFirst {
            it.remoteId == index
        }
        refreshItem(findIndex)
    }

    /**
     * Flips the stored check for the session at this data index. A missing entry reads as false,
     * so the first toggle checks it.
     */
    private fun toggleChecked(index: Int) {
        checkedArray.put(mDataset[index].remoteId, !checkedArray[mDataset[index].remoteId])
        refreshItem(index)
    }

    /**
     * HomeFragment learns the new state first. Leaving select mode clears all checks and asks the
     * listener to reload the list. Passing false for updateDirectly leaves the full rebind to the
     * caller.
     */
    fun setModifyStatus(enabled: Boolean, updateDirectly: Boolean = true) {
        selectMode = enabled
        HomeFragment.setSelectModeState(selectMode)
        if (!selectMode){
            checkedArray.clear()
            mListener.refreshList()
        }
        if (updateDirectly) {
            notifyDataSetChanged()
        }
    }

    fun isSelectMode(): Boolean = selectMode

    /**
     * Writes an entry for every session in mDataset. The rebind that follows reports each bound
     * row's state through mListener.setSelected.
     */
    fun setAllChecked(checked: Boolean) {
        if (checked){
           mDataset.forEach {
               checkedArray.put(it.remoteId,true)
           }

        }else{
            mDataset.forEach {
                checkedArray.put(it.remoteId,false)
            }
        }
        logVerbose("mCheckArray.size===="+checkedArray.size())
        notifyDataSetChanged()
    }

    /**
     * 1001 yields the card holder; every other type, including 1002, inflates a record row.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when(viewType) {
            1001 -> {
                val itemView = LayoutInflater.from(parent.context).inflate(R.layout.layout_home_memo_card, parent, false)
                CardViewHolder(itemView)
            }
            1002 -> {
                val itemView = LayoutInflater.from(parent.context).inflate(R.layout.layout_record_item, parent, false)
                RecordItemViewHolder(itemView)
            }
            else -> {
                val itemView = LayoutInflater.from(parent.context).inflate(R.layout.layout_record_item, parent, false)
                RecordItemViewHolder(itemView)
            }
        }
    }

    /**
     * Only position 0 can be the card, and only while hasMemoCard is set.
     */
    override fun getItemViewType(position: Int): Int {
        return when {
            position == 0 && hasMemoCard -> 1001
            else -> 1002
        }
    }

    /**
     * Compares the year and day of year of the current time with those of timestamp, in the
     * default time zone. The same day gives the fixed same-day prefix with hours and minutes.
     * Another day of the same year gives month, day and time, and any other year adds the year.
     * Both short forms require sameYear, so the same day of year in a different year falls to the
     * full form.
     */
    private fun formatTime(timestamp: Long): String {
        val now = Calendar.getInstance().apply {
            timeInMillis = System.currentTimeMillis()
        }

        val year = now.get(Calendar.YEAR)
        val day = now.get(Calendar.DAY_OF_YEAR)

        // The calendar is reused for the timestamp only after the current year and day have been
        // read.
        now.apply { timeInMillis = timestamp }

        val sameYear = year == now.get(Calendar.YEAR)
        val sameDay = day == now.get(Calendar.DAY_OF_YEAR)

        val format = when {
            sameYear && sameDay -> SimpleDateFormat("今天 HH:mm", Locale.getDefault())
            sameYear && !sameDay -> SimpleDateFormat("MM-dd HH:mm", Locale.getDefault())
            else -> SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
        }

        return format.format(Date(timestamp))
    }

    /**
     * Takes a data index. With the card shown, data index 3 becomes adapter position 4.
     */
    fun refreshItem(index: Int) {
        notifyItemChanged(if (hasMemoCard) index + 1 else index)
    }

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel: 14 dp at density 2.625 is 36.75,
     * plus 0.5 gives 37.25, so 37.
     */
    fun dpToPx(context: Context, dp: Float) = (dp * context.resources.displayMetrics.density + 0.5f).toInt()

    /**
     * A recycled record row drops its tag and leaves the swipe manager's set of shown layouts, so
     * its next binding starts with no recorded open state.
     */
    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        super.onViewRecycled(holder)

        if (holder is RecordItemViewHolder) {
            holder.swipeLayout?.let { layout ->
               layout.setTag(R.id.sl_home_item, null)
               mItemManger.removeShownLayouts(layout)
            }
        }
    }

    /**
     * The swipe library finds each row's SwipeLayout through this id.
     */
    override fun getSwipeLayoutResourceId(position: Int): Int = R.id.sl_home_item

    /**
     * Card rows only show the count. Record rows are bound step by step, and every listener is set
     * again on each bind, so it captures this bind's session and data index.
     */
    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        if (viewHolder is CardViewHolder) {
            bindCardViewHolder(viewHolder)
        } else if (viewHolder is RecordItemViewHolder) {
            // Undoes the card offset: with the card shown, adapter position 1 reads mDataset[0].
            val dataIndex = position - (if (hasMemoCard) 1 else 0)
            val data = mDataset[dataIndex]

            // The badge appears only when isNew and isFrom are both 1, while formatTitle gets the
            // isNew flag in both branches.
            if (data.isNew == 1 && data.isFrom == 1) {
                viewHolder.title.setCompoundDrawablesWithIntrinsicBounds(null, null, newBadgeDrawable, null)
                viewHolder.title.text = formatTitle(viewHolder, data.title, data.isNew == 1)
            } else {
                viewHolder.title.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                viewHolder.title.text = formatTitle(viewHolder, data.title, data.isNew == 1)
            }
            viewHolder.title.setTextColor(Color.parseColor("#000000"))

            bindSummary(data, viewHolder, dataIndex)
            // The 1000L literal makes the product a Long, so large remoteIds read as seconds do
            // not overflow Int.
            viewHolder.date.text = formatTime(if (useUpdatedTime) data.updatedAt else data.remoteId*1000L)
            viewHolder.swipeLayout.showMode = SwipeLayout.ShowMode.PullOut
            bindTags(data, viewHolder, dataIndex)
            // A tap opens the speed-up flow normally, and toggles the row's check in select mode.
            viewHolder.itemLayout.setOnClickListener {
                if (!selectMode) {
                    showSpeedUpDialog(data)
                } else {
                    toggleChecked(dataIndex)
                }
            }

            // Opens the delete dialog unless the session is a shorthand being recorded or
            // transcribed. && binds tighter than ||, so any non-shorthand session can be deleted.
            // The listener returns true, consuming the press, either way.
            viewHolder.itemLayout.setOnLongClickListener {
                // 正在录音或正在转写的速记不可删除
                if (data.type != SessionType.Shorthand
                        || !RecordingManager.isRecordingSession(data.remoteId) && data.transferStatus != TransferStatus.Transferring) {
                    PingbackManager.getInstance(mContext).pingPage(Page.tr_home_page, Tag.M_CAYP)
                    mItemManger.closeAllItems()
                    showDeleteDialog(data)
                    checkedArray.delete(data.remoteId)
                }
                true
            }

            bindTransferState(data, viewHolder)
            // Starts acceleration, then changes the button and image at once instead of waiting
            // for a rebind. Moving the id from speedUpIds to acceleratingIds keeps that look on
            // later binds.
            viewHolder.accelerateButton.setOnClickListener {
                if (NetworkUtils.isNetworkAvailable()) {
                    RecordManager.getInstance().speedUpRecord(data.remoteId,"")

                    PingbackManager.getInstance(mContext).pingPage(Page.tr_home_page, Tag.free_try_quick_trans_click)

                    viewHolder.accelerateButton.hide()
                    viewHolder.acceleratingImage.show()
                    acceleratingIds.add(data.remoteId)
                    speedUpIds.remove(data.remoteId)
                } else {
                    ToastUtil.show(mContext, TimeUtils.instance.getString(R.string.net_error))
                }
            }

            bindThumbnails(data, viewHolder)
            bindAddress(data, viewHolder, dataIndex)
            // Swipe delete closes open rows, shows the same dialog as the long press and drops the
            // session's check entry.
            viewHolder.deleteLayout.setOnClickListener {
                PingbackManager.getInstance(mContext).ping(Page.tr_home_page.name, Tag.home_left_swipe_delete.name)
                mItemManger.closeAllItems()
                showDeleteDialog(data)
                checkedArray.delete(data.remoteId)
            }

            viewHolder.transcribeButton.setOnClickListener {
                PingbackManager.getInstance(mContext).pingPage(Page.tr_home_page, Tag.M_KSRK_ZX)
                // Opens the order screen for this single session; a null duration is sent as 0.
                PayApi.openOrderConfirm(mContext, arrayListOf(SimpleRecord(data.remoteId.toLong(), "", data.title, data.duration?.toLong()?:0, false, data.language)))
            }

            viewHolder.editTitleLayout.setOnClickListener {
                PingbackManager.getInstance(mContext).ping(Page.tr_home_page.name, Tag.home_left_swipe_edittitle.name)
                mItemManger.closeAllItems()
                // updateSessionInfo is passed as the callback, so the edited title and address are
                // written into mDataset at this data index.
                mListener.showTitleEditor(mContext, SessionPosition(data, dataIndex), this@RecordListAdapter::updateSessionInfo)
            }

            // Save hands the session to the listener's share action.
            viewHolder.saveLayout.setOnClickListener {
                mListener.shareSession(data)
                mItemManger.closeAllItems()
            }

            // Checks free space before asking the listener to transcribe. Without enough space, a
            // non-cancelable dialog reports it and the swipe stays open.
            viewHolder.downloadLayout.setOnClickListener {
                if (TimeUtils.instance.hasEnoughSpace()) {
                    mListener.transcribeSession(data)
                    mItemManger.closeAllItems()
                } else {
                    CommonDialog.Builder(mContext)
                            .setCancelable(false)
                            .setTitle(TimeUtils.instance.getString(R.string.recording_not_enough_space_title))
                            .setContent(TimeUtils.instance.getString(R.string.home_download_not_enough_space))
                            .setKnowButton(TimeUtils.instance.getString(R.string.i_know), com.evrovan.teemo.translatepen.business.shorthand.view.DismissClickListener())
                            .create()
                            .show()
                }

            }

            viewHolder.cardLayout.setBackgroundResource(R.drawable.bg_home_record_list)
            // The cast requires the card to sit in a LinearLayout. The same params object is
            // changed in the branches below and reapplied near the end.
            val params: LinearLayout.LayoutParams = viewHolder.cardLayout.layoutParams as LinearLayout.LayoutParams

            // In select mode, swiping is off and open rows are closed, so a row cannot be swiped
            // open while it can be checked.
            if (selectMode) {
                viewHolder.swipeLayout.setSwipeEnabled(false)
                mItemManger.closeAllItems()
                viewHolder.selectImage.show()
                params.marginStart = dpToPx(mContext,0f)
                viewHolder.cardLayout.layoutParams = params
                // Tapping the check image flips the stored state and updates only this row's views
                // in place, without a rebind.
                viewHolder.selectImage.setOnClickListener {
                    val newValue = !checkedArray[data.remoteId]
                    checkedArray.put(data.remoteId,newValue)
                    if (newValue) {
                        viewHolder.itemLayout.isSelected = true
                        viewHolder.selectImage.setImageResource(R.drawable.btn_home_check_selected)
                        mListener.setSelected(data, true)
                    } else {
                        viewHolder.itemLayout.isSelected = false
                        viewHolder.selectImage.setImageResource(R.drawable.btn_home_check_normal)
                        mListener.setSelected(data, false)
                    }
                }
                // Each bind also reports the stored state to the listener, so a refresh or
                // setAllChecked keeps the listener's selection in step with checkedArray.
                if (checkedArray[data.remoteId]) {
                    viewHolder.itemLayout.isSelected = true
                    viewHolder.selectImage.setImageResource(R.drawable.btn_home_check_selected)
                    mListener.setSelected(data, true)
                } else {
                    viewHolder.itemLayout.isSelected = false
                    viewHolder.selectImage.setImageResource(R.drawable.btn_home_check_normal)
                    mListener.setSelected(data, false)
                }


                // A shorthand still being recorded cannot be selected: its check image is hidden
                // and its state is forced to unchecked.
                if(data.type == SessionType.Shorthand){
                    if( RecordingManager.isRecordingSession(data.remoteId)){
                        viewHolder.selectImage.hide()
                        params.marginStart = dpToPx(mContext,16f)
                        viewHolder.selectImage.setImageResource(R.drawable.btn_home_check_normal)
                        mListener.setSelected(data, false)
                        checkedArray.put(data.remoteId,false)
                    }
                }


            } else {
                // Outside select mode, each bound row's check entry is reset to false.
                viewHolder.itemLayout.isSelected = false
                viewHolder.selectImage.hide()
                params.marginStart = dpToPx(mContext,14f)
                viewHolder.selectImage.setImageResource(R.drawable.btn_home_check_normal)
                checkedArray.put(data.remoteId,false)
                viewHolder.swipeLayout.setSwipeEnabled(true)
            }

            //正在录音处理
            if (data.type == SessionType.Shorthand && RecordingManager.isRecordingSession(data.remoteId)) {
                viewHolder.duration?.text = durationText
                viewHolder.duration?.setTextColor(ContextCompat.getColor(mContext, R.color._ff7b11))
                viewHolder.recordingAnimation.show()
                viewHolder.recordingAnimation.setSpeed(0.5f)
                viewHolder.swipeLayout.setSwipeEnabled(false)
                viewHolder.duration.show()
                val layoutParams = viewHolder.address.layoutParams as ViewGroup.MarginLayoutParams
                // Leaves room to the right of the address for the recording animation plus 16 dp.
                layoutParams.marginEnd = dpToPx(mContext, 16f) + viewHolder.recordingAnimation.width
            } else {
                viewHolder.recordingAnimation.hide()
                val layoutParams = viewHolder.address.layoutParams as ViewGroup.MarginLayoutParams
                layoutParams.marginEnd = 0
                // The stored duration is in milliseconds. Values from 1 to 999 show the one-second
                // string, and 65000 becomes formatDuration(65). Zero or a null duration hides the
                // field.
                val duration = data.duration ?: 0
                if (duration > 0) {
                    if (1 <= duration && 999 >= duration) {
                        viewHolder.duration.text = mContext.getString(R.string.a_second)
                    } else {
                        viewHolder.duration.text = TimeUtils.instance.formatDuration((duration / 1000).toLong())
                    }
                    viewHolder.duration.show()
                } else {
                    viewHolder.duration.hide()
                }
                viewHolder.duration.setTextColor(ContextCompat.getColor(mContext, R.color._908F9D))
            }
            // Reapplies params so that changes made after the earlier assignment, such as the 16
            // dp margin for a recording shorthand, take effect.
            viewHolder.cardLayout.layoutParams = params
            // Hands the row to the swipe manager under its data index, not its adapter position.
            mItemManger.bindView(viewHolder.itemView, dataIndex)
        }
    }

    /**
     * Updates the card's data and visibility, then notifies row 0 by comparing the old and new
     * hasMemoCard. An empty input clears both lists, and since topCardData was just cleared,
     * hasMemoCard ends false on that path. A non-empty input keeps at most the first two sessions.
     * When docsHasChanged reports no change against topCardCache, the method returns before any
     * notification.
     */
    fun setTopCardData(showNoCardCover: Boolean, topCardDataRes: ArrayList<Session>) {
        val hadMemoCard = hasMemoCard
        if (topCardDataRes.isEmpty()) {
            topCardCache.clear()
            topCardData.clear()
            hasMemoCard = if (selectMode){
                false
            }else{
                if (topCardData.isEmpty()) {
                    false
                } else {
                    showNoCardCover
                }
            }
        } else {
            // The count uses the full input size, before trimming to two.
            setMemoCount(topCardDataRes.size)
            // For example, five sessions give a copy of the first two; two or fewer are used as
            // given.
            val copyRes = if (topCardDataRes.size > 2) ArrayList(topCardDataRes.subList(0, 2)) else topCardDataRes
            
            // This needs setViewModel to have run.
            val hasChanged = adapterViewModel.docsHasChanged(topCardCache, copyRes)
            if (!hasChanged) {
                return
            }
            
            hasMemoCard = if (selectMode) {
                false
            } else {
                copyRes.isNotEmpty() && showNoCardCover
            }

            if (!hasMemoCard){
                topCardCache.clear()
            }

            topCardData.clear()
            topCardData.addAll(copyRes)

            if (memoCount == 0) {
                memoCount = copyRes.size
            }
        }
        // The card is row 0: it is inserted, removed or changed there.
        when {
            // When the card stays hidden, this change notice falls on the first record row.
            hasMemoCard == hadMemoCard -> notifyItemChanged(0)
            hasMemoCard -> notifyItemInserted(0)
            else -> notifyItemRemoved(0)
        }
    }

    fun isMemoCardShown(): Boolean = hasMemoCard

    /**
     * Fills the memo_total string with count.
     */
    fun setMemoCountText(tvMemoCount: TextView, count: Int) {
        tvMemoCount.text = mContext.applicationContext?.getString(R.string.memo_total, count)
    }

    /**
     * Zero is ignored, so the card keeps its last non-zero count.
     */
    fun setMemoCount(_memoCount: Int) {
        if (_memoCount == 0) {
            return
        }
        memoCount = _memoCount
    }

    /**
     * Runs on a later main-looper turn, so hasMemoCard and isMemoCardShown keep the old value
     * until then. The card shows only outside select mode with top data present, and the
     * placeholder view in mainView follows the same condition.
     */
    fun switchMemoCard(notifyItem: Boolean = true) {
        Handler(Looper.getMainLooper()).post {
            hasMemoCard = !selectMode && topCardData.size > 0
            if (notifyItem) {
                notifyDataSetChanged()
            }
            if (hasMemoCard && topCardData.size > 0) {
                mainView.findViewById<View>(R.id.v_placeholder_memo).show()
            } else {
                mainView.findViewById<View>(R.id.v_placeholder_memo).hide()
            }
        }
    }

    /**
     * Fills in the count and makes the top area open the navigator for this Activity.
     */
    private fun bindCardViewHolder(viewHolder: CardViewHolder) {
        setMemoCountText(viewHolder.tvMemoCount, memoCount)
        viewHolder.cardTopLayout.setOnClickListener {
            HardwareFacade.getNavigator().attachActivity(mContext)
        }
    }

    /**
     * Adds one row while the card is shown.
     */
    override fun getItemCount(): Int {
        return mDataset.size + (if (hasMemoCard) 1 else 0)
    }
    
    /**
     * Stores the cloneSession result of each incoming session rather than the caller's objects. It
     * also records which timestamp formatTime should get.
     */
    fun setData(newData: ArrayList<Session>, _useUpdateTime: Boolean = true) {
        logDebug(newData.size.toString())
        val allData = ArrayList<Session>(newData.size)
        newData.forEach {
            allData.add(it.cloneSession())
        }
        val oldSize = mDataset.size
        mDataset.clear()
        mDataset.addAll(allData)
        val pos = if (hasMemoCard) 1 else 0
        useUpdatedTime = _useUpdateTime
        // An empty list, or one of another length, triggers a full refresh. Otherwise only the
        // range from pos to pos + size is marked changed.
        if (mDataset.size == 0 || mDataset.size != oldSize) { // 如果没有session信息直接进行刷新
            notifyDataSetChanged()
        } else {
            notifyItemRangeChanged(pos, mDataset.size)
        }
    }
    
    /**
     * Posts to the UI thread. It always drops the check entry. With needRefresh it also takes the
     * row's swipe layout out of the shown set, rebinds the row, shows the success toast and asks
     * RecordManager to fetch the records again.
     */
    open fun deleteCheckArray(deleteId: Int, needRefresh: Boolean) {
        val runnable = Runnable {
            checkedArray.delete(deleteId)
            if (needRefresh) {
                val position = mDataset.indexOfFirst { it.remoteId == deleteId }

                val holder = getRecyclerView().findViewHolderForLayoutPosition(position)
                if (holder != null && holder is RecordItemViewHolder) {
                    mItemManger.removeShownLayouts(holder.swipeLayout)
                }
                refreshItem(position)
                ToastUtil.show(mContext, TimeUtils.instance.getString(R.string.home_delete_sucess))
                RecordManager.getInstance().fetchRecords(false)
            }
        }

        mContext.runOnUiThread(runnable)
    }
    
    /**
     * Passed as the deletion-finished callback: a full rebind, the success toast and a record
     * fetch, all on the UI thread.
     */
    fun notifyItem() {
        val deleteFinished= Runnable {
            notifyDataSetChanged()
            ToastUtil.show(mContext, TimeUtils.instance.getString(R.string.home_delete_sucess))
            RecordManager.getInstance().fetchRecords(false)
        }
        mContext.runOnUiThread(deleteFinished)
    }
    
    /**
     * The listener runs the dialog and calls back into deleteCheckArray or notifyItem; the
     * listener decides which one it calls.
     */
    private fun showDeleteDialog(session: Session) {
        mListener.deleteItem(mContext, session, null, ::deleteCheckArray, ::notifyItem, {})
    }
    
    /**
     * Closes open swipes, then reads the session's task from RecordManager. With no task, percent
     * stays 0 and the SpeedUpItem keeps its defaults. rate is scaled and truncated, so 0.375 is
     * passed as 37.
     */
    private fun showSpeedUpDialog(session: Session) {
        mItemManger.closeAllItems()

        var percent = 0f
        val recordTransferProgress: com.evrovan.teemo.translatepen.manager.SaveTimeInfo? = RecordManager.getInstance().getTaskById(session.remoteId)
        val speedUpItem = SpeedUpItem()
        recordTransferProgress?.let {
            percent = it.rate
            speedUpItem.speedUpTimes = it.saving
            speedUpItem.timeSave = it.timeSave
            speedUpItem.hasSpeedUp= it.enabled

            logDebug("clickItem percent:$percent, " +
                "speedUpItem.speedUpTimes=${speedUpItem.speedUpTimes}" +
                ",speedUpItem.timeSave=${speedUpItem.timeSave}" +
                ",speedUpItem.hasSpeedUp=${speedUpItem.hasSpeedUp}" )
        }

        mListener.startSpeedUp(mContext,session, (percent * 100).toInt(), speedUpItem)
    }
    
    /**
     * Hooks for subclasses; each default returns its input unchanged.
     */
    open fun formatTitle(viewHolder: RecordItemViewHolder, title: String, showUnread: Boolean): CharSequence {
        return title
    }
    
    open fun formatSummary(viewHolder: RecordItemViewHolder, summary: String, position: Int): CharSequence {
        return summary
    }
    
    open fun formatAddress(viewHolder: RecordItemViewHolder, address: String, position: Int): CharSequence {
        return address
    }
    
    open fun processTags(viewHolder: RecordItemViewHolder, list: List<String>, position: Int): List<String> {
        return list
    }
    
    /**
     * Holds the card's clickable top area and its count text.
     */
    class CardViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        val cardTopLayout = itemView.findViewById<ConstraintLayout>(R.id.cl_card_top)
        val tvMemoCount = itemView.findViewById<TextView>(R.id.tv_memo_count)
    }
    
    /**
     * position is a data index. An empty title or address string leaves that field unchanged, and
     * refreshItem adds the card offset.
     */
    fun updateSessionInfo(title: String, position: Int, poiJson: String) {
        logDebug("adapter editTitle $title - $poiJson")
        if (!TextUtils.isEmpty(title)) {
            mDataset[position].title = title
        }
        
        if (!TextUtils.isEmpty(poiJson)) {
            mDataset[position].address = poiJson
        }
        refreshItem(position)
    }
    
    /**
     * Draws every status indicator of a row from the adapter's id sets and the session's status
     * fields.
     */
    private fun bindTransferState(data: Session, viewHolder: RecordItemViewHolder) {
        val downloading = data.remoteId == downloadingSessionId
        val uploading = data.remoteId == uploadingSessionId
        if (downloading) {
            viewHolder.downloadAnimation.show()
        } else {
            viewHolder.downloadAnimation.hide()
        }
        if (uploading) {
            viewHolder.uploadAnimation.show()
        } else {
            viewHolder.uploadAnimation.hide()
        }
        
        // A row that offers acceleration is no longer counted as accelerating.
        if (speedUpIds.contains(data.remoteId)) {// 一键加速
            viewHolder.accelerateButton.show()
            acceleratingIds.remove(data.remoteId)
        } else {
            viewHolder.accelerateButton.hide()
        }
        // The fade-in is attached only when the layout was GONE, so a row already showing it does
        // not replay the animation on every rebind.
        if (transAccelerateIds.contains(data.remoteId)) {
            if (viewHolder.speedLayout.visibility == View.GONE) {
                viewHolder.speedLayout.animation = fadeInAnimation
            }
            viewHolder.speedLayout.show() // 转写加速后显示的区域+数据
            acceleratingIds.remove(data.remoteId)
        } else {
            viewHolder.speedLayout.hide()
        }

        if(acceleratingIds.contains(data.remoteId )) {
            viewHolder.acceleratingImage.show()
        } else {
            viewHolder.acceleratingImage.hide()
        }

        // A session being transcribed cannot be deleted by swipe, matching the long-press rule.
        if (data.transferStatus == TransferStatus.Transferring) {
            viewHolder.deleteLayout.hide()
        } else {
            viewHolder.deleteLayout.show()
        }
        
        // Upload is offered for a synchronized shorthand whose storage state is Create or Order,
        // that is not uploading, and whose deviceId differs from the fixed value.
        val updateLayoutVisibility = (data.storageStatus == StorageStatus.Create || data.storageStatus == StorageStatus.Order)
            && data.cloudSyncStatus != CloudSyncStatus.Uploading
            && data.type == SessionType.Shorthand
            && data.deviceId != "0000"
            && !uploading
            && (data.syncStatus == SyncStatus.Synchronized || data.syncStatus == SyncStatus.Finish)
        
        // Download is offered for a synchronized shorthand whose localStatus is not 1 and that is
        // not downloading.
        val downloadLayoutVisibility = data.localStatus != 1
            && data.cloudSyncStatus != CloudSyncStatus.Downloading
            && data.type == SessionType.Shorthand
            && !downloading
            && (data.syncStatus == SyncStatus.Synchronized || data.syncStatus == SyncStatus.Finish)
        
        // When both apply, all four views are hidden, so at most one of the save and download
        // entries shows. saveLayout is paired with the upload image.
        when {
            updateLayoutVisibility && downloadLayoutVisibility -> {
                viewHolder.saveLayout.hide()
                viewHolder.uploadImage.hide()
                viewHolder.downloadLayout.hide()
                viewHolder.downloadImage.hide()
            }
            updateLayoutVisibility -> {
                viewHolder.saveLayout.show()
                viewHolder.uploadImage.show()
                viewHolder.downloadLayout.hide()
                viewHolder.downloadImage.hide()
            }
            downloadLayoutVisibility -> {
                viewHolder.saveLayout.hide()
                viewHolder.uploadImage.hide()
                viewHolder.downloadLayout.show()
                viewHolder.downloadImage.show()
            }
            else -> {
                viewHolder.saveLayout.hide()
                viewHolder.uploadImage.hide()
                viewHolder.downloadLayout.hide()
                viewHolder.downloadImage.hide()
            }
        }
    }
    
    /**
     * Shows up to three thumbnails. The list size picks how many slots are filled, URLs past the
     * third are ignored, and a slot with an empty URL is made invisible.
     */
    private fun bindThumbnails(data: Session, viewHolder: RecordItemViewHolder) {
        when (data.thumbnail?.size ?: 0) {
            0 -> viewHolder.imageContainer.hide()
            // With a single empty URL, the whole container is hidden.
            1 -> {
                val url = data.thumbnail!![0]
                viewHolder.image2.makeInvisible()
                viewHolder.image3.makeInvisible()
                if (url.isNotEmpty()) {
                    viewHolder.image1.show()
                    viewHolder.imageContainer.show()
                    Glide.with(mContext)
                            .load(url)
                            .placeholder(R.drawable.icon_home_list_thumbnail_placeholder)
                            .into(viewHolder.image1)
                } else {
                    viewHolder.image1.makeInvisible()
                    viewHolder.imageContainer.hide()
                }
            }
            2 -> {
                val url1 = data.thumbnail!![0]
                val url2 = data.thumbnail!![1]
                viewHolder.imageContainer.show()
                viewHolder.image3.makeInvisible()
                if (url1.isNotEmpty()) {
                    viewHolder.image1.show()
                    Glide.with(mContext)
                            .load(url1)
                            .placeholder(R.drawable.icon_home_list_thumbnail_placeholder)
                            .into(viewHolder.image1)
                } else {
                    viewHolder.image1.makeInvisible()
                }
                
                if (url2.isNotEmpty()) {
                    viewHolder.image2.show()
                    Glide.with(mContext)
                            .load(url2)
                            .placeholder(R.drawable.icon_home_list_thumbnail_placeholder)
                            .into(viewHolder.image2)
                } else {
                    viewHolder.image2.makeInvisible()
                }
            }
            else -> {
                val url1 = data.thumbnail!![0]
                val url2 = data.thumbnail!![1]
                val url3 = data.thumbnail!![2]
                viewHolder.imageContainer.show()
                if (url1.isNotEmpty()) {
                    viewHolder.image1.show()
                    Glide.with(mContext)
                            .load(url1)
                            .placeholder(R.drawable.icon_home_list_thumbnail_placeholder)
                            .into(viewHolder.image1)
                } else {
                    viewHolder.image1.makeInvisible()
                }
                
                if (url2.isNotEmpty()) {
                    viewHolder.image2.show()
                    Glide.with(mContext)
                            .load(url2)
                            .placeholder(R.drawable.icon_home_list_thumbnail_placeholder)
                            .into(viewHolder.image2)
                } else {
                    viewHolder.image2.makeInvisible()
                }
                
                if (url3.isNotEmpty()) {
                    viewHolder.image3.show()
                    Glide.with(mContext)
                            .load(url3)
                            .placeholder(R.drawable.icon_home_list_thumbnail_placeholder)
                            .into(viewHolder.image3)
                } else {
                    viewHolder.image3.makeInvisible()
                }
            }
        }
    }

    /**
     * Chooses between summary text, transcription progress and the transcribe button. Shorthand
     * sessions other than music branch on transferStatus. Every other session, music included, is
     * handled in the last block.
     */
    private fun bindSummary(data: Session, viewHolder: RecordItemViewHolder, position: Int) {
        val recordTransferProgress: com.evrovan.teemo.translatepen.manager.SaveTimeInfo? = RecordManager.getInstance().getTaskById(data.remoteId)
        if(data.type == SessionType.Shorthand && data.recordType != RecordType.Music) {
            // Not yet transcribed: the transcribe button shows unless select mode is on.
            if(data.transferStatus == TransferStatus.Create || data.transferStatus == TransferStatus.Order) {
                setTranscribeVisible(viewHolder, !selectMode)
                viewHolder.summary.hide()
                viewHolder.transcribeProcess.hide()
            }else if(data.transferStatus == TransferStatus.Realtime) {
                // A realtime session being recorded hides the button; once recording ends, the
                // button returns outside select mode.
                if(RecordingManager.isRecordingSession(data.remoteId)) {
                    viewHolder.summary.hide()
                    setTranscribeVisible(viewHolder, false)
                } else {
                    viewHolder.summary.hide()
                    setTranscribeVisible(viewHolder, !selectMode)
                }
                viewHolder.transcribeProcess.hide()
            }else if(data.transferStatus == TransferStatus.Transferring) {
                // percent stays 0 until RecordManager has a task for the session; a rate of 0.42
                // shows as 42.
                var percent = 0f

                recordTransferProgress?.let {
                    percent = it.rate
                    // Once the task reports nonzero saving and a time other than the string 0s,
                    // acceleration has results. The figures go to the scroll view, and the
                    // accelerating image fades out and leaves acceleratingIds.
                    if((it.saving != 0f) && (it.timeSave !="0s")) {
                        viewHolder.speedScrollView.setTexts(it.saving, it.timeSave) // 更新加速数据
                        if(viewHolder.acceleratingImage.visibility == View.VISIBLE) {
                            viewHolder.acceleratingImage.animation = fadeOutAnimation
                        }
                        viewHolder.acceleratingImage.hide()
                        acceleratingIds.remove(data.remoteId)
                    }
                }
                viewHolder.transcribeProcess.text = mContext.getString(R.string.home_trans_percents, (percent * 100).toInt())
                viewHolder.transcribeProcess.show()
                viewHolder.summary.hide()
                setTranscribeVisible(viewHolder, false)
            }else if(data.transferStatus == TransferStatus.Transferred) {
                // An empty summary shows the no-result string in the lighter color; any other
                // summary uses the normal color.
                val summary = formatSummary(viewHolder, data.summary, position)
                if(TextUtils.isEmpty(summary)) {
                    viewHolder.summary.setTextColor(ContextCompat.getColor(mContext, R.color._66908F9D))
                    viewHolder.summary.text = TimeUtils.instance.getString(R.string.home_transfer_no_result_record)
                } else {
                    viewHolder.summary.setTextColor(ContextCompat.getColor(mContext, R.color._908F9D))
                    viewHolder.summary.text = summary
                }
                viewHolder.transcribeProcess.hide()
                viewHolder.summary.show()
                setTranscribeVisible(viewHolder, false)
            }else if(data.transferStatus == TransferStatus.Failed) {
                // Failed transcriptions show the failure text and offer the button again outside
                // select mode.
                viewHolder.summary.text = TimeUtils.instance.getString(R.string.trans_fail)
                viewHolder.summary.setTextColor(ContextCompat.getColor(mContext, R.color._66FF0500))
                viewHolder.summary.show()
                viewHolder.transcribeProcess.hide()
                setTranscribeVisible(viewHolder, !selectMode)
            } else {
                val summary = formatSummary(viewHolder, data.summary, position)
                if(TextUtils.isEmpty(summary)) {
                    viewHolder.summary.setTextColor(ContextCompat.getColor(mContext, R.color._66908F9D))
                    viewHolder.summary.text = TimeUtils.instance.getString(R.string.home_transfer_no_result_record)
                } else {
                    viewHolder.summary.setTextColor(ContextCompat.getColor(mContext, R.color._908F9D))
                    viewHolder.summary.text = summary
                }
                viewHolder.summary.show()
                viewHolder.transcribeProcess.hide()
                setTranscribeVisible(viewHolder, false)
            }
        }else {
            viewHolder.summary.setTextColor(ContextCompat.getColor(mContext, R.color._908F9D))
            val summary = formatSummary(viewHolder, data.summary, position)
            if (data.type == SessionType.Memo && data.transferStatus == TransferStatus.Transferred && summary.isEmpty()) {
                val notInfo = mContext.resources.getString(R.string.home_transfer_no_result_record)
                viewHolder.summary.text = notInfo
                viewHolder.summary.show()
                setTranscribeVisible(viewHolder, false)
                viewHolder.transcribeProcess.hide()
            } else if(data.type == SessionType.Memo && data.transferStatus != TransferStatus.Transferred || (data.recordType == RecordType.Music)) { // 备忘音乐
                viewHolder.summary.hide()
                setTranscribeVisible(viewHolder, false)
                viewHolder.transcribeProcess.hide()
            } else if (summary.isEmpty()) {
                // Simultaneous sessions get their own empty-result string.
                var notInfo = when (data.type) {
                    SessionType.Simultaneous -> mContext.resources.getString(R.string.no_identify_anthing)
                    else -> mContext.resources.getString(R.string.home_transfer_no_result_record)
                }
                viewHolder.summary.text = notInfo
                viewHolder.summary.show()
                setTranscribeVisible(viewHolder, false)
                viewHolder.transcribeProcess.hide()
            } else {
                viewHolder.summary.text = summary
                viewHolder.summary.show()
                setTranscribeVisible(viewHolder, false)
                viewHolder.transcribeProcess.hide()
            }
        }
    }

    /**
     * Keeps 16 dp between the address and the visible transcribe button; hiding the button removes
     * the margin.
     */
    private fun setTranscribeVisible(viewHolder: RecordItemViewHolder, visible: Boolean) {
        if (visible) {
            viewHolder.transcribeButton.show()
            val layoutParams = viewHolder.address.layoutParams as ViewGroup.MarginLayoutParams
            layoutParams.marginEnd = dpToPx(mContext,16f)
        } else {
            viewHolder.transcribeButton.hide()
            val layoutParams = viewHolder.address.layoutParams as ViewGroup.MarginLayoutParams
            layoutParams.marginEnd = 0
        }
    }
    
    private fun bindTags(data: Session, viewHolder: RecordItemViewHolder, position: Int) {
        // Parses the JSON label list with Gson. A null result or an empty list hides the tag view
        // and lets the summary use two lines instead of one.
        val items = Gson().fromJson<ArrayList<Label>>(data.labels, object : TypeToken<ArrayList<Label>>() {}.type)
        if (items != null && items.isNotEmpty()) {
            viewHolder.tagView.show()
            viewHolder.summary.maxLines = 1
            if (items.size > 1) {
                items.sortWith(LabelComparator())
            }
            
            val tagTexts = ArrayList<String>()
            items.forEach { 
                tagTexts.add(it.name)
            }

            processTags(viewHolder, tagTexts, position)
            
            viewHolder.tagView.setTags(tagTexts)
        } else {
            viewHolder.summary.maxLines = 2
            viewHolder.tagView.hide()
        }
        viewHolder.summary.ellipsize = TextUtils.TruncateAt.END
    }
    
    /**
     * An empty address hides the field. Otherwise the address is parsed as PoiJson, and a parse
     * error is logged and leaves poiJson null. An empty name hides the field, while a null name
     * leaves the field as it is.
     */
    private fun bindAddress(data: Session, viewHolder: RecordItemViewHolder, position: Int) {
        
        if (data.address.isEmpty()) {
            viewHolder.address.hide()
        } else {
            var poiJson: PoiJson? = null
            try {
                poiJson = Gson().fromJson(data.address, PoiJson::class.java)
            } catch (e: Exception) {
                logVerbose("error json: ${data.address}")
                e.printStackTrace()
            }

            val name = poiJson?.name
            if (name != null) {
                if (name.isNotEmpty()) {
                    viewHolder.address.text = formatAddress(viewHolder, name, position)
                    viewHolder.address.show()
                } else {
                    viewHolder.address.hide()
                }
            }
        }
    }
}
