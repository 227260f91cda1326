/*
 * Shows the records picked for a paid order, lets the user change each record's language and
 * field, and submits the order. The records come in through Launcher.start as an intent extra, or
 * from the saved-state bundle after recreation, under the same key. They are handed to
 * OrderConfirmViewModel, which owns them from then on. Four LiveData streams from the view model
 * drive the screen: the record list and total length, whether the create button is enabled, the
 * order-creation state, and whether the retry button shows. Language changes go out to
 * LanguageSelectActivity (request 3901) and come back through onActivityResult into the view
 * model, while a successful order opens OrderPayActivity (request 3001).
 */
package com.evrovan.teemo.translatepen.business.pay

import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.SystemClock
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.evrovan.teemo.log.util.getLoadingDialog
import com.evrovan.teemo.log.util.setStatusBar
import com.evrovan.teemo.log.util.viewById
import com.evrovan.teemo.translatepen.Page
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.Tag
import com.evrovan.teemo.translatepen.business.BaseActivity
import com.evrovan.teemo.translatepen.business.state.LoadStateWithData
import com.evrovan.teemo.translatepen.common.view.CommonDialog
import com.evrovan.teemo.translatepen.pingback.PingbackManager
import com.evrovan.teemo.translatepen.util.ToastUtil

class OrderConfirmActivity : BaseActivity() {


    /**
     * Views are read through .value, which can be null, so every use below goes through a safe
     * call.
     */
    private val recordList = viewById<RecyclerView>(R.id.record_list)
    private val totalLengthText = viewById<TextView>(R.id.total_length_text)
    private val createOrderBtn = viewById<TextView>(R.id.create_order_btn)
    private val retryBtn = viewById<TextView>(R.id.retry_btn)
    /**
     * A single adapter instance, filled each time showTotalLength receives a new record list.
     */
    private val adapter = ToConfirmedRecordListAdapter()

    /**
     * Created on first use by showLoading and set back to null by dismissLoading, so the next
     * loading phase builds a fresh dialog.
     */
    private var loadingDialog: MaterialDialog? = null
    /**
     * Built on the first exit request and reused on every later one.
     */
    private var exitDialog: CommonDialog? = null

    companion object Launcher {
        /**
         * The extra key here must match the key read in onCreate and written in
         * onSaveInstanceState.
         */
        fun start(activity: Activity, items: ArrayList<SimpleRecord>) {
            val intent = Intent(activity, OrderConfirmActivity::class.java)
            intent.putParcelableArrayListExtra("intent_key_items", items)
            activity.startActivity(intent)
        }

    }

    private val createButtonStateObserver = object : Observer<Boolean> {
        override fun onChanged(o: Boolean?) {
            setCreateButtonEnabled(o!!)
        }
    }

    private val recordsObserver = object : Observer<List<OrderConfirmViewModel.ProgressRecord>> {
        override fun onChanged(p0: List<OrderConfirmViewModel.ProgressRecord>?) {
            showTotalLength(p0!!)
        }
    }

    private val orderResultObserver = object : Observer<LoadStateWithData<CreateTransOrderResponse>> {
        override fun onChanged(p0: LoadStateWithData<CreateTransOrderResponse>?) {
            handleCreateOrderResult(p0!!)
        }
    }

    private val retryVisibilityObserver = object : Observer<Boolean> {
        override fun onChanged(p0: Boolean?) {
            setRetryVisible(p0!!)
        }
    }

