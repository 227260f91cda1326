/*
 * Full-screen dialog showing the progress of a file import run by FileReceiverManager. While the
 * fragment lives it observes the manager's file names, status events and total count, and it stops
 * observing in releaseResources. Status events drive the UI: dismissing, toasts, finishing the
 * host activity and progress text. The back key and the button both ask the manager to cancel.
 */
package com.evrovan.teemo.translatepen.business.filetrans.importoutermedia

import android.arch.lifecycle.Observer
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.evrovan.teemo.log.util.logDebug
import com.evrovan.teemo.log.util.toastAtGravity
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.business.filetrans.base.BaseMVPDialogFragment
import com.evrovan.teemo.translatepen.business.filetrans.dialogstate.DialogEvent
import com.evrovan.teemo.translatepen.business.filetrans.dialogstate.ImportFailEvent
import com.evrovan.teemo.translatepen.business.filetrans.dialogstate.ImportCancelEvent
import com.evrovan.teemo.translatepen.business.filetrans.dialogstate.ViewportChangeEvent
import com.evrovan.teemo.translatepen.business.filetrans.lifecycle.DialogVisibilityListener

class FileReceiverDialogFragment : BaseMVPDialogFragment() {

    companion object {
        @get:JvmName("fragmentTag")
        private val fragmentTag by lazy { "file_receiver_fragment" }

        fun getFragmentTag() = fragmentTag
    }

    private var fileListValue: List<String>? = null
    private var importCount = 0 // 导入文件数量
    private var messageView: TextView? = null   // 提示文案
    private var messageWrapper: ViewGroup? = null   // 提示文案容器
    private var buttonView: TextView? = null    // 按钮
    private var buttonWrapper: ViewGroup? = null    // 按钮容器
    /**
     * When true, a cancel event of dialogType 2 also finishes the host activity.
     */
    var finishOnDismiss: Boolean = false

    /**
     * Each observer skips null values.
     */
    private val eventObserver = Observer<DialogEvent> { if (it != null) handleEvent(it) }
    private val fileListObserver = Observer<List<String>> { if (it != null) setFileList(it) }
    /**
     * Holds the total file count, which picks the counted or plain cancel message.
     */
    private val progressObserver = Observer<Int> { if (it != null) importCount = it }

    fun setFileList(value: List<String>?) {
        fileListValue = value
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_file_receiver
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Dialog_FullScreen)
    }

    override fun onResume() {
        super.onResume()

        // Without a view there is nothing to focus; otherwise the root view takes focus so its key
        // listener receives the back key.
        view?:return
        view!!.isFocusableInTouchMode = true
        view!!.requestFocus()
        // Back is consumed and turned into a cancel request instead of closing the dialog
        // directly; other keys pass through.
        view!!.setOnKeyListener { v, keyCode, event ->
            if(keyCode == KeyEvent.KEYCODE_BACK) {
                handleCancel()
                return@setOnKeyListener true
            }
            false
        }
    }

    override fun initViews(rootView: View) {
        messageView = rootView.findViewById(R.id.dialog_file_receiver_msg)
        messageWrapper = rootView.findViewById(R.id.dialog_file_receiver_msg_wrapper)
        buttonView = rootView.findViewById(R.id.dialog_file_receiver_btn)
        buttonWrapper = rootView.findViewById(R.id.dialog_file_receiver_btn_wrapper)

        buttonWrapper!!.setOnClickListener {
            handleCancel()
        }
        FileReceiverManager.getInstance().fileNames.observe(this, fileListObserver)
        FileReceiverManager.getInstance().status.observe(this, eventObserver)
        FileReceiverManager.getInstance().totalCount.observe(this, progressObserver)

        // Touches outside do not close the dialog.
        dialog.setCanceledOnTouchOutside(false)
    }

    override fun releaseResources() {
        FileReceiverManager.getInstance().fileNames.removeObserver(fileListObserver)
        FileReceiverManager.getInstance().status.removeObserver(eventObserver)
        FileReceiverManager.getInstance().totalCount.removeObserver(progressObserver)
    }

    /**
     * Nothing is dismissed here; the dialog changes only when status events arrive.
     */
    private fun handleCancel() {
        logDebug(this, "debug_ang", " FileReceiverDialogFragment handleCancel: ")
        FileReceiverManager.getInstance().cancel()
    }

    private fun handleEvent(event: DialogEvent) {
        // 1 dismisses; 2 with value 1 shows the import_success toast and finishes the activity; 3
        // with dialogType 2 shows a cancel toast; 4 updates the progress text; other ids do
        // nothing.
        when (event.eventId) {
            1 -> {
                dismiss()
            }
            2 -> {
                val changeEvent = event as ImportCancelEvent
                if (changeEvent.value == 1) {
                    toastAtGravity(this, resources.getString(R.string.import_success), Gravity.CENTER)
                    activity?.finish()
                }
            }

            3 -> {
                val successEvent = event as ImportFailEvent
                val type = successEvent.dialogType
                if (type == 2) {
                    // 取消导入
                    if (importCount > 1) {
                        // With more than one file the message shows the size of failedList; a
                        // single file gets the plain cancel text.
                        toastAtGravity(this, resources.getString(R.string.import_cancel_count, successEvent.failedList?.size), Gravity.CENTER)
                    } else {
                        toastAtGravity(this, resources.getString(R.string.import_cancel), Gravity.CENTER)
                    }

                    if (finishOnDismiss) {
                        activity?.finish()
                    }
                }
            }

            // 进度上报
            4 -> {
                val extraEvent = event as ViewportChangeEvent

                context?.let { ctx ->
                    val scale = (extraEvent.scale * 100).toInt()
                    // For several files, width + 1 and height fill importing_count, so width 0 of
                    // height 3 reads as file 1 of 3; a single file shows only the percent.
                    if (extraEvent.height > 1) {
                        messageView!!.text = ctx.resources.getString(R.string.importing_count, extraEvent.width + 1, extraEvent.height, scale)
                    } else {
                        messageView!!.text = ctx.resources.getString(R.string.importing, scale)
                    }
                }

                // The button reads cancel while progress is shown.
                buttonView!!.setText(R.string.cancel)
            }
        }
    }

    override fun getPresenter(): DialogVisibilityListener? {
        return null
    }
}
