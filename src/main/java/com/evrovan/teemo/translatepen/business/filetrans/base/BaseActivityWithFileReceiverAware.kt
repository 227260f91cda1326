/*
 * Watches the shared FileReceiverManager status while the activity is resumed and turns each
 * DialogEvent into UI: a failure dialog, a cancel toast, or the file-receiver dialog. The observer
 * is registered in onResume and removed in onPause, and onPause also dismisses the receiver
 * dialog. Subclasses steer the flow through shouldFinishOnCancel and isTopDisplay. isTopDisplay is
 * copied into the dialog's finishOnDismiss, which the cancel branch reads to decide whether to
 * finish.
 */
package com.evrovan.teemo.translatepen.business.filetrans.base

import android.arch.lifecycle.Observer
import android.view.Gravity
import com.evrovan.teemo.log.util.logDebug
import com.evrovan.teemo.log.util.toastAtGravity
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.business.BaseActivity
import com.evrovan.teemo.translatepen.business.filetrans.dialogstate.DialogEvent
import com.evrovan.teemo.translatepen.business.filetrans.dialogstate.ImportFailEvent
import com.evrovan.teemo.translatepen.business.filetrans.fragments.FragmentFinder
import com.evrovan.teemo.translatepen.business.filetrans.importoutermedia.FileReceiverDialogFragment
import com.evrovan.teemo.translatepen.business.filetrans.importoutermedia.FileReceiverManager
import com.evrovan.teemo.translatepen.business.filetrans.importoutermedia.importfail.ImportFailDialogFragment

abstract class BaseActivityWithFileReceiverAware : BaseActivity() {

    /**
     * Kept in a field so the same instance passed to observe can be removed in onPause.
     */
    private val dialogStateObserver = Observer<DialogEvent> { handleDialogState(it) }
    /**
     * Null until showFileReceiverDialog first runs; onPause dismisses it and the cancel branch
     * reads its finishOnDismiss.
     */
    private var fileReceiverDialog: FileReceiverDialogFragment? = null

    private fun handleDialogState(state: DialogEvent?) {
        // A null event is not accepted: the !! throws before the when is reached.
        logDebug(this, "debug_cl", "DialogState: ${state!!}")
        when (state) {
            is ImportFailEvent -> {
                when (state.dialogType) {
                    ImportFailEvent.DIALOG_TYPE_FAIL -> {
                        // The cast requires failedList to be a non-null ArrayList, not just any
                        // List.
                        ImportFailDialogFragment.show(supportFragmentManager, state.failedList as ArrayList<String>, shouldFinishOnCancel())
                    }
                    ImportFailEvent.DIALOG_TYPE_CANCEL -> {
                        // With totalCount 3 and two failed entries, the count string gets 2; with
                        // totalCount 1 the plain cancel text is used.
                        val cancelText = if (state.totalCount > 1) {
                            resources.getString(R.string.import_cancel_count, state.failedList?.size)
                        } else {
                            resources.getString(R.string.import_cancel)
                        }
                        toastAtGravity(this@BaseActivityWithFileReceiverAware, cancelText, Gravity.CENTER)
                        // Finishes only if a receiver dialog was shown from an activity whose
                        // isTopDisplay returned true.
                        if (fileReceiverDialog?.finishOnDismiss == true) {
                            finish()
                        }
                    }
                }
            }
            else -> {
                // Every event that is not an ImportFailEvent opens the receiver dialog, including
                // cancel and viewport events; an ImportFailEvent with an unknown dialogType does
                // nothing.
                showFileReceiverDialog()
            }
        }
    }

    open fun shouldFinishOnCancel(): Boolean = false

    private fun createFileReceiverDialog() : FileReceiverDialogFragment {
        return FragmentFinder.findOrCreateFragment(supportFragmentManager, FileReceiverDialogFragment.getFragmentTag(), FileReceiverFragmentCreator())
    }

    open fun isTopDisplay(): Boolean = false

    override fun onResume() {
        super.onResume()
        // Paired with removeObserver in onPause, so events are delivered only between resume and
        // pause.
        FileReceiverManager.getInstance().status.observe(this, dialogStateObserver)
    }

    override fun onPause() {
        super.onPause()
        logDebug(this, "debug_ang", "BaseActivityWithFileReceiverAware onPause: ")
        // Dismisses before unregistering, so no stale dialog stays on screen after the activity
        // leaves the foreground.
        fileReceiverDialog?.let {
            logDebug(this, "debug_ang", "onPause: dismiss")
            it.dismiss()
        }
        FileReceiverManager.getInstance().status.removeObserver(dialogStateObserver)
    }

    protected fun showFileReceiverDialog() {
        fileReceiverDialog = createFileReceiverDialog()
        fileReceiverDialog?.apply {
            // Set on every call, before show, so the flag reflects this activity.
            finishOnDismiss = isTopDisplay()
            // The isAdded check keeps the same fragment from being added twice.
            if(!isAdded) {
                logDebug(this@BaseActivityWithFileReceiverAware, "debug_ang_dialog", "showFileReceiverTopDialogFragment: ")
                show(supportFragmentManager, FileReceiverDialogFragment.getFragmentTag())
            }
        }
    }

    class FileReceiverFragmentCreator : FragmentFinder.FragmentCreator<FileReceiverDialogFragment> {
        override fun create(): FileReceiverDialogFragment = FileReceiverDialogFragment()
    }
}
