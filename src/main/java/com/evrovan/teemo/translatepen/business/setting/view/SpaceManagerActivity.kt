/*
 * Shows the recording sessions stored on the pen with a summary of its storage, and lets the user
 * delete sessions one at a time or several at once in a select mode. The activity gets a
 * SpaceViewModel, observes its LiveData to fill SpaceViewAdapter and to build the space summary,
 * and sends delete requests back to the view model after a confirmation dialog. The adapter
 * reports long clicks, swipe deletes and checkbox changes through two listeners that the activity
 * sets in initViews. The activity keeps the checked sessions in selectedSessions. OTG connection
 * changes and pull-to-refresh both ask the view model to recompute system space.
 */
package com.evrovan.teemo.translatepen.business.setting.view

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v7.app.AppCompatDelegate
import android.support.v7.util.DiffUtil
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.SparseBooleanArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.daimajia.swipe.SwipeLayout
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter
import com.evrovan.teemo.bluetooth.penconfig.PenConfigFactory
import com.evrovan.teemo.log.util.hide
import com.evrovan.teemo.log.util.logDebug
import com.evrovan.teemo.log.util.setStatusBar
import com.evrovan.teemo.log.util.show
import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.Page
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.Tag
import com.evrovan.teemo.translatepen.business.BaseActivity
import com.evrovan.teemo.translatepen.business.help.HelpActivity
import com.evrovan.teemo.translatepen.business.otg.OtgManager
import com.evrovan.teemo.translatepen.common.view.CommonDialog
import com.evrovan.teemo.translatepen.common.view.SuperEasyRefreshLayout
import com.evrovan.teemo.translatepen.hardware.otg.OtgManagerState
import com.evrovan.teemo.translatepen.hardware.otg.OtgStateListener
import com.evrovan.teemo.translatepen.hardware.otg.SessionMeta
import com.evrovan.teemo.translatepen.manager.StickManager
import com.evrovan.teemo.translatepen.pingback.PingbackManager
import com.evrovan.teemo.translatepen.util.FileUtils2
import com.evrovan.teemo.translatepen.util.LocaleUtil
import com.evrovan.teemo.translatepen.util.TimeUtils
import kotlinx.android.synthetic.main.activity_spacemanager.*
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Screen host that wires the view model, the adapter and the dialogs together. It also registers
 * and unregisters the OTG listener around its own lifetime.
 */
class SpaceManagerActivity : BaseActivity() {

    lateinit var viewModel: SpaceViewModel
    lateinit var adapter: SpaceViewAdapter
    /**
     * Sessions the user has checked in select mode. The adapter's onDeviceChecked callbacks keep
     * this list up to date. The contains check before add keeps it free of duplicates when rows
     * are rebound and report the same session again.
     */
    private val selectedSessions: ArrayList<SessionMeta> = arrayListOf()

    /**
     * Only CONNECT_SUCCESS and NOT_CONNECT trigger a recount of system space. Every other
     * transition is ignored.
     */
    private val otgStateListener = object: OtgStateListener {
        override fun onStateChange(preState: OtgManagerState, curState: OtgManagerState) {
            if (curState == OtgManagerState.CONNECT_SUCCESS || curState == OtgManagerState.NOT_CONNECT) {
                viewModel.refreshSystemSpace()
            }
        }
    }

