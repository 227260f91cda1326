/*
 * Shows a non-cancelable alert dialog with a progress bar and a percentage label, driven through
 * one shared instance held in the companion. The companion's show builds or reuses that instance,
 * and its updateProgress forwards values only while the dialog is showing. The instance
 * updateProgress needs onCreate to have run first, because it writes to the lateinit views filled
 * there.
 */
package com.evrovan.teemo.translatepen.common.view

import android.content.Context
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.view.LayoutInflater
import android.widget.ProgressBar
import android.widget.TextView
import com.evrovan.teemo.translatepen.R

class AppDataUpdateDialog(context: Context, themeResId: Int) : AlertDialog(context, themeResId) {
    private lateinit var progressBar: ProgressBar
    private lateinit var progressText: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        val rootView = LayoutInflater.from(context).inflate(R.layout.dialog_appdata_update, null)
        progressBar = rootView.findViewById(R.id.appdate_progress_bar)
        progressText = rootView.findViewById(R.id.appdate_progress_text)
        // setView is called before super.onCreate so that the AlertDialog setup which follows
        // installs this layout.
        setView(rootView)
        super.onCreate(savedInstanceState)
    }

    fun updateProgress(progress: Int) {
        progressText.text = "$progress%"
        progressBar.progress = progress
    }

    companion object {

        /**
         * A single shared instance. It is created with the context of a show call, and later
         * calls reuse it only while they pass the same context.
         */
        private var dialog: AppDataUpdateDialog? = null
        private var dialogContext: Context? = null

        fun show(context: Context): AppDataUpdateDialog {
            // A new dialog is built when none exists or when the context differs by identity from
            // the one it was built with.
            if (dialog == null || dialogContext !== context) {
                dialog = AppDataUpdateDialog(context, R.style.CommonDialog)
                dialogContext = context
            }
            dialog!!.setCancelable(false)
            dialog!!.show()
            return dialog!!
        }

        fun isShowing(): Boolean {
            return dialog != null && dialog?.isShowing!!
        }

        fun dismiss() {
            dialog?.dismiss()
        }

        fun updateProgress(progress: Int) {
            dialog?.let {
                if (it.isShowing)
                    it.updateProgress(progress)
            }
        }
    }
}
