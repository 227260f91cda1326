/*
 * Shows a full-screen, untitled menu of actions for one recorded Session and reports each choice
 * to a TimerController listener. A caller creates it with newInstance, puts the session in its
 * arguments with setSessionArguments and registers a listener before showing it. onCreateView
 * reads the session back, shows or hides rows by locale and session type, fills the address from
 * JSON and wires each row to dismiss the dialog.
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
import com.google.gson.Gson
import com.evrovan.teemo.log.util.hide
import com.evrovan.teemo.translatepen.Page
import com.evrovan.teemo.log.util.show
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.Tag
import com.evrovan.teemo.translatepen.bean.PoiJson
import com.evrovan.teemo.translatepen.pingback.PingbackManager
import com.evrovan.teemo.translatepen.room.RecordType
import com.evrovan.teemo.translatepen.room.Session
import com.evrovan.teemo.translatepen.room.SessionType
import com.evrovan.teemo.translatepen.util.LocaleUtil
import java.util.Locale

class RecordMoreDialog : DialogFragment() {

    companion object {

        private var TAG: String = RecordMoreDialog::class.java.name

        fun getTag(): String {
            return TAG
        }

        fun newInstance(): RecordMoreDialog {
            return RecordMoreDialog()
        }

        /**
         * Stores the session under the key that onCreateView reads; this replaces any arguments
         * the fragment already had, and a null fragment is skipped silently.
         */
        fun setSessionArguments(fragment: Fragment?, session: Session) {
            val args = Bundle()
            args.putParcelable("bundle_key_record_more", session)
            fragment?.arguments = args
        }
    }

    /**
     * Set only from the arguments in onCreateView; if none were given, the first read of session
     * throws UninitializedPropertyAccessException.
     */
    lateinit var session: Session
    /**
     * Null until setOnRecordMoreSettingListener is called; every callback uses a safe call, so the
     * rows still dismiss without a listener.
     */
    private var listener: TimerController? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Dialog_FullScreen);
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Zero padding and MATCH_PARENT width and height, with the full-screen style from
        // onCreate, let the layout cover the whole screen; window animations are turned off.
        dialog.window.decorView.setPadding(0, 0, 0, 0)
        dialog.window.attributes.width = ViewGroup.LayoutParams.MATCH_PARENT
        dialog.window.attributes.height = ViewGroup.LayoutParams.MATCH_PARENT
        dialog.window.attributes.windowAnimations = 0
        val viewer = inflater.inflate(R.layout.dialog_shorthand_record_info_new, null)
        val arguments = getArguments()
        if (arguments != null) {
            session = arguments.getParcelable<Parcelable>("bundle_key_record_more") as Session
        }
        val clRecordAddress = viewer.findViewById<ConstraintLayout>(R.id.cl_record_address)
        // The address row appears only under the China locale and for non-Memo sessions, though
        // its click listener below is still attached when it is hidden.
        if (LocaleUtil.currentLocale() == Locale.CHINA && session.type != SessionType.Memo) {
            clRecordAddress.show()
        } else {
            clRecordAddress.hide()
        }
        // The tag row calls onCancel before dismissing, while the other-info and delete rows
        // dismiss first and then call onRelease or onStart.
        viewer.findViewById<ConstraintLayout>(R.id.cl_tag).setOnClickListener {
            listener?.onCancel()
            dismiss()
        }
        viewer.findViewById<ConstraintLayout>(R.id.cl_root_viewer).setOnClickListener {
            dismiss()
        }
        viewer.findViewById<ConstraintLayout>(R.id.cl_other_record_info).setOnClickListener {
            dismiss()
            listener?.onRelease()
        }
        viewer.findViewById<ConstraintLayout>(R.id.cl_record_del).setOnClickListener {
            PingbackManager.getInstance(context).ping(Page.tr_record_shorthand.name, Tag.record_detail_page_delete.name)
            dismiss()
            listener?.onStart()
        }
        viewer.findViewById<TextView>(R.id.tv_recordinfo_cancle).setOnClickListener {
            dismiss()
        }
        if (session.address.isNullOrEmpty()) {
            viewer.findViewById<TextView>(R.id.tv_record_address).text = getString(R.string.empty)
        } else {
            // The address is stored as JSON text, and Gson throws JsonSyntaxException on malformed
            // input; a parsed but empty name shows the empty string in grey.
            val poiJson = Gson().fromJson(session.address, PoiJson::class.java)
            if (poiJson.name.isNotEmpty()) {
                viewer.findViewById<TextView>(R.id.tv_record_address).apply {
                    text = poiJson.name
                }
            } else {
                viewer.findViewById<TextView>(R.id.tv_record_address).text = getString(R.string.empty)
                viewer.findViewById<TextView>(R.id.tv_record_address).setTextColor(resources.getColor(R.color._908F9D))
            }
        }
        viewer.findViewById<ConstraintLayout>(R.id.cl_record_address).setOnClickListener {
            PingbackManager.getInstance(context).pingPage(Page.tr_record_shorthand, Tag.M_DJGD_LYWZ)
            listener?.onResume()
            dismiss()
        }
        // 同传设置标签按钮
        if (session.type == SessionType.Simultaneous || session.recordType == RecordType.Memo) {
            // Simultaneous sessions and Memo recordings lose the tag row and its placeholder, so
            // the onCancel path cannot be reached for them.
            val clTag = viewer.findViewById<ConstraintLayout>(R.id.cl_tag)
            clTag.hide()
            viewer.findViewById<View>(R.id.v_placeholder_1).hide()
        }
        return viewer
    }

    /**
     * Must be called before the user taps a row; a later call replaces the earlier listener.
     */
    fun setOnRecordMoreSettingListener(listener: TimerController) {
        this.listener = listener
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