    /**
     * The order matters. initViews creates the adapter and sets both of its listeners before
     * observeViewModel registers the observers that call adapter.updateData. The OTG listener
     * added here is removed in onDestroy.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        setContentView(R.layout.activity_spacemanager)
        setStatusBar(this, -1, "light")
        OtgManager.INSTANCE.addListener(otgStateListener)
        viewModel = ViewModelProviders.of(this).get(SpaceViewModel::class.java)
        PingbackManager.getInstance(this).pingPage(Page.tr_device_manage_page, Tag.M_LYBKJGLZX)
        initViews()
        observeViewModel()
        initRefresh()
    }

    /**
     * Sets up the list, the header and every click handler. It also joins the adapter's callbacks
     * to select mode and to the delete dialogs.
     */
    private fun initViews() {
        rv_space_sessions.layoutManager = LinearLayoutManager(this)
        adapter = SpaceViewAdapter(this)
        // The header action starts hidden and disabled. Entering and leaving select mode only
        // changes whether it is enabled and what colour it has.
        header_tv_spacemanager.hide()
        header_tv_spacemanager.isEnabled = false
        header_tv_title.text = getString(R.string.pen_space_manage)
        rv_space_sessions.adapter = adapter

        iv_header_left.setOnClickListener {
            finish()
        }

        // Leaves select mode. It drops every checked session, disables delete and hides the bottom
        // bar. setSelectMode(false) then rebinds all rows, and those rows report unchecked again.
        tv_space_modify_cancel.setOnClickListener {
            selectedSessions.clear()
            tv_space_modify_del.isEnabled = false
            cl_space_bottom.hide()
            header_tv_spacemanager.isEnabled = true
            header_tv_spacemanager.setTextColor(resources.getColor(R.color._ff7b11))
            adapter.setSelectMode(false)
        }

        // Deletes every checked session after the user confirms. Select mode stays on afterwards;
        // only the delete button is disabled.
        tv_space_modify_del.setOnClickListener {
            val deleteClick = object : CommonDialog.ButtonClickListener {
                override fun onClick(dialog: CommonDialog, inputText: String) {
                    PingbackManager.getInstance(this@SpaceManagerActivity).pingPage(Page.tr_device_manage_page, Tag.M_LYBKJGLSC)
                    // The view model gets its own copy of the list, so the clear() that follows
                    // cannot empty the list it was handed.
                    val deleteSessions = ArrayList(selectedSessions)
                    viewModel.deleteSessions(deleteSessions)
                    selectedSessions.clear()
                    tv_space_modify_del.isEnabled = false
                    dialog.cancel()
                }
            }
            val dismissListener = object : CommonDialog.ButtonClickListener {
                override fun onClick(dialog: CommonDialog, inputText: String) {
                    dialog.cancel()
                }
            }
            CommonDialog.Builder(this@SpaceManagerActivity).setTitle(getString(R.string.del_record_title))
                    .setEditable("", false)
                    .setPositiveButton(getString(R.string.del), deleteClick)
                    .setNegativeButton(getString(R.string.cancel), dismissListener)
                    .create()
                    .show()
        }

        // Opens the help page at the URL from the pen configuration.
        cl_space_help.setOnClickListener {
            startActivity(HelpActivity.createIntent(this@SpaceManagerActivity, PenConfigFactory.createConfig().subConfig.helpUrl))
        }

        // A long click on a row arrives as onRefresh and switches the screen into select mode. A
        // swipe-delete tap arrives as onDevicesUpdated with the adapter's list and the row
        // position.
        adapter.setDeleteListeners(object : OtgDeviceListListener {
            override fun onRefresh() {
                cl_space_bottom.show()
                header_tv_spacemanager.isEnabled = false
                header_tv_spacemanager.setTextColor(resources.getColor(R.color._FFD7B7))
                adapter.setSelectMode(true)
            }

            override fun onDevicesUpdated(mDataset: ArrayList<SessionMeta>, position: Int) {
                showDeleteDialog(mDataset[position], position)
            }
        })
        // Each checkbox change from the adapter adds the session to, or removes it from,
        // selectedSessions. Delete is enabled while at least one session is checked and disabled
        // once the list is empty.
        adapter.setOnModifyListener(object: OtgDeviceCallback {
            override fun onDeviceChecked(session: SessionMeta, checked: Boolean) {
                if (checked) {
                    if (!selectedSessions.contains(session)) {
                        selectedSessions.add(session)
                    }
                    tv_space_modify_del.isEnabled = true
                } else {
                    if (selectedSessions != null && selectedSessions.size > 0 && selectedSessions.contains(session)) {
                        selectedSessions.remove(session)
                    }
                    if (selectedSessions == null || selectedSessions.size == 0) {
                        tv_space_modify_del.isEnabled = false
                    }
                }
            }
        })
    }