    private lateinit var viewModel: OrderConfirmViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_confirm)
        setStatusBar(this, Color.WHITE, "light")

        initHeader()
        initRecordList()


        viewModel = ViewModelProviders.of(this).get(OrderConfirmViewModel::class.java)
        // Saved state takes priority only when it holds at least one record; otherwise the records
        // come from the launching intent.
        val items = savedInstanceState?.getParcelableArrayList<SimpleRecord>("intent_key_items")
        if (items == null || items.isEmpty()) {
            viewModel.addRecords(intent.getParcelableArrayListExtra("intent_key_items"))
        } else {
            viewModel.addRecords(items)
        }
        // Each observer is bound to this activity's lifecycle, so UI updates stop once the
        // activity is destroyed.
        viewModel.progressItemsLiveData.observe(this, recordsObserver)
        viewModel.createOrderAllowedLiveData.observe(this, createButtonStateObserver)
        viewModel.createOrderStateLiveData.observe(this, orderResultObserver)
        viewModel.hasProcessFailLiveData.observe(this, retryVisibilityObserver)
    }

    override fun onSaveInstanceState(outState: Bundle?) {
        super.onSaveInstanceState(outState)
        // Stores the view model's current records rather than the original extra, so language
        // changes made on this screen survive recreation.
        outState?.putParcelableArrayList("intent_key_items", viewModel.getRecords())
    }

    /**
     * Set in onResume and read in onPause to measure the time spent on the screen.
     */
    private var resumeTime: Long = 0
    override fun onResume() {
        super.onResume()
        PingbackManager.getInstance(this).pingPage(Page.audios_update, Tag.M_DDQR)
        resumeTime = SystemClock.elapsedRealtime()
    }

    override fun onPause() {
        super.onPause()

        // Whole seconds by integer division: 2500 ms on screen reports "2".
        PingbackManager.getInstance(this).pingPageWithParams(Page.audios_update, Tag.M_DDQRTLSC, mapOf("duration" to ((SystemClock.elapsedRealtime() - resumeTime) / 1000).toString()))
    }

    /**
     * super is not called, so back only opens the exit dialog; the screen closes only through that
     * dialog's negative button.
     */
    override fun onBackPressed() {
        showExitDialog()
    }

    private fun initHeader() {
        findViewById<TextView>(R.id.header_tv_title)?.apply {
            setText(R.string.title_upload_audio)
        }
        findViewById<View>(R.id.iv_header_left)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                showExitDialog()
            }

        })
    }

    private fun initRecordList() {
        // Stable ids combined with no item animator let rows update in place when records change.
        adapter.setHasStableIds(true)
        recordList.value?.setLayoutManager(LinearLayoutManager(this))
        recordList.value?.setAdapter(adapter)
        recordList.value?.setItemAnimator(null)
        adapter.setOnLanguageChooseBtnClickedListener(object : ToConfirmedRecordListAdapter.OnLanguageChooseListener {
            override fun onLanguageChoose(id: Long, currentLanguage: Language, currentField: Field) {
                PingbackManager.getInstance(this@OrderConfirmActivity).pingPage(Page.OrderConfirm, Tag.M_DDQR_DJQH)
                // The record id and current codes go to the language page; the choice comes back
                // in onActivityResult under request 3901.
                LanguageSelectActivity.startForRecord(this@OrderConfirmActivity, 3901, id, currentLanguage.code, currentField.code)
            }
        })
        adapter.setOnRetryBtnClickedListener(object : ToConfirmedRecordListAdapter.OnRetryListener {})

        retryBtn.value?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                PingbackManager.getInstance(this@OrderConfirmActivity)
                        .pingPage(Page.audios_update, Tag.M_DJCXSC)
                // The retry button is hidden at once instead of waiting for hasProcessFailLiveData
                // to report false.
                viewModel.cancelUnfinishedRecords()
                retryBtn.value?.visibility = View.INVISIBLE
            }
        })
    }

    private fun updateLanguage(id: Long, language: Language, field: Field) {
        viewModel.updateRecord(id, language, field)
    }

    private fun setCreateButtonEnabled(enabled: Boolean) {
        if (enabled) {
            createOrderBtn.value?.setEnabled(true)
            createOrderBtn.value?.setClickable(true)
            // A new listener is attached every time the button is enabled; disabling leaves the
            // listener in place and relies on the disabled state to block clicks.
            createOrderBtn.value?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    viewModel.createOrder()
                    PingbackManager.getInstance(this@OrderConfirmActivity)
                            .pingPage(Page.audios_update, Tag.M_DJTJDDAN)
                }

            })
        } else {
            createOrderBtn.value?.setEnabled(false)
            createOrderBtn.value?.setClickable(false)
        }
    }

    private fun showTotalLength(list: List<OrderConfirmViewModel.ProgressRecord>) {
        // Each record is truncated to whole seconds before adding, so records of 1500 ms and 2500
        // ms total 3 s, not 4.
        var totalLength = 0L
        list.forEach {
            totalLength += it.durationInMS / 1000
        }
        totalLengthText.value?.also {
            it.text = String.format(getString(R.string.total_length), PayErrorMessages.formatDuration(totalLength))
        }
        // The same list that produced the total is pushed to the adapter, so the header and rows
        // stay in step.
        adapter.setItems(list)
    }

    private fun setRetryVisible(visible: Boolean) {
        if (visible) {
            PingbackManager.getInstance(this)
                    .pingPage(Page.audios_update, Tag.M_DJCXSC_SHOW)
            retryBtn.value?.visibility = View.VISIBLE
        } else {
            retryBtn.value?.visibility = View.INVISIBLE
        }
    }

    /**
     * A loading state shows the dialog. Any other state dismisses it first and acts only when
     * loaded is set, checking hasError before the response's status code.
     */
    private fun handleCreateOrderResult(state: LoadStateWithData<CreateTransOrderResponse>) {
        if (state.loading) {
            showLoading(getString(R.string.order_creating))
        } else {
            dismissLoading()
            if (state.loaded) {
                if (state.hasError) {
                    ToastUtil.showLong(this, state.msg ?: getString(R.string.submit_transfer_fail))
                } else {
                    // Moving to payment needs both a SUCCESS code and a non-null transOrder; a
                    // SUCCESS code without an order falls through to the unrecoverable dialog.
                    if (state.value?.status?.code == "SUCCESS" && state.value?.transOrder != null) {
                        OrderPayActivity.startForResult(this, SimpleOrderInfo(state.value!!.transOrder!!, state.value!!.status), 3001)
                    } else if (state.value?.status?.code == "RECORD_NOT_EXIST") {
                        // Uses the mapped message for this code when one exists, otherwise the
                        // re-upload string resource.
                        ToastUtil.showLong(this,
                                if (PayErrorMessages.errorMessages.get("RECORD_NOT_EXIST") == null) getString(R.string.toast_create_order_fail_re_upload)
                                else PayErrorMessages.errorMessages.get("RECORD_NOT_EXIST")
                        )
                        // Hands the records that the server listed as wrong back to the view
                        // model.
                        viewModel.resetRecords(state.value?.transOrder?.wrongRecords)
                    } else if (state.value?.status?.code == "TORDER_C1_MORE_THAN_24_HOURS") {
                        PingbackManager.getInstance(this).pingPage(Page.OrderConfirm, Tag.M_ZXSCSX)
                        // An unknown or missing code is looked up as "" and, with no mapping,
                        // falls back to the generic failure text.
                        showUnrecoverableDialog(PayErrorMessages.errorMessages.get(state.value?.status?.code
                                ?: "")
                                ?: getString(R.string.submit_transfer_fail)
                        )
                    } else {
                        showUnrecoverableDialog(PayErrorMessages.errorMessages.get(state.value?.status?.code
                                ?: "")
                                ?: getString(R.string.submit_transfer_fail)
                        )
                    }
                }
            }
        }
    }

    /**
     * Shown both by the back key and by the header's left icon.
     */
    private fun  showExitDialog() {
        if (exitDialog == null) {
            exitDialog = CommonDialog.Builder(this)
                    .setTitle(getString(R.string.exit_confirm_dialog_title))
                    .setContent(getString(R.string.exit_confirm_dialog_content))
                    .setNegativeButton(getString(R.string.exit_confirm_dialog_negative), object : CommonDialog.ButtonClickListener {
                        override fun onClick(dialog: CommonDialog, inputText: String) {
                            PingbackManager.getInstance(this@OrderConfirmActivity)
                                    .pingPage(Page.OrderConfirm, Tag.M_FQDDTCCX_FQ)
                            dialog.dismiss()
                            // The records are cancelled in the view model before the activity
                            // finishes.
                            viewModel.cancelRecords()
                            finish()
                        }

                    })
                    .setPositiveButton(getString(R.string.exit_confirm_dialog_positive), object : CommonDialog.ButtonClickListener {
                        override fun onClick(dialog: CommonDialog, inputText: String) {
                            PingbackManager.getInstance(this@OrderConfirmActivity)
                                    .pingPage(Page.OrderConfirm, Tag.M_FQDDTCCX_ZX)
                            dialog.dismiss()
                        }

                    })
                    .create()
        }

        // The pingback is sent on every show, including when the cached dialog is reused.
        exitDialog?.show()
        PingbackManager.getInstance(this).pingPage(Page.audios_update, Tag.M_FQDDTCCX)
    }

    private fun showUnrecoverableDialog(message: String) {
        // setCancelable(false) means only the know button closes this dialog.
        CommonDialog.Builder(this).setCancelable(false)
                .setTitle(getString(R.string.submit_transfer_fail))
                .setContent(message)
                .setKnowButton(getString(R.string.unrecoverable_dialog_positive), DismissDialogListener())
                .create().show()
    }

    private fun showLoading(message: String) {
        if (loadingDialog == null) {
            loadingDialog = getLoadingDialog(this, message)
        }
        // Cancelable and content are set again on each call, because an existing dialog may still
        // hold an older message.
        loadingDialog?.setCancelable(false)
        loadingDialog?.setContent(message)
        loadingDialog?.show()
    }

    private fun dismissLoading() {
        loadingDialog?.dismiss()
        loadingDialog = null
    }

    // 3001: order payment page, 3901: language selection page
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any return from the payment page closes this screen, whatever the result code.
        if (requestCode == 3001) {
            finish()
        } else if (requestCode == 3901) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // A result without a record id yields 0, which is passed on to the view model
                // unchanged.
                val id = data.getLongExtra("result_key_record_id", 0)
                val sourceLanguage = data.getParcelableExtra<Language>("result_key_language")
                val field = data.getParcelableExtra<Field>("result_key_field")
                updateLanguage(id, sourceLanguage, field)
            }
        }
    }

    /**
     * A shared listener whose only action is to dismiss the dialog, used by
     * showUnrecoverableDialog.
     */
    class DismissDialogListener: CommonDialog.ButtonClickListener {
        override fun onClick(dialog: CommonDialog, inputText: String) {
            dialog.dismiss()
        }

    }
}
