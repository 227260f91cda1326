/*
 * Shows one order passed in through the launching intent, draws it according to its state, and
 * lets the user pay for, close or delete it. onCreate reads the SimpleOrderInfo extra, hands it to
 * OrderDetailViewModel.loadOrder and observes four LiveData streams: order info, close state,
 * delete state and countdown. Every order update goes through renderOrderInfo, which redraws the
 * state header, buttons and record list. Close and delete results drive a shared loading dialog
 * and toasts. The ViewModel refreshes only between onResume and onPause, and pingback events are
 * sent on button taps and whenever the rendered state changes.
 */
package com.evrovan.teemo.translatepen.business.pay

import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.evrovan.teemo.log.util.getLoadingDialog
import com.evrovan.teemo.log.util.setStatusBar
import com.evrovan.teemo.log.util.toast
import com.evrovan.teemo.log.util.viewById
import com.evrovan.teemo.translatepen.Page
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.Tag
import com.evrovan.teemo.translatepen.business.BaseActivity
import com.evrovan.teemo.translatepen.business.state.LoadState
import com.evrovan.teemo.translatepen.common.view.CommonDialog
import com.evrovan.teemo.translatepen.pingback.PingbackManager
import com.evrovan.teemo.translatepen.util.ToastUtil

class OrderDetailActivity : BaseActivity() {

    /**
     * Assigned in onCreate before any observer is registered or startRefresh is called from
     * onResume, so every later use finds it set.
     */
    private lateinit var viewModel: OrderDetailViewModel
    /**
     * Built lazily by showLoadingDialog and set back to null by hideLoadingDialog, so each loading
     * phase gets a fresh dialog.
     */
    private var loadingDialog: MaterialDialog? = null
    /**
     * The view fields are declared nullable, so every access uses safe calls and a view that is
     * absent is simply not updated.
     */
    private val orderStateIcon: ImageView? by viewById(R.id.order_state_icon)
    private val orderStateText: TextView? by viewById(R.id.order_state)
    private val orderStateTip: TextView? by viewById(R.id.order_state_tip)
    private val orderNum: TextView? by viewById(R.id.order_num)
    private val orderDate: TextView? by viewById(R.id.order_date)
    private val audioCount: TextView? by viewById(R.id.order_audio_count)
    private val duration: TextView? by viewById(R.id.order_duration)
    private val paidDurationCard: TextView? by viewById(R.id.paid_duration_card)
    private val paidDurationLabel: TextView? by viewById(R.id.label_paid_duration_card)
    private val positiveBtn: TextView? by viewById(R.id.positive_btn)
    private val negativeBtn: TextView? by viewById(R.id.negative_btn)
    private val recordList: RecyclerView? by viewById(R.id.record_list)
    /**
     * Created with the activity, attached to recordList in onCreate and refilled on every render.
     */
    private val recordAdapter = OrderRecordListAdapter()
    /**
     * Starts empty so the first render never matches a real state and always sends the
     * state-exposure ping; later refreshes in the same state send nothing.
     */
    private var lastOrderState = ""
    /**
     * Null updates are dropped; only a real order reaches renderOrderInfo.
     */
    private val orderInfoObserver = Observer<SimpleOrderInfo> { it?.let { renderOrderInfo(it) } }
    /**
     * Passes the value through even when it is null; showCountdown ignores null itself.
     */
    private val countdownObserver = Observer<Long> { showCountdown(it) }
    /**
     * LoadState maps to the UI as follows: loading shows the dialog; loaded hides it and toasts
     * either the error msg or the success text; any other state only hides it. The page stays open
     * after closing.
     */
    private val closeOrderObserver = Observer<LoadState> { loadState ->
        loadState?.let {
            if (it.loading) showLoadingDialog("...")
            else {
                if (it.loaded) {
                    hideLoadingDialog()
                    if (it.hasError) ToastUtil.showLong(this@OrderDetailActivity, it.msg)
                    else ToastUtil.showLong(this@OrderDetailActivity, getString(R.string.close_order_success))
                } else {
                    hideLoadingDialog()
                }
            }
        }
    }
    /**
     * Same flow as closing, except that a successful delete also finishes the activity, since the
     * order no longer exists.
     */
    private val deleteOrderObserver = Observer<LoadState> { loadState ->
        loadState?.let {
            if (it.loading) showLoadingDialog("...")
            else {
                if (it.loaded) {
                    hideLoadingDialog()
                    if (it.hasError) ToastUtil.showLong(this@OrderDetailActivity, it.msg)
                    else {
                        ToastUtil.showLong(this@OrderDetailActivity, getString(R.string.delete_order_success))
                        this@OrderDetailActivity.finish()
                    }
                } else {
                    hideLoadingDialog()
                }
            }
        }
    }
    /**
     * Holds the order from the intent, which seeds the ViewModel; renderOrderInfo works on its own
     * parameter, which shadows this field.
     */
    private lateinit var orderInfo: SimpleOrderInfo

