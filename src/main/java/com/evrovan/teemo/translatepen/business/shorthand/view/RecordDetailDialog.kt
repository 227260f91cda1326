/*
 * Full-screen dialog fragment that shows a recording session's creation time, modification time,
 * duration, size text and word count. A caller puts the Session into the fragment arguments with
 * attachSession and may pass a TimerController through setOnRecordMoreSettingListener. Both must
 * happen before the view is created, because onCreateView reads them once to fill in the text.
 * Tapping the background or the cancel button dismisses the dialog.
 */
package com.evrovan.teemo.translatepen.business.shorthand.view

import android.os.Bundle
import android.os.Parcelable
import android.support.constraint.ConstraintLayout
import android.support.v4.app.DialogFragment
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.room.Session
import com.evrovan.teemo.translatepen.util.TimeUtils
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class RecordDetailDialog : DialogFragment() {

    /**
     * Filled from the arguments in onCreateView; if no arguments were attached, it must be
     * assigned directly first, or the first read throws UninitializedPropertyAccessException.
     */
    lateinit var session: Session

    private var timerController: TimerController? = null

    companion object {
        private var tagName = RecordDetailDialog::class.java.canonicalName

        fun getTag(): String = tagName

        fun newInstance(): RecordDetailDialog = RecordDetailDialog()

        /**
         * Stores the session under the same key onCreateView reads back; a null fragment is left
         * untouched, and any existing arguments are replaced by the new bundle.
         */
        fun attachSession(record: Fragment?, session: Session) {
            val recordMoreBundle = Bundle()
            recordMoreBundle.putParcelable("bundle_key_record_more", session)
            record?.arguments = recordMoreBundle
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Dialog_FullScreen)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Zero padding and MATCH_PARENT size let the window fill the screen, and a zero animation
        // resource turns window animations off.
        dialog.window.decorView.setPadding(0, 0, 0, 0)
        dialog.window.attributes.width = ViewGroup.LayoutParams.MATCH_PARENT
        dialog.window.attributes.height = ViewGroup.LayoutParams.MATCH_PARENT
        dialog.window.attributes.windowAnimations = 0

        var view: View = inflater.inflate(R.layout.layout_record_detail, null)

        val recordBundle = arguments
        if (recordBundle != null) {
            session = recordBundle.getParcelable<Parcelable>("bundle_key_record_more") as Session
        }

        val createTimeFormat = getString(R.string.format_date_all)

        val updateTimeSimpleFormat = SimpleDateFormat(createTimeFormat, Locale.getDefault())

        val updateTime: String

        // A controller whose stay time is 0 falls back to the session's updatedAt, and so does a
        // missing controller; any other stay time, e.g. 5000, is used as the modification time.
        val modifytime = if (timerController != null && timerController!!.getStayTime() == 0L)
            session.updatedAt
        else timerController?.getStayTime() ?: session.updatedAt

        // the modify time is never shown earlier than the creation time
        updateTime = if (modifytime < session.remoteId * 1000) {
            // remoteId is multiplied by 1000 to get milliseconds for Date, e.g. 1600000000 becomes
            // 1600000000000.
            updateTimeSimpleFormat.format(Date(session.remoteId * 1000L))
        } else {
            updateTimeSimpleFormat.format(Date(modifytime))
        }

        val createTime = updateTimeSimpleFormat.format(Date(session.remoteId * 1000L))

        view.findViewById<TextView>(R.id.tv_record_createtime).text = getString(R.string.record_create_time) + "" + createTime
        view.findViewById<TextView>(R.id.tv_record_modifytime).text = getString(R.string.record_modify_time) + "" + updateTime
        // Duration is in milliseconds and shown in whole seconds, e.g. 90500 becomes 90; a null
        // duration shows as 0.
        view.findViewById<TextView>(R.id.tv_record_time).text = getString(R.string.record_time_length) + "" + TimeUtils.formatDuration((session.duration ?: 0) / 1000L)
        // Without controller text, the size row keeps whatever text the layout defines.
        if (timerController?.getCurrentText() != null) {
            view.findViewById<TextView>(R.id.tv_record_recordsize).text = getString(R.string.record_file_size) + "" + timerController?.getCurrentText()
        }
        view.findViewById<TextView>(R.id.tv_record_wordnum).text = getString(R.string.record_text_num_detail, session.wordcount)

        view.findViewById<ConstraintLayout>(R.id.cl_root_viewer).setOnClickListener { dismiss() }
        view.findViewById<TextView>(R.id.tv_cancel).setOnClickListener { dismiss() }
        return view
    }

    fun setOnRecordMoreSettingListener(listener: TimerController) {
        this.timerController = listener
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
