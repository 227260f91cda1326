/*
 * Shows the sessions stored on a device reached over OTG, each with a readable date, a relative
 * time, a duration and its download state. On creation it adds a state listener to OtgManager and
 * a session listener to OtgDownloadManager, which onDestroy removes again, and then draws the
 * current state at once. A CONNECT_SUCCESS state shows the list and asks OtgManager for the
 * sessions, and the other listed states replace the list with a message. The session query result
 * and the download callbacks are all posted to the UI thread and go into the adapter, which
 * formats each row with the activity's date and duration helpers.
 */
package com.evrovan.teemo.translatepen.business.otg

import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.evrovan.teemo.log.util.*
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.bluetooth.BlueManager
import com.evrovan.teemo.translatepen.hardware.otg.FileStatus
import com.evrovan.teemo.translatepen.hardware.otg.OtgListener
import com.evrovan.teemo.translatepen.hardware.otg.OtgManagerState
import com.evrovan.teemo.translatepen.hardware.otg.OtgSession
import com.evrovan.teemo.translatepen.hardware.otg.OtgStateListener
import com.evrovan.teemo.translatepen.manager.StickManager
import com.evrovan.teemo.translatepen.util.LocaleUtil
import com.evrovan.teemo.translatepen.util.TimeUtils
import kotlinx.android.synthetic.main.activity_otg.*
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class OtgActivity : AppCompatActivity() {

    private val stateListener = object : OtgStateListener {
        override fun onStateChange(preState: OtgManagerState, curState: OtgManagerState) {
            updateStateViews(curState)
        }
    }

    /**
     * NOT_SUPPORT, NOT_CONNECT and CONNECT_SUCCESS switch between the list and the message, and
     * any other state leaves both views as they were. Sessions are queried only on
     * CONNECT_SUCCESS. The result is applied through runOnUiThread because the adapter and the
     * RecyclerView may only be changed on the main thread.
     */
    private fun updateStateViews(state: OtgManagerState) {
        when (state) {
            OtgManagerState.NOT_SUPPORT -> {
                otg_list.hide()
                otg_toast.show()
                otg_toast.text = getString(R.string.phone_not_support_otg)
            }
            OtgManagerState.NOT_CONNECT -> {
                otg_list.hide()
                otg_toast.show()
                otg_toast.text = getString(R.string.not_pen_found)
            }
            OtgManagerState.CONNECT_SUCCESS -> {
                otg_list.show()
                otg_toast.hide()
            }
            else -> {}
        }
        if (state == OtgManagerState.CONNECT_SUCCESS) {
            OtgManager.INSTANCE.querySessions(
                    BlueManager.getInstance().wifiDeviceId,
                    BlueManager.getInstance().channelName) { sessions ->
                logDebug(this, "setData $sessions")
                runOnUiThread {
                    adapter.updateSessions(sessions)
                }
            }
        }
    }

    /**
     * Every callback moves its work to the UI thread before it touches the adapter. A session
     * change resets the shown percentage to 0 for the new session id.
     */
    private val sessionListener = object : OtgListener {
        override fun onSessionChanged(sessionId: Int) {
            runOnUiThread { adapter.updateProgress(sessionId, 0) }
        }

        override fun onProgressUpdate(percent: Int, retainTime: Int, sessionId: Int) {
            runOnUiThread { adapter.updateProgress(sessionId, percent) }
        }

        override fun onError(code: Int) {
            runOnUiThread { adapter.updateProgress(code, 100) }
        }
    }

    private var otgManager = OtgManager.INSTANCE

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_otg)
        setStatusBar(this, -1, "light")
        iv_header_left.setOnClickListener {
            finish()
        }
        header_tv_title.text = getString(R.string.otg_trans)
        otg_list.layoutManager = LinearLayoutManager(this)
        // The adapter is assigned before the listeners are added and before updateStateViews runs,
        // because both paths use it and reading the lateinit field before this line would throw.
        adapter = OtgAdapter()
        otg_list.adapter = adapter
        OtgDownloadManager.INSTANCE.addListener(sessionListener)
        OtgManager.INSTANCE.addListener(stateListener)
        // Draws the state that already held before stateListener was added, so the screen is right
        // even if no change follows.
        updateStateViews(OtgManager.INSTANCE.state)
    }

    /**
     * The listeners are removed so that later callbacks no longer reach this destroyed activity or
     * its views.
     */
    override fun onDestroy() {
        super.onDestroy()
        OtgDownloadManager.INSTANCE.removeListener(sessionListener)
        OtgManager.INSTANCE.removeListener(stateListener)
    }

    /**
     * The date pattern comes from a string resource that depends on the locale. In the China
     * locale the date is followed by a suffix, and in every other locale a prefix comes before the
     * date.
     */
    private fun formatDate(timestamp:Long) : String {
        val format = SimpleDateFormat(TimeUtils.getString(if (LocaleUtil.currentLocale() == Locale.CHINA) R.string.format_date_no_year else R.string.format_date),Locale.getDefault())
        if (LocaleUtil.currentLocale() != Locale.CHINA) {
            return TimeUtils.getString(R.string.recording_on_date) + format.format(Date(timestamp))
        }
        return format.format(Date(timestamp)) + getString(R.string._record)
    }

    /**
     * A timestamp 7 or more local days old gets month and day with the year, and the year is left
     * out only when it is the current year and the locale is China. A timestamp with the same day
     * of month as now shows just the time, and anything else uses the weekday pattern. For
     * example, at 09:00 on the 10th, 08:00 that day gives "08:00", and a time on the 2nd of the
     * same month, 8 days back, gives a full month/day date.
     */
    private fun formatRelativeTime(timestamp: Long): String {
        val currentTime = System.currentTimeMillis()
        val cal = Calendar.getInstance()
        cal.timeInMillis = currentTime
        val currentYear = cal.get(Calendar.YEAR)
        val currentMonth = cal.get(Calendar.MONTH)
        val currentDay = cal.get(Calendar.DAY_OF_MONTH)
        cal.timeInMillis = timestamp
        val sessionYear = cal.get(Calendar.YEAR)
        val sessionMonth = cal.get(Calendar.MONTH)
        val sessionDay = cal.get(Calendar.DAY_OF_MONTH)
        val format = when {
            daysBetween(currentTime, timestamp) >= 7 -> {
                if (currentYear == sessionYear && LocaleUtil.currentLocale() == Locale.CHINA) SimpleDateFormat("MM/dd HH:mm") else SimpleDateFormat("MM/dd/yyyy HH:mm")
            }
            currentDay == sessionDay -> {
                SimpleDateFormat("HH:mm")
            }
            else -> {
                SimpleDateFormat(TimeUtils.getString(R.string.format_date_week))
            }
        }
        return format.format(Date(timestamp))
    }

    /**
     * Counts whole days between the two local midnights, startMillis minus endMillis. It is
     * negative when endMillis is later. For example, yesterday 23:59 against today 00:01 gives 1.
     */
    private fun daysBetween(startMillis: Long, endMillis: Long): Int {
        val cal = Calendar.getInstance()
        cal.timeInMillis = startMillis
        cal.set(Calendar.HOUR_OF_DAY, 0)
        cal.set(Calendar.MINUTE, 0)
        cal.set(Calendar.SECOND, 0)
        cal.set(Calendar.MILLISECOND, 0)
        val startMidnight = cal.timeInMillis

        cal.timeInMillis = endMillis
        cal.set(Calendar.HOUR_OF_DAY, 0)
        cal.set(Calendar.MINUTE, 0)
        cal.set(Calendar.SECOND, 0)
        cal.set(Calendar.MILLISECOND, 0)
        val endMidnight = cal.timeInMillis
        val days = (startMidnight - endMidnight) / (1000 * 3600 * 24)

        return days.toInt()
    }

    /**
     * Splits a count of seconds into hours, minutes and seconds. Leading units that are zero are
     * left out, but after the first shown unit the smaller ones are shown even when they are zero.
     * For example, 3725 gives 1 hour 2 minutes 5 seconds, 60 gives 1 minute 0 seconds, and 0 gives
     * an empty string.
     */
    private fun formatDurationText(duration: Int) : String {
        val seconds = duration % 60
        val minutes = duration / 60 % 60
        val hours = duration / 60 / 60
        return (if (hours > 0) hours.toString() + getString(R.string.hour) else "") +
                (if (hours > 0 || minutes > 0) minutes.toString() + getString(R.string.minute) else "") +
                (if (hours > 0 || minutes > 0 || seconds > 0) seconds.toString() + getString(R.string.second) else "")
    }

    lateinit var adapter: OtgAdapter

    /**
     * Looks up each child view once per inflated row, so binding a row does not repeat
     * findViewById.
     */
    class VH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleView = itemView.findViewById<TextView>(R.id.otg_title)
        val dateView = itemView.findViewById<TextView>(R.id.otg_date)
        val durationView = itemView.findViewById<TextView>(R.id.otg_duration)
        val percentView = itemView.findViewById<TextView>(R.id.otg_percent)
        val itemLayout = itemView.findViewById<ConstraintLayout>(R.id.otg_item)
    }

    /**
     * An inner class, so it can call the activity's formatters and getString. It keeps only one
     * active id with one percentage, so at most one unfinished row shows a live percent.
     */
    inner class OtgAdapter(
        private val sessions: ArrayList<OtgSession> = ArrayList()
    ) : RecyclerView.Adapter<VH>() {

        private var progressPercent = 0
        private var activeSessionId = -1

        /**
         * Replaces the whole list and clears the active session so that no old percent is drawn
         * again. A null list has the same effect as an empty one.
         */
        fun updateSessions(s: List<OtgSession>?) {
            logDebug(this@OtgAdapter, "sessions: $s")
            activeSessionId = -1
            if (s != null) {
                sessions.clear()
                sessions.addAll(s)
                notifyDataSetChanged()
            } else {
                sessions.clear()
                notifyDataSetChanged()
            }
        }

        /**
         * Ids that are not in the list are ignored. Only the matching row is redrawn, so a row
         * that was active before keeps its old percent until it is bound again.
         */
        fun updateProgress(
            sessionId: Int,
            progress: Int
        ) {
            val idx = sessions.indexOfFirst {
                it.sessionId == sessionId
            }
            logDebug(this@OtgAdapter, "find $idx")
            if (idx >= 0) {
                progressPercent = progress
                activeSessionId = sessionId
                notifyItemChanged(idx)
            }
        }

        override fun onBindViewHolder(holder: VH, position: Int) {
            bindItem(holder, position)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH =
                createItemViewHolder(parent, viewType)

        fun createItemViewHolder(parent: ViewGroup, viewType: Int): VH {
            val view = LayoutInflater.from(this@OtgActivity)
                    .inflate(R.layout.item_otg_item, parent, false)
            return VH(view)
        }

        override fun getItemCount(): Int {
            return sessions.size
        }

        fun bindItem(holder: VH, position: Int) {
            val session = sessions[position]
            // session ids are timestamps in seconds
            holder.titleView.text = formatDate(session.sessionId * 1000L)
            holder.dateView.text = formatRelativeTime(session.sessionId * 1000L)
            // The duration is divided by 1000 to get seconds before formatting.
            holder.durationView.text = formatDurationText((session.duration / 1000).toInt())
            // A row with FINISH status always shows the downloaded label, whatever the progress
            // is. Any other row shows a percent only while it is the active session.
            if (session.status == FileStatus.FINISH) {
                holder.percentView.show()
                holder.percentView.text = getString(R.string.have_downed)
            } else {
                if (activeSessionId == session.sessionId) {
                    holder.percentView.show()
                    holder.percentView.text = "$progressPercent%"
                } else {
                    holder.percentView.hide()
                }
            }
            // A click on a row only writes to the log.
            holder.itemLayout.setOnClickListener {
                logDebug(this@OtgAdapter, "click session: ${session.sessionId}")
            }
        }
    }
}