    /**
     * The input is in milliseconds. For 125000, remainMin is 2 and remainSec is 125 % 60 = 5,
     * giving the format with minutes; 45000 gives 0 minutes and the seconds-only format. A
     * negative value leaves the previous text in place.
     */
    private fun showCountdown(remainTime: Long?) {
        remainTime?.let {
            if (it < 0) return
            val remainMin = it / (1000 * 60)
            val remainSec = it / 1000 % 60
            if (remainMin > 0)
                orderStateTip?.text = String.format(getString(R.string.count_down_format_detail_page), remainMin, remainSec)
            else
                orderStateTip?.text = String.format(getString(R.string.count_down_format_detail_page_no_min), remainSec)
        }
    }

    /**
     * Branches on the order state string; a state matching none of the four cases skips the header
     * and buttons but still fills the common fields below. verticalBias 0.3 lifts the icon and
     * title when the tip line is visible, and 0.5 centres them when it is hidden.
     */
    private fun renderOrderInfo(orderInfo: SimpleOrderInfo) {
        when (orderInfo.orderState) {
            "TOS_WAIT_PAY" -> {
                orderStateIcon?.setImageResource(R.drawable.ic_wait_pay)
                // The ARGB literal is a Long because it exceeds the Int range, so toInt is needed
                // to pass it as a colour int.
                orderStateText?.setTextColor(0xFFFF7B11.toInt())
                orderStateText?.text = getString(R.string.order_state_to_pay)
                orderStateTip?.visibility = View.VISIBLE
                (orderStateText?.layoutParams as ConstraintLayout.LayoutParams).verticalBias = 0.3f
                (orderStateIcon?.layoutParams as ConstraintLayout.LayoutParams).verticalBias = 0.3f
                negativeBtn?.visibility = View.VISIBLE
                // setOnClickListener replaces any earlier listener, so repeated renders do not
                // stack handlers.
                negativeBtn?.setOnClickListener {
                    CommonDialog.Builder(this)
                            .setTitle(getString(R.string.order_close_confirm_dialog_title))
                            .setContent(getString(R.string.order_close_confirm_dialog_content))
                            .setPositiveButton(getString(R.string.order_close_confirm_dialog_positive), object : CommonDialog.ButtonClickListener {
                                override fun onClick(dialog: CommonDialog, inputText: String) {
                                    dialog.dismiss()
                                    // The close result comes back through getCloseState to
                                    // closeOrderObserver.
                                    viewModel.closeOrder()
                                }
                            })
                            .setNegativeButton(getString(R.string.order_close_confirm_dialog_negative), object : CommonDialog.ButtonClickListener {
                                override fun onClick(dialog: CommonDialog, inputText: String) {
                                    dialog.dismiss()
                                }
                            })
                            .create()
                            .show()
                    PingbackManager.getInstance(this).pingPage(Page.OrderDetail, Tag.M_DZFDDGB)
                }
                positiveBtn?.visibility = View.VISIBLE
                positiveBtn?.text = getString(R.string.to_pay)
                positiveBtn?.setOnClickListener {
                    // Passes the ViewModel's latest order, not the parameter; the !! relies on a
                    // value having been posted, which holds once this render has run.
                    OrderPayActivity.OrderPayLauncher.start(this, viewModel.getOrderInfo().value!!)
                    PingbackManager.getInstance(this).pingPage(Page.OrderDetail, Tag.M_DZFDDZF)
                }
                paidDurationLabel?.text = getString(R.string.need_pay)
                // Unpaid and closed orders show the duration still due; transferring and completed
                // orders show the duration actually paid.
                paidDurationCard?.text = PayErrorMessages.formatDuration(orderInfo.timeNeedToPay)
            }
            "TOS_TRANSFERRING" -> {
                orderStateIcon?.setImageResource(R.drawable.ic_paid)
                orderStateText?.setTextColor(0xFFFF7B11.toInt())
                orderStateText?.text = getString(R.string.order_state_transferring)
                orderStateTip?.visibility = View.INVISIBLE
                (orderStateText?.layoutParams as ConstraintLayout.LayoutParams).verticalBias = 0.5f
                (orderStateIcon?.layoutParams as ConstraintLayout.LayoutParams).verticalBias = 0.5f
                negativeBtn?.visibility = View.GONE
                positiveBtn?.visibility = View.GONE
                paidDurationLabel?.text = getString(R.string.actually_pay)
                paidDurationCard?.text = PayErrorMessages.formatDuration(orderInfo.timeActuallyPay)
            }
            "TOS_TRANSFER_COMPLETE" -> {
                orderStateIcon?.setImageResource(R.drawable.ic_translate_complete)
                orderStateText?.setTextColor(0xFF30C030.toInt())
                orderStateText?.text = getString(R.string.order_state_transfer_complete)
                orderStateTip?.text = getString(R.string.order_state_transfer_complete_tip)
                // the tip is only shown when some record failed to transfer
                val allTransSuc = orderInfo.recordSnaps.all { it.transferState != "RTS_TRANSFER_FAILED" }
                if (allTransSuc) {
                    orderStateTip?.visibility = View.INVISIBLE
                    (orderStateText?.layoutParams as ConstraintLayout.LayoutParams).verticalBias = 0.5f
                    (orderStateIcon?.layoutParams as ConstraintLayout.LayoutParams).verticalBias = 0.5f
                } else {
                    orderStateTip?.visibility = View.VISIBLE
                    (orderStateText?.layoutParams as ConstraintLayout.LayoutParams).verticalBias = 0.3f
                    (orderStateIcon?.layoutParams as ConstraintLayout.LayoutParams).verticalBias = 0.3f
                }
                negativeBtn?.visibility = View.GONE
                positiveBtn?.visibility = View.VISIBLE
                positiveBtn?.text = getString(R.string.delete_order)
                // Deleting always goes through the confirmation dialog; the ping records the tap
                // even if the user then cancels.
                positiveBtn?.setOnClickListener {
                    buildDeleteConfirmDialog()
                    PingbackManager.getInstance(this).pingPage(Page.OrderDetail, Tag.M_YWCDDSC)
                }
                paidDurationLabel?.text = getString(R.string.actually_pay)
                paidDurationCard?.text = PayErrorMessages.formatDuration(orderInfo.timeActuallyPay)
            }
            "TOS_CLOSED" -> {
                orderStateIcon?.setImageResource(R.drawable.ic_order_close)
                orderStateText?.setTextColor(0xFF000000.toInt())
                orderStateText?.text = getString(R.string.order_state_order_close)
                orderStateTip?.visibility = View.INVISIBLE
                (orderStateText?.layoutParams as ConstraintLayout.LayoutParams).verticalBias = 0.5f
                (orderStateIcon?.layoutParams as ConstraintLayout.LayoutParams).verticalBias = 0.5f
                negativeBtn?.visibility = View.GONE
                positiveBtn?.visibility = View.VISIBLE
                positiveBtn?.text = getString(R.string.delete_order)
                positiveBtn?.setOnClickListener {
                    buildDeleteConfirmDialog()
                    PingbackManager.getInstance(this).pingPage(Page.OrderDetail, Tag.M_YGBDDSC)
                }
                paidDurationLabel?.text = getString(R.string.need_pay)
                paidDurationCard?.text = PayErrorMessages.formatDuration(orderInfo.timeNeedToPay)
            }
        }
        // The exposure ping fires only when the state differs from the one last rendered, so
        // periodic refreshes of an unchanged order stay silent.
        if (lastOrderState != orderInfo.orderState) {
            when (orderInfo.orderState) {
                "TOS_WAIT_PAY" -> PingbackManager.getInstance(this).pingPage(Page.OrderDetail, Tag.M_DZFDDZX)
                "TOS_TRANSFERRING" -> PingbackManager.getInstance(this).pingPage(Page.OrderDetail, Tag.M_ZXZDDZX)
                "TOS_TRANSFER_COMPLETE" -> {
                    PingbackManager.getInstance(this).pingPage(Page.OrderDetail, Tag.M_YWCDDZX)
                    val allTransSuc = orderInfo.recordSnaps.all { it.transferState != "RTS_TRANSFER_FAILED" }
                    // A completed order with any failed record sends an extra ping on top of the
                    // completion exposure.
                    if (allTransSuc.not()) PingbackManager.getInstance(this).pingPage(Page.OrderDetail, Tag.M_YWCDDSB)
                }
                "TOS_CLOSED" -> PingbackManager.getInstance(this).pingPage(Page.OrderDetail, Tag.M_YGBDDYMZX)
            }
            lastOrderState = orderInfo.orderState
        }
        // These fields are filled for every state, including states with no branch above.
        orderNum?.text = orderInfo.orderId
        orderDate?.text = PayErrorMessages.formatDate(orderInfo.date)
        audioCount?.text = orderInfo.audioCount.toString()
        duration?.text = PayErrorMessages.formatDuration(orderInfo.durationInSec)
        // Replaces the list contents with the record snapshots of this update.
        recordAdapter.updateItems(orderInfo.recordSnaps)
    }