    /**
     * Single-session delete for the swipe action. It confirms first, then logs the page event and
     * asks the view model to delete the session.
     */
    private fun showDeleteDialog(session: SessionMeta, position: Int) {
        val deleteClick = object : CommonDialog.ButtonClickListener {
            override fun onClick(dialog: CommonDialog, inputText: String) {
                PingbackManager.getInstance(this@SpaceManagerActivity).pingPage(Page.tr_device_manage_page, Tag.M_LYBKJGLSC)
                viewModel.deleteSession(session)
                dialog.cancel()
            }
        }
        val dismissListener = object : CommonDialog.ButtonClickListener {
            override fun onClick(dialog: CommonDialog, inputText: String) {
                dialog.cancel()
            }
        }
        CommonDialog.Builder(this).setTitle(getString(R.string.del_record_title))
                .setEditable("", false)
                .setPositiveButton(getString(R.string.del), deleteClick)
                .setNegativeButton(getString(R.string.cancel), dismissListener)
                .create()
                .show()
    }

    /**
     * Pull-to-refresh hides the spinner straight away and only asks for a recount of system space.
     * Load-more finishes at once, so the list never pages.
     */
    private fun initRefresh() {
        srl_space.setOnRefreshListener(object : SuperEasyRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                srl_space.setRefreshing(false)
                viewModel.refreshSystemSpace()
            }
        })
        srl_space.setOnLoadMoreListener(object : SuperEasyRefreshLayout.OnLoadMoreListener {
            override fun onLoadMore() {
                srl_space.finishLoadMore()
            }

        })

    }

    /**
     * Starts the view model's size loading, then attaches observers for the session list, the
     * three space values, the remaining recording time, and two kinds of sessions that need a
     * second confirmation.
     */
    private fun observeViewModel() {
        viewModel.loadSpaceSize()
        // A null list is ignored. An empty list swaps the list for the empty placeholder and hides
        // the bottom bar, and a non-empty list does the reverse. Either way the adapter receives
        // the list.
        viewModel.devicesLiveData.observe(this, object : Observer<ArrayList<SessionMeta>?> {
            override fun onChanged(list: ArrayList<SessionMeta>?) {
                list?.let {
                    if (it.size > 0) {
                        iv_space_nosession.hide()
                        tv_space_nosession.hide()
                        srl_space.show()
                    } else {
                        srl_space.hide()
                        iv_space_nosession.show()
                        tv_space_nosession.show()
                        cl_space_bottom.hide()
                    }
                    adapter.updateData(it)
                }
            }
        })
        viewModel.updateSpaceFromPen()
        viewModel.refreshSystemSpace()

        // All three space observers call updateSpaceTip. The tip is rebuilt from whichever values
        // are present when any one of them changes.
        viewModel.freeSpaceLiveData.observe(this, object: Observer<Long?> {
            override fun onChanged(size: Long?) {
                updateSpaceTip()
            }
        })
        viewModel.usedSpaceText.observe(this, object: Observer<String?> {
            override fun onChanged(element: String?) {
                updateSpaceTip()
            }
        })
        viewModel.systemSpaceText.observe(this, object: Observer<String?> {
            override fun onChanged(s: String?) {
                updateSpaceTip()
            }
        })

        viewModel.remainingTimeLiveData.observe(this, object: Observer<String?> {
            override fun onChanged(s: String?) {
                tv_duration_tip.text = getString(R.string.expected_record_time) + " " + s
            }
        })

        // Sessions sent through this LiveData get their own confirmation dialog. Confirming
        // deletes the session with an extra true argument, which is the only difference from the
        // plain swipe delete.
        viewModel.selectedDeviceLiveData.observe(this, object : Observer<SessionMeta?> {
            override fun onChanged(session: SessionMeta?) {
                session?.let {
                    val deleteClick = object : CommonDialog.ButtonClickListener {
                        override fun onClick(dialog: CommonDialog, inputText: String) {
                            viewModel.deleteSession(it, true)
                            dialog.cancel()
                        }
                    }
                    val dismissListener = object : CommonDialog.ButtonClickListener {
                        override fun onClick(dialog: CommonDialog, inputText: String) {
                            dialog.cancel()
                        }
                    }
                    val dialog = CommonDialog.Builder(this@SpaceManagerActivity).setTitle(getString(R.string.del_transfer_record_title))
                            .setEditable("", false)
                            .setPositiveButton(getString(R.string.sure), deleteClick)
                            .setNegativeButton(getString(R.string.cancel), dismissListener)
                            .create()
                    dialog.show()
                }
            }
        })

        // Same pattern for a whole list: confirming calls deleteSessions with two extra true
        // arguments.
        viewModel.busyDevicesLiveData.observe(this, object : Observer<ArrayList<SessionMeta>?> {
            override fun onChanged(list: ArrayList<SessionMeta>?) {
                list?.let {
                    val deleteClick = object : CommonDialog.ButtonClickListener {
                        override fun onClick(dialog: CommonDialog, inputText: String) {
                            viewModel.deleteSessions(it, true, true)
                            dialog.cancel()
                        }
                    }
                    val dismissListener = object : CommonDialog.ButtonClickListener {
                        override fun onClick(dialog: CommonDialog, inputText: String) {
                            dialog.cancel()
                        }
                    }
                    CommonDialog.Builder(this@SpaceManagerActivity).setTitle(getString(R.string.del_transfer_record_title))
                            .setEditable("", false)
                            .setPositiveButton(getString(R.string.sure), deleteClick)
                            .setNegativeButton(getString(R.string.cancel), dismissListener)
                            .create()
                            .show()
                }
            }
        })
    }

    /**
     * Builds the storage line from the free-space value and the two text values. Nothing is shown
     * until both free space and used-space text are non-null, because either one missing returns
     * early. The system-space text is used as it is.
     */
    private fun updateSpaceTip() {
        val free = viewModel.freeSpaceLiveData.value ?: return
        val element = viewModel.usedSpaceText.value ?: return
        val s = viewModel.systemSpaceText.value
        // The limit is 500 * 1024 * 1024 = 524 288 000, in the same unit as free. It fits in an
        // Int before it is compared with the Long. At or below it, the size is drawn in the first
        // colour.
        val lowSpace = (free <= 500 * 1024 *1024)
        val sizeText = FileUtils2.formatSize(free)
        val tipString = "${getString(R.string.record)} $element，${getString(R.string.other)} $s，${getString(R.string.remaining)} $sizeText"
        val tipSpan = SpannableString(tipString)
        // The colour span covers only the trailing sizeText, which
        // the tip string always ends with.
        tipSpan.setSpan(ForegroundColorSpan(Color.parseColor(if (lowSpace) "#FF7B11" else "#908F9D")), tipString.length - sizeText.length, tipString.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        tv_space_tip.text = tipSpan
    }

    /**
     * Saves the free-space value, removes the "getSessions" task from StickManager and unregisters
     * the OTG listener that onCreate added.
     */
    override fun onDestroy() {
        super.onDestroy()
        viewModel.saveFreeSpace()
        StickManager.instance.removeTask("getSessions")
        OtgManager.INSTANCE.removeListener(otgStateListener)
    }

    /**
     * List adapter with swipe-to-delete rows from RecyclerSwipeAdapter. selectMode decides whether
     * rows show a checkbox. mBooleanArray holds the checked state by position.
     */
    class SpaceViewAdapter(private val mContext: Context,
                           private var mDataset: ArrayList<SessionMeta> = ArrayList()): RecyclerSwipeAdapter<RecyclerView.ViewHolder>() {
        /**
         * Both listeners are lateinit and are used while binding rows, so they must be set before
         * any data reaches the adapter. The activity sets them in initViews.
         */
        lateinit var deleteListener: OtgDeviceListListener
        lateinit var modifyListener: OtgDeviceCallback
        private var selectMode = false
        /**
         * Created in updateData, so it exists before any row can be bound when the list starts
         * empty. setSelectMode checks isInitialized because it may run before the first update.
         */
        private lateinit var mBooleanArray: SparseBooleanArray
        /**
         * Read once when the adapter is constructed, falling back to 40000 if the key is missing.
         * onBindViewHolder multiplies it by a session's length in seconds to estimate that
         * session's size.
         */
        private var secondSpaceLimit = App.getInstance()!!.getSharedPreferences("APP_STICK_SPACESIZE", Context.MODE_PRIVATE)
                .getLong("SECOND_SPACE", 40000L)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val spaceViewHolder = LayoutInflater.from(mContext).inflate(R.layout.layout_space_item, parent, false)
            return SpaceViewHolder(spaceViewHolder)
        }

        /**
         * Tells the swipe item manager which view in each row is the SwipeLayout it opens and
         * closes.
         */
        override fun getSwipeLayoutResourceId(p0: Int): Int {
            return R.id.sl_space_item
        }

        override fun getItemCount(): Int {
            return mDataset.size
        }

        /**
         * Fills one row and sets its click handlers. sessionId is used as epoch seconds and
         * multiplied by 1000 for the date formatters. duration is in milliseconds and is divided
         * by 1000 before formatting. For example, duration 90 500 gives 90 seconds, and with the
         * default limit the size is 90 × 40000 = 3 600 000 passed to formatSize.
         */
        override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
            val sessionMeta = mDataset[position]
            (viewHolder as? SpaceViewHolder)?.let { holder ->
                holder.date.text = formatDate(sessionMeta.sessionId * 1000L)
                holder.title.text = formatDateTime(sessionMeta.sessionId * 1000L)
                holder.duration.text = formatDuration(sessionMeta.duration / 1000)
                holder.size.text = FileUtils2.formatSize(sessionMeta.duration / 1000 * secondSpaceLimit)
                // Closes every open swipe row before asking the activity to delete. The activity
                // then reads mDataset at the captured position.
                holder.deleteLayout.setOnClickListener {
                    mItemManger.removeShownLayouts(holder.swipeLayout)
                    mItemManger.closeAllItems()
                    deleteListener.onDevicesUpdated(mDataset, position)
                }
                // Returning true consumes the long click, so it does not also fire as a normal
                // click.
                holder.itemLayout.setOnLongClickListener {
                    deleteListener.onRefresh()
                    true
                }
                // In select mode each tap flips the stored flag for this position, repaints the
                // row and reports the new state. The block after the click handler applies the
                // stored flag on every bind. That is how checked rows keep their look and their
                // entry in the activity after scrolling or rebinding.
                if (selectMode) {
                    holder.select.show()
                    holder.select.setOnClickListener {
                        mBooleanArray.put(position, !mBooleanArray.get(position))
                        if (mBooleanArray.get(position)) {
                            holder.itemLayout.setBackgroundColor(Color.parseColor("#F2F3F6"))
                            holder.select.setImageResource(R.drawable.btn_home_check_selected)
                            modifyListener.onDeviceChecked(sessionMeta, true)
                        } else {
                            holder.itemLayout.setBackgroundColor(Color.parseColor("#FFFFFF"))
                            holder.select.setImageResource(R.drawable.btn_home_check_normal)
                            modifyListener.onDeviceChecked(sessionMeta, false)
                        }
                    }

                    if (mBooleanArray.get(position)) {
                        holder.itemLayout.setBackgroundColor(Color.parseColor("#F2F3F6"))
                        holder.select.setImageResource(R.drawable.btn_home_check_selected)
                        modifyListener.onDeviceChecked(sessionMeta, true)
                    } else {
                        holder.itemLayout.setBackgroundColor(Color.parseColor("#FFFFFF"))
                        holder.select.setImageResource(R.drawable.btn_home_check_normal)
                        modifyListener.onDeviceChecked(sessionMeta, false)
                    }
                } else {
                    holder.select.hide()
                    holder.select.setImageResource(R.drawable.btn_home_check_normal)
                    holder.itemLayout.setBackgroundColor(Color.parseColor("#FFFFFF"))
                    modifyListener.onDeviceChecked(sessionMeta, false)
                    mBooleanArray.put(position, false)
                }
            }
        }

        /**
         * 计算两个时间相差的天数
         *
         */
        private fun daysBetween(startMillis: Long, endMillis: Long): Int {
            // Both times are cut to local midnight, so the result counts calendar-day boundaries
            // and ignores the time of day. It is startMillis minus endMillis, so it is positive
            // when endMillis is earlier. The division truncates, and 86 400 000 ms per day fits in
            // an Int.
            val cal = Calendar.getInstance()
            cal.timeInMillis = startMillis
            cal.set(Calendar.HOUR_OF_DAY, 0)
            cal.set(Calendar.MINUTE, 0)
            cal.set(Calendar.SECOND, 0)
            cal.set(Calendar.MILLISECOND, 0)
            val startTime = cal.timeInMillis
            cal.timeInMillis = endMillis
            cal.set(Calendar.HOUR_OF_DAY, 0)
            cal.set(Calendar.MINUTE, 0)
            cal.set(Calendar.SECOND, 0)
            cal.set(Calendar.MILLISECOND, 0)
            val endTime = cal.timeInMillis
            val days = (startTime - endTime) / (1000 * 3600 * 24)
            return days.toInt()
        }

        private fun formatDate(time: Long): String {
            var formatter: SimpleDateFormat
            val currentTime = System.currentTimeMillis()
            val systemCalendar = Calendar.getInstance()
            systemCalendar.timeInMillis = currentTime
            val currentYear = systemCalendar.get(Calendar.YEAR)
            val currentMonth = systemCalendar.get(Calendar.MONTH)
            val currentDay = systemCalendar.get(Calendar.DAY_OF_MONTH)

            systemCalendar.timeInMillis = time
            val sessionYear = systemCalendar.get(Calendar.YEAR)
            val sessionMonth = systemCalendar.get(Calendar.MONTH)
            val sessionDay = systemCalendar.get(Calendar.DAY_OF_MONTH)
            // Current time minus session time, so past sessions give a positive count. For
            // example, a session at 23:00 yesterday viewed at 00:10 today gives 1.
            val days = daysBetween(currentTime, time)
            // Seven days or more shows a date: without the year only when the session is from this
            // year and the locale is CHINA, with the year otherwise. Under seven days shows HH:mm
            // if the day of month matches today, or else the week-style pattern from resources.
            if (days >= 7) {
                if (currentYear == sessionYear && LocaleUtil.currentLocale() == Locale.CHINA) {
                    formatter = SimpleDateFormat("MM/dd")
                } else {
                    formatter = SimpleDateFormat("MM/dd/yyyy")
                }
            } else {
                if (currentDay == sessionDay) {
                    formatter = SimpleDateFormat("HH:mm")
                } else {
                    formatter = SimpleDateFormat(TimeUtils.instance.getString(R.string.format_date_week))
                }
            }
            return formatter.format(Date(time))
        }

        /**
         * Long title for a row. The current year comes from a fresh Calendar before it is moved to
         * the session time. Outside the CHINA locale a resource prefix goes before the date. In
         * CHINA a resource suffix goes after it.
         */
        private fun formatDateTime(time: Long): String {
            var formatter: SimpleDateFormat
            val systemCalendar = Calendar.getInstance()
            val currentYear = systemCalendar.get(Calendar.YEAR)

            systemCalendar.timeInMillis = time
            val sessionYear = systemCalendar.get(Calendar.YEAR)
            if (currentYear == sessionYear && LocaleUtil.currentLocale() == Locale.CHINA) {
                formatter = SimpleDateFormat(TimeUtils.instance.getString(R.string.format_date_no_year))
            } else {
                formatter = SimpleDateFormat(TimeUtils.instance.getString(R.string.format_date))
            }
            return if (LocaleUtil.currentLocale() != Locale.CHINA)  TimeUtils.instance.getString(R.string.recording_on_date)+formatter.format(Date(time)) else formatter.format(Date(time))+TimeUtils.instance.getString(R.string._record)
        }

        /**
         * Splits a count of seconds into hours, minutes and seconds. Once a larger unit is
         * present, each smaller unit is written even when it is 0. For example, 3725 gives 1 hour,
         * 2 minutes and 5 seconds, and 3600 gives 1 hour, 0 minutes and 0 seconds. An input of 0
         * gives an empty string.
         */
        private fun formatDuration(duration: Int): String {
            val second = duration % 60
            val minute = duration / 60 % 60
            val hour = duration / 60 / 60

            var des ="";
            des += if(hour > 0) "$hour${ TimeUtils.instance.getString(R.string.hour)}" else ""
            des += if(hour > 0 || minute > 0) "$minute${ TimeUtils.instance.getString(R.string.minute)}" else ""
            des += if(hour > 0 || minute > 0 || second > 0) "$second${ TimeUtils.instance.getString(R.string.second)}" else ""
            return des;
        }

        /**
         * Copies the incoming sessions, then computes a diff against the current list before
         * replacing it. The order matters: the callback reads mDataset, so the diff must run
         * before clear(). Every update also creates a new mBooleanArray, which drops all checked
         * flags.
         */
        fun updateData(newData: ArrayList<SessionMeta>) {
            logDebug(this, newData.size.toString())
            val tmp = ArrayList<SessionMeta>(newData.size).apply {
                newData.forEach {
                        add(it.copy())
                }
            }
            DiffUtil.calculateDiff(object : DiffUtil.Callback() {
                override fun getOldListSize(): Int {
                    return mDataset.size
                }

                override fun getNewListSize(): Int {
                    return newData.size
                }

                // Rows count as unchanged only when both sessionId and duration match.
                override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                    val oldItem = mDataset[oldItemPosition]
                    val newItem = tmp[newItemPosition]
                    if (oldItem.sessionId != newItem.sessionId) {
                        return false
                    }
                    return oldItem.duration == newItem.duration
                }

                // Rows are matched by sessionId, so a session that moves in the list is treated as
                // the same item.
                override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                    return mDataset[oldItemPosition].sessionId == newData[newItemPosition].sessionId
                }
            }).dispatchUpdatesTo(this)
            mDataset.clear()
            mDataset.addAll(tmp)
            mBooleanArray = SparseBooleanArray(mDataset.size)

            notifyDataSetChanged()
        }

        /**
         * Switching select mode rebinds every row. Leaving it also wipes the stored checked flags,
         * once they exist.
         */
        fun setSelectMode(selectMode: Boolean) {
            this.selectMode = selectMode
            if (!selectMode && ::mBooleanArray.isInitialized) mBooleanArray.clear()
            notifyDataSetChanged()
        }

        fun setOnModifyListener(listener: OtgDeviceCallback) {
            this.modifyListener = listener
        }

        fun setDeleteListeners(listener: OtgDeviceListListener) {
            this.deleteListener = listener
        }

        /**
         * Looks up the row's views once, when the holder is created, so binding only sets their
         * contents.
         */
        class SpaceViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
            val swipeLayout: SwipeLayout
            val deleteLayout: LinearLayout
            val itemLayout : ConstraintLayout
            val select: ImageView
            val title: TextView
            val date: TextView
            val duration: TextView
            val size: TextView
            init {
                itemLayout = itemView.findViewById(R.id.cl_space_item)
                swipeLayout = itemView.findViewById(R.id.sl_space_item)
                deleteLayout = itemView.findViewById(R.id.ll_space_item_del)
                select = itemView.findViewById(R.id.iv_space_item_select)
                title = itemView.findViewById(R.id.tv_space_item_title)
                date = itemView.findViewById(R.id.tv_space_item_date)
                duration = itemView.findViewById(R.id.tv_space_item_duration)
                size = itemView.findViewById(R.id.tv_space_item_size)
            }
        }
    }

    /**
     * Builds the Intent that starts this screen from any Context.
     */
    companion object SpaceManagerLauncher {
        fun createIntent(context: Context): Intent {
            return Intent(context, SpaceManagerActivity::class.java)
        }
    }
}
