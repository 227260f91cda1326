/*
 * Presents a full-screen export chooser for a session passed in through the fragment arguments.
 * Choosing TXT, Word or SRT logs a page event, passes the matching ExportType to the registered
 * listener, disables the tapped row and closes the dialog. Tapping the backdrop or cancel closes
 * the dialog without exporting. If no listener has been set, a choice is only logged.
 */
package com.evrovan.teemo.translatepen.business.shorthand.view

import android.os.Bundle
import android.os.Parcelable
import android.support.constraint.ConstraintLayout
import android.support.v4.app.DialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import com.evrovan.teemo.translatepen.Page
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.Tag
import com.evrovan.teemo.translatepen.pingback.PingbackManager
import com.evrovan.teemo.translatepen.room.Session

class ExportTextDialog : DialogFragment() {

    private var viewCache: HashMap<Any, Any>? = null
    private var exportTextListener: ExportListener? = null
    /**
     * Assigned from the arguments in onCreateView. Because it is lateinit, reading it before then,
     * or when no arguments were given, throws.
     */
    lateinit var session: Session


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Dialog_FullScreen)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Zero decor padding and MATCH_PARENT sizes let the layout fill the screen. Setting
        // windowAnimations to 0 turns off the window's enter and exit animations.
        dialog.window.decorView.setPadding(0, 0, 0, 0)
        dialog.window.attributes.width = WindowManager.LayoutParams.MATCH_PARENT
        dialog.window.attributes.height = WindowManager.LayoutParams.MATCH_PARENT
        dialog.window.attributes.windowAnimations = 0
        val root = inflater.inflate(R.layout.dialog_export_text, null)
        arguments?.run {
            // The value under this key must be a Session. A missing value or any other type makes
            // the cast throw.
            session = getParcelable<Parcelable>("bundle_key_export_text") as Session
        }
        root.findViewById<TextView>(R.id.tv_export_cancle).setOnClickListener {
            dismiss()
            root.findViewById<TextView>(R.id.tv_export_cancle).isEnabled = false
        }
        root.findViewById<ConstraintLayout>(R.id.cl_root_viewer).setOnClickListener {
            // A backdrop tap reuses the cancel handler, then disables the backdrop so that
            // repeated taps do nothing more.
            root.findViewById<TextView>(R.id.tv_export_cancle).performClick()
            root.findViewById<ConstraintLayout>(R.id.cl_root_viewer).isEnabled = false
        }
        root.findViewById<ConstraintLayout>(R.id.cl_export_txt).setOnClickListener {
            PingbackManager.getInstance(context).pingPage(Page.tr_shorthand, Tag.M_DCWJGSTXT)
            // The listener is called before dismiss, so it runs while the dialog is still showing.
            exportTextListener?.onExport(ExportType.TXT)
            root.findViewById<ConstraintLayout>(R.id.cl_export_txt).isEnabled = false
            dismiss()
        }
        root.findViewById<ConstraintLayout>(R.id.cl_export_word).setOnClickListener {
            PingbackManager.getInstance(context).pingPage(Page.tr_shorthand, Tag.M_DCWJGSWORD)
            exportTextListener?.onExport(ExportType.WORD)
            root.findViewById<ConstraintLayout>(R.id.cl_export_word).isEnabled = false
            dismiss()
        }
        root.findViewById<ConstraintLayout>(R.id.cl_export_srt).setOnClickListener {
            PingbackManager.getInstance(context).pingPage(Page.tr_shorthand, Tag.M_DCWJGSSRT)
            exportTextListener?.onExport(ExportType.SRT)
            root.findViewById<ConstraintLayout>(R.id.cl_export_srt).isEnabled = false
            dismiss()
        }
        return root
    }

    fun setOnExportTextListener(listener: ExportListener) {
        this.exportTextListener = listener
    }

    fun clearViewCache() {
        viewCache?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    companion object {
        private const val TAG = "com.evrovan.teemo.translatepen.business.shorthand.view.ExportTextDialog"
    }
}