    /**
     * Shared by the completed and closed states; confirming calls deleteOrder, whose result
     * arrives at deleteOrderObserver.
     */
    private fun buildDeleteConfirmDialog() {
        CommonDialog.Builder(this)
                .setTitle(getString(R.string.order_delete_confirm_dialog_title))
                .setContent(getString(R.string.order_delete_confirm_dialog_content))
                .setPositiveButton(getString(R.string.order_delete_confirm_dialog_positive), object : CommonDialog.ButtonClickListener {
                    override fun onClick(dialog: CommonDialog, inputText: String) {
                        dialog.dismiss()
                        viewModel.deleteOrder()
                    }
                })
                .setNegativeButton(getString(R.string.order_delete_confirm_dialog_negative), object : CommonDialog.ButtonClickListener {
                    override fun onClick(dialog: CommonDialog, inputText: String) {
                        dialog.dismiss()
                    }
                })
                .create()
                .show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before initHeader, because it looks views up with findViewById.
        setContentView(R.layout.activity_order_detail)
        setStatusBar(this, Color.WHITE, "light")
        orderInfo = intent.getParcelableExtra(INTENT_KEY_ORDER_INFO)
        initHeader()
        viewModel = ViewModelProviders.of(this).get(OrderDetailViewModel::class.java)
        // The order is loaded before observing, so the first observer callback already carries it
        // once the activity starts.
        viewModel.loadOrder(orderInfo)
        viewModel.getOrderInfo().observe(this, orderInfoObserver)
        viewModel.getCloseState().observe(this, closeOrderObserver)
        viewModel.getDeleteState().observe(this, deleteOrderObserver)
        viewModel.getCountDown().observe(this, countdownObserver)
        recordList?.layoutManager = LinearLayoutManager(this)
        recordList?.adapter = recordAdapter
        // With no item animator, items are not animated each time updateItems runs on a refresh.
        recordList?.itemAnimator = null
        recordAdapter.setOnCheckItemBtnClickListener(object : OrderRecordListAdapter.OnCheckItemBtnClickListener {
            override fun onCheckItemBtnClick(cloudId: String) {
                // The trailing lambda is the not-found callback; posting to recordList runs the
                // toast on the UI thread whichever thread calls back.
                PayApi.getPayLauncher().authorize(this@OrderDetailActivity, cloudId) {
                    recordList?.post {
                        this@OrderDetailActivity.toast(getString(R.string.record_not_found))
                    }
                }
                PingbackManager.getInstance(this@OrderDetailActivity).pingPage(Page.OrderDetail, Tag.M_YWCDDCKJG)
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // Paired with stopRefresh in onPause, so polling and the countdown run only while the page
        // is in the foreground.
        viewModel.startRefresh()
    }

    override fun onPause() {
        super.onPause()
        viewModel.stopRefresh()
    }

    private fun initHeader() {
        findViewById<TextView>(R.id.header_tv_title)?.setText(R.string.order_detail)
        findViewById<View>(R.id.iv_header_left)?.setOnClickListener { this@OrderDetailActivity.finish() }
    }

    /**
     * Reuses an existing dialog and only swaps its text; it is made non-cancelable so the user
     * cannot dismiss it while a request is running.
     */
    private fun showLoadingDialog(text: String) {
        if (loadingDialog == null) {
            loadingDialog = getLoadingDialog(this, text)
        }
        loadingDialog?.setCancelable(false)
        loadingDialog?.setContent(text)
        loadingDialog?.show()
    }

    private fun hideLoadingDialog() {
        loadingDialog?.dismiss()
        // Cleared so the next showLoadingDialog builds a new dialog instead of reusing a dismissed
        // one.
        loadingDialog = null
    }

    companion object {
        /**
         * Private, so start is the only way to build the intent that onCreate reads.
         */
        private const val INTENT_KEY_ORDER_INFO = "intent_key_order_info"

        /**
         * Puts the order into the intent as a Parcelable extra, which onCreate reads back with
         * getParcelableExtra under the same key.
         */
        fun start(activity: Activity, orderInfo: SimpleOrderInfo) {
            val intent = Intent(activity, OrderDetailActivity::class.java)
            intent.putExtra(INTENT_KEY_ORDER_INFO, orderInfo)
            activity.startActivity(intent)
        }
    }
}
