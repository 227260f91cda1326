/*
 * Drives the bottom-anchored payment screen for a translation order. It reads a SimpleOrderInfo
 * from the launching intent, hands it to OrderPayViewModel, and redraws from three LiveData
 * sources: asset refresh state, order countdown and confirm result. On each refresh,
 * updateOrderState picks one of four button layouts (confirm, VIP, VIP-minor, buy-time) from the
 * view model's durations and assets. Card choice and purchases return through onActivityResult,
 * which updates the view model, and the boost choice is kept as an extra on this activity's own
 * intent. The confirm result closes the screen with RESULT_OK or RESULT_CANCELED, and a negative
 * countdown value forwards to the order detail.
 */
package com.evrovan.teemo.translatepen.business.pay

import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.os.Bundle
import android.os.SystemClock
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.evrovan.teemo.log.util.enlargeTouchArea
import com.evrovan.teemo.log.util.setStatusBar
import com.evrovan.teemo.log.util.toast
import com.evrovan.teemo.log.util.viewById
import com.evrovan.teemo.translatepen.Page
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.Tag
import com.evrovan.teemo.translatepen.business.BaseActivity
import com.evrovan.teemo.translatepen.business.state.LoadState
import com.evrovan.teemo.translatepen.business.state.LoadStateWithData
import com.evrovan.teemo.translatepen.common.view.CommonDialog
import com.evrovan.teemo.translatepen.manager.UserManager
import com.evrovan.teemo.translatepen.pingback.PingbackManager
import com.evrovan.teemo.translatepen.util.ToastUtil

class OrderPayActivity : BaseActivity() {

    /**
     * Observers are kept as fields so that onCreate registers these exact instances; the non-null
     * assertion throws if the refresh source ever emits null.
     */
    private val orderStateObserver = Observer<LoadState> {
        updateOrderState(it!!)
    }

    /**
     * Null values reach updateOrderDuration, which ignores them.
     */
    private val durationObserver = Observer<Long> { updateOrderDuration(it) }

    private val payResultObserver = Observer<LoadStateWithData<ConfirmTransOrderResponse>> { handlePayResult(it!!) }

    /**
     * A loading state shows the blocking dialog. Any other state dismisses it, but only a loaded
     * state decides the outcome: an error, or any status code other than "SUCCESS", counts as
     * failure. A state that is neither loading nor loaded only dismisses the dialog. A loaded
     * state without an error must carry a response, or value!! throws.
     */
    private fun handlePayResult(it: LoadStateWithData<ConfirmTransOrderResponse>) {
        if (it.loading) {
            showLoading(getString(R.string.paying))
        } else {
            dismissLoading()
            if (it.loaded) {
                if (it.hasError) {
                    showPayFailure()
                } else {
                    if (it.value!!.status.code == "SUCCESS") {
                        showPaySuccess()
                    } else {
                        showPayFailure()
                    }
                }
            }
        }
    }

    /**
     * Because of the short-circuit, checkAndMarkFirstTransDialog is called only when autoSave is
     * not 1. If either check passes, the screen closes at once with a toast. Otherwise RESULT_OK
     * and finish wait for the success dialog's dismiss callback.
     */
    private fun showPaySuccess() {
        PingbackManager.getInstance(this).pingPage(Page.translate_order_pay, Tag.translate_order_pay_success)
        if (UserManager.getInstance().autoSave == 1 || UserManager.getInstance().checkAndMarkFirstTransDialog()) {
            ToastUtil.showLong(this, getString(R.string.toast_confirm_success))
            setResult(Activity.RESULT_OK)
            finish()
        } else {
            CommonDialog.Builder(this)
                .setTitle(getString(R.string.confirm_success_title))
                .setContent(getString(R.string.confirm_success_content))
                .setDismissCallback(object : CommonDialog.DismissCallback {
                    override fun onDismiss() {
                        setResult(Activity.RESULT_OK)
                        finish()
                    }

                })
                .setKnowButton(getString(R.string.know), SuccessDialogListener())
                .create()
                .show()
        }
    }

    /**
     * The order list page opens only when the launcher did not set the order-center flag; the flag
     * defaults to false when it is absent. Either way the screen ends with RESULT_CANCELED.
     */
    private fun showPayFailure() {
        PingbackManager.getInstance(this).pingPage(Page.translate_order_pay, Tag.translate_order_pay_fail)
        ToastUtil.showLong(this, getString(R.string.toast_pay_fail))
        val fromRecord = intent.getBooleanExtra(INTENT_KEY_FROM_TRANS_ORDER_CENTER, false)
        if (!fromRecord) {
            ActionHandledBrowserActivity.launch(this, getString(R.string.web_activity_title_order_list),
                "/record_app/order_list")
        }
        setResult(Activity.RESULT_CANCELED)
        finish()
    }

    /**
     * Both launchers write the same two extras; the boost extra is never set here, so it reads as
     * false until the speed indicator is toggled. The request codes apply only to this activity's
     * own startActivityForResult calls.
     */
    companion object OrderPayLauncher {
        private const val INTENT_KEY_SIMPLE_ORDER_INFO = "intent_key_simple_order_info"
        private const val INTENT_KEY_FROM_TRANS_ORDER_CENTER = "intent_key_from_trans_order_center"
        private const val INTENT_KEY_BOOST_ENABLED = "intent_key_boost_enabled"
        private const val REQUEST_CODE_CHOOSE_CARDS = 1
        private const val REQUEST_CODE_BUY_CARDS = 2

        /**
         * Fire-and-forget launch: the RESULT_OK or RESULT_CANCELED this screen sets reaches no
         * caller.
         */
        fun start(activity: Activity, simpleOrderInfo: SimpleOrderInfo, fromTransOrderCenter: Boolean = false) {
            val intent = Intent(activity, OrderPayActivity::class.java)
            intent.putExtra(INTENT_KEY_SIMPLE_ORDER_INFO, simpleOrderInfo)
            intent.putExtra(INTENT_KEY_FROM_TRANS_ORDER_CENTER, fromTransOrderCenter)
            activity.startActivity(intent)
        }

        /**
         * The caller receives RESULT_OK after a successful payment, and RESULT_CANCELED after a
         * failed payment or a cancel confirmed in the cancel dialog.
         */
        fun startForResult(activity: Activity, simpleOrderInfo: SimpleOrderInfo, requestCode: Int, fromTransOrderCenter: Boolean = false) {
            val intent = Intent(activity, OrderPayActivity::class.java)
            intent.putExtra(INTENT_KEY_SIMPLE_ORDER_INFO, simpleOrderInfo)
            intent.putExtra(INTENT_KEY_FROM_TRANS_ORDER_CENTER, fromTransOrderCenter)
            activity.startActivityForResult(intent, requestCode)
        }
    }

    /**
     * Every access goes through .value with a safe call, so a view missing from the layout is
     * skipped instead of throwing.
     */
    private val totalLengthView = viewById<TextView>(R.id.total_length)
    private val needToPayLengthView = viewById<TextView>(R.id.need_to_pay_length)
    private val discountMessageView = viewById<TextView>(R.id.discount_message)
    private val cardArrowView = viewById<View>(R.id.card_arrow)
    private val cardNameView = viewById<TextView>(R.id.card_name)
    private val cardConsumeView = viewById<TextView>(R.id.card_consume)
    private val durationCardProgress = viewById<ProgressBar>(R.id.order_duration_card_progress)
    private val durationCardRetryButton = viewById<TextView>(R.id.order_duration_card_retry_btn)
    private val speedText = viewById<TextView>(R.id.speed_text)
    private val speedIndicator = viewById<View>(R.id.speed_indicator)
    private val errorText = viewById<TextView>(R.id.error_text)
    private val confirmPayButton = viewById<TextView>(R.id.confirm_pay_btn)
    private val buyCardsButton = viewById<View>(R.id.buy_cards_btn)
    private val smallBuyCardsButton = viewById<View>(R.id.small_buy_cards_btn)
    private val buyMembershipButton = viewById<View>(R.id.buy_membership_btn)
    private val smallConfirmButton = viewById<View>(R.id.small_confirm_btn)
    private val limitFreeBuyMembershipTip = viewById<TextView>(R.id.limit_free_buy_membership_tip)

    /**
     * Assigned in onCreate before any observer or click listener can run.
     */
    private lateinit var viewModel: OrderPayViewModel

    /**
     * Set to null by dismissLoading, so the next showLoading builds a new dialog.
     */
    private var loadingDialog: MaterialDialog? = null
    /**
     * Set in onResume; onPause reports the whole seconds since then.
     */
    private var startTime: Long = 0
    /**
     * The cancel and speed-description dialogs are built on first use and reused afterwards.
     */
    private var cancelDialog: CommonDialog? = null
    private var speedDescDialog: CommonDialog? = null

    /**
     * The window is stretched to full size and anchored to the bottom. setOrderInfo must come
     * before bindClickListeners, because that method reads the order and pending durations for the
     * initial texts.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        val params = window.attributes
        params.gravity = Gravity.BOTTOM
        window.attributes = params

        setContentView(R.layout.activity_order_pay)
        setStatusBar(this, Color.WHITE, "light")
        viewModel = ViewModelProviders.of(this).get(OrderPayViewModel::class.java)
        viewModel.setOrderInfo(intent.getParcelableExtra(INTENT_KEY_SIMPLE_ORDER_INFO))
        viewModel.refreshStateSource.observe(this, orderStateObserver)
        viewModel.countDownSource.observe(this, durationObserver)
        viewModel.confirmResult.observe(this, payResultObserver)
        bindClickListeners()
    }

    /**
     * super is not called, so back never closes the screen directly; it opens the cancel
     * confirmation instead.
     */
    override fun onBackPressed() {
        showCancelDialog()
    }

    override fun onResume() {
        super.onResume()
        PingbackManager.getInstance(this).pingPage(Page.translate_order_pay, Tag.translate_order_pay_show)
        startTime = SystemClock.elapsedRealtime()
    }

    override fun onPause() {
        super.onPause()
        // Integer division drops the remainder, so 2500 ms is reported as "2".
        PingbackManager.getInstance(this).pingPageWithParams(Page.OrderPay, Tag.M_DDZFYMTLSC,
            mapOf("duration" to ((SystemClock.elapsedRealtime() - startTime) / 1000).toString()))
    }

    /**
     * Besides wiring clicks, this sets the initial duration texts. The struck-through total starts
     * hidden and becomes visible only when updateOrderState finds a discount.
     */
    private fun bindClickListeners() {
        findViewById<View>(R.id.close_btn)?.let {
            it.setOnClickListener {
                showCancelDialog()
            }
            enlargeTouchArea(it, 10f)
        }
        totalLengthView.value?.text = PayErrorMessages.formatDuration(viewModel.getOrderDuration())
        totalLengthView.value?.paint?.isAntiAlias = true
        // The strike-through flag is added to the existing set of flags.
        totalLengthView.value?.paint?.let { it.flags = it.flags or Paint.STRIKE_THRU_TEXT_FLAG }
        totalLengthView.value?.visibility = View.INVISIBLE

        findViewById<View>(R.id.speed_desc_btn)?.let {
            it.setOnClickListener {
                showSpeedDescDialog()
                PingbackManager.getInstance(this).pingPage(Page.translate_order_pay, Tag.translate_order_speed_click)
            }
            enlargeTouchArea(it, 15f)
        }
        needToPayLengthView.value?.text = PayErrorMessages.formatDuration(viewModel.pendingDuration)
        // The reload result arrives through refreshStateSource and runs updateOrderState again.
        durationCardRetryButton.value?.setOnClickListener {
            viewModel.loadAssets()
            PingbackManager.getInstance(this).pingPage(Page.OrderPay, Tag.M_DJSCKCS)
        }
        // Shared by the card name, consume and arrow views. With no cards, a toast appears instead
        // of the picker. Otherwise the picker's choice comes back in onActivityResult under
        // REQUEST_CODE_CHOOSE_CARDS.
        val durationCardClick = View.OnClickListener {
            PingbackManager.getInstance(this).pingPage(Page.translate_order_pay, Tag.translate_order_card_select)

            val cards = viewModel.copyDurationCards()
            if (!cards.isEmpty()) {
                ChooseDurationCardActivity.launch(this, cards, viewModel.getOrderDuration(), REQUEST_CODE_CHOOSE_CARDS)
            } else {
                ToastUtil.showLong(this, getString(R.string.no_duration_card))
            }
        }
        cardNameView.value?.let { enlargeTouchArea(it, 10f) }
        cardNameView.value?.setOnClickListener(durationCardClick)
        cardConsumeView.value?.setOnClickListener(durationCardClick)
        cardArrowView.value?.setOnClickListener(durationCardClick)
        // The toggled state is stored as an intent extra. The confirm buttons, updateSpeedLabel
        // and updateOrderState all read it back, and updateOrderState restores the indicator's
        // selection from it on every refresh.
        speedIndicator.value?.setOnClickListener {
            it.isSelected = !it.isSelected

            intent.putExtra(INTENT_KEY_BOOST_ENABLED, it.isSelected)
            updateSpeedLabel()
            PingbackManager.getInstance(this).pingPage(Page.translate_order_pay, Tag.translate_order_speedup_click)
        }

        // Confirmation goes ahead only if the selected cards cover the pending duration. For
        // example, selected 600 against pending 900 shows a toast instead. The ping is sent
        // whatever the outcome.
        confirmPayButton.value?.setOnClickListener {
            if (viewModel.getSelectedDuration() >= viewModel.pendingDuration) {
                viewModel.confirmTransOrder(intent.getBooleanExtra(INTENT_KEY_BOOST_ENABLED, false))
            } else {
                toast(getString(R.string.toast_card_not_enough))
            }
            PingbackManager.getInstance(this).pingPage(Page.translate_order_pay, Tag.translate_order_trans_click)
        }

        // Same coverage check as the main confirm button; only the ping tag differs.
        smallConfirmButton.value?.setOnClickListener {
            if (viewModel.getSelectedDuration() >= viewModel.pendingDuration) {
                viewModel.confirmTransOrder(intent.getBooleanExtra(INTENT_KEY_BOOST_ENABLED, false))
            } else {
                toast(getString(R.string.toast_card_not_enough))
            }
            PingbackManager.getInstance(this).pingPage(Page.translate_order_pay, Tag.translate_order_trans_vip_transbutton_click)
        }

        // The web purchase opens for a result; RESULT_OK reloads assets in onActivityResult.
        buyCardsButton.value?.setOnClickListener {
            val title = getString(R.string.web_activity_title_purchase_cards)
            ActionHandledBrowserActivity.launchForResult(this, title, "/record_app/recharge_trans_card",
                REQUEST_CODE_BUY_CARDS, true)
            PingbackManager.getInstance(this).pingPage(Page.translate_order_pay, Tag.translate_order_time_click)
        }

        smallBuyCardsButton.value?.setOnClickListener {
            val title = getString(R.string.web_activity_title_purchase_cards)
            ActionHandledBrowserActivity.launchForResult(this, title, "/record_app/recharge_trans_card",
                REQUEST_CODE_BUY_CARDS, true)
            // The tip is visible only in the VIP-minor layout when there is used duration and no
            // free-language asset, so the ping tag tells those two cases apart.
            if(limitFreeBuyMembershipTip.value?.visibility == View.VISIBLE){
                PingbackManager.getInstance(this).pingPage(Page.translate_order_pay, Tag.translate_order_time_vip_mimor_timebutton_click)
            }else {
                PingbackManager.getInstance(this).pingPage(Page.translate_order_pay, Tag.translate_order_time_vip_timebutton_click)
            }
        }

        // Reuses REQUEST_CODE_BUY_CARDS, so a successful membership purchase also reloads assets.
        // The ping tag follows the visible layout: small confirm means the VIP layout, small
        // buy-cards means the VIP-minor layout, and in any other layout no ping is sent.
        buyMembershipButton.value?.setOnClickListener {
            val title = getString(R.string.web_activity_title_membership)
            ActionHandledBrowserActivity.launchForResult(this, title, "/record_app/recharge_vip",
                REQUEST_CODE_BUY_CARDS, true)
            if(smallConfirmButton.value?.visibility == View.VISIBLE) {
                PingbackManager.getInstance(this).pingPage(Page.translate_order_pay, Tag.translate_order_trans_vip_vipbutton_click)
            } else if(smallBuyCardsButton.value?.visibility == View.VISIBLE) {
                if(limitFreeBuyMembershipTip.value?.visibility == View.VISIBLE){
                    PingbackManager.getInstance(this).pingPage(Page.translate_order_pay, Tag.translate_order_time_vip_mimor_vipbutton_click)
                }else {
                    PingbackManager.getInstance(this).pingPage(Page.translate_order_pay, Tag.translate_order_time_vip_vipbutton_click)
                }
            }
        }
    }


    /**
     * Three branches. Loading hides the card row and disables every button. Loaded either reports
     * an error or lays out the result. A state that is neither is drawn like a failed load with
     * retry shown, and the confirm layout is visible but disabled.
     */
    private fun updateOrderState(it: LoadState) {
        if (it.loading) {
            cardNameView.value?.visibility = View.INVISIBLE
            cardArrowView.value?.visibility = View.INVISIBLE
            cardConsumeView.value?.visibility = View.INVISIBLE
            durationCardProgress.value?.visibility = View.VISIBLE
            durationCardRetryButton.value?.visibility = View.INVISIBLE
            speedText.value?.text = "--"
            errorText.value?.visibility = View.INVISIBLE
            speedIndicator.value?.visibility = View.GONE
            setBuyCardsEnabled(false)
            setSmallConfirmEnabled(false)
            setBuyMembershipEnabled(false)
            setSmallBuyCardsEnabled(false)
            setConfirmPayEnabled(false)
        } else if (it.loaded) {
            if (it.hasError) {
                durationCardProgress.value?.visibility = View.INVISIBLE
                cardNameView.value?.visibility = View.INVISIBLE
                cardArrowView.value?.visibility = View.INVISIBLE
                cardConsumeView.value?.visibility = View.INVISIBLE
                durationCardRetryButton.value?.visibility = View.VISIBLE
                speedIndicator.value?.visibility = View.GONE
                speedText.value?.text = "--"
                setConfirmPayEnabled(false)
                setSmallConfirmEnabled(false)
                setBuyCardsEnabled(false)
                setBuyMembershipEnabled(false)
                setSmallBuyCardsEnabled(false)
                ToastUtil.showLong(this, getString(R.string.toast_refresh_duration_card_error))
            } else {
                durationCardProgress.value?.visibility = View.INVISIBLE
                durationCardRetryButton.value?.visibility = View.INVISIBLE
                needToPayLengthView.value?.text = PayErrorMessages.formatDuration(viewModel.pendingDuration)
                // A discount shows only when the order is longer than what must be paid and a
                // free-language asset exists. For example, order 1200 and pending 900 reveal the
                // struck-through total and a message naming the free asset and the used duration.
                if (viewModel.getOrderDuration() > viewModel.pendingDuration && viewModel.hasFreeLanguageAsset()) {
                    PingbackManager.getInstance(this).pingPage(Page.translate_order_pay, Tag.translate_order_minor_language_show)
                    totalLengthView.value?.visibility = View.VISIBLE
                    discountMessageView.value?.let {
                        it.text = String.format(getString(R.string.limited_free_msg),
                            viewModel.getFreeLanguageAssetName(), PayErrorMessages.formatDuration(viewModel.getUsedDuration()))
                    }
                    discountMessageView.value?.visibility = View.VISIBLE
                } else {
                    totalLengthView.value?.visibility = View.INVISIBLE
                    discountMessageView.value?.visibility = View.GONE
                }
                errorText.value?.visibility = View.INVISIBLE
                // When the duration is covered, there are two layouts. Used duration with no
                // free-language asset gives the VIP layout with membership enabled; every other
                // case gives the confirm layout. Both confirm buttons are enabled, whichever one
                // is visible.
                if (viewModel.isDurationSufficient()) {
                    if (viewModel.getUsedDuration() > 0){
                        if(!viewModel.hasFreeLanguageAsset()){
                            showVipState()

                            setBuyMembershipEnabled(true)
                        }else {
                            showConfirmPayState()
                        }
                    }else {
                        showConfirmPayState()
                    }
                    setSmallConfirmEnabled(true)
                    setConfirmPayEnabled(true)
                } else {
                    errorText.value?.visibility = View.VISIBLE
                    if (!viewModel.hasVipAsset()){
                        if(viewModel.pendingDuration < 18000){
                            showVipMinorState()
                            setSmallBuyCardsEnabled(true)
                            setBuyMembershipEnabled(true)
                        }else {
                            showTimeState()
                            setBuyCardsEnabled(true)
                        }
                    }else {
                        showTimeState()
                        setBuyCardsEnabled(true)
                    }
                }
                cardNameView.value?.visibility = View.VISIBLE
                cardNameView.value?.isClickable = true
                // With no card selected and pending already covered (for example, pending 0 and
                // selected 0), the row reads zero consumption, cannot be clicked, has no arrow and
                // shows the high-speed label.
                if (viewModel.getSelectedCount() == 0) {
                    cardConsumeView.value?.visibility = View.GONE
                    speedText.value?.text = "--"
                    speedIndicator.value?.visibility = View.GONE
                    if (viewModel.getSelectedDuration() >= viewModel.pendingDuration) {
                        cardNameView.value?.isClickable = false
                        cardNameView.value?.text = getString(R.string.consume_zero)
                        cardArrowView.value?.visibility = View.GONE
                        speedText.value?.text = getString(R.string.high_speed_trans)
                    } else {
                        if (viewModel.copyDurationCards().isEmpty()) {
                            cardNameView.value?.text = getString(R.string.no_valid_card)
                            cardArrowView.value?.visibility = View.GONE
                        } else {
                            cardNameView.value?.text = getString(R.string.not_choose_card)
                            cardArrowView.value?.visibility = View.VISIBLE
                        }
                    }
                } else {
                    // The consumed amount is capped at the pending duration. For example, selected
                    // 1800 with pending 900 shows 900.
                    cardConsumeView.value?.visibility = View.VISIBLE
                    cardArrowView.value?.visibility = View.VISIBLE
                    updateSpeedLabel()
                    if (viewModel.getSelectedCount() == 1) {
                        cardNameView.value?.text = viewModel.getFirstSelectedTitle()
                    } else {
                        cardNameView.value?.text = String.format(getString(R.string.multi_cards_format), viewModel.getSelectedCount())
                    }
                    cardConsumeView.value?.text = String.format(getString(R.string.consume_duration_format),
                        PayErrorMessages.formatDuration(Math.min(viewModel.getSelectedDuration(), viewModel.pendingDuration)))

                    // The boost toggle appears only when a usable card exists, and its selection
                    // is restored from the intent extra.
                    if (viewModel.hasAnyUsableCard()) {
                        PingbackManager.getInstance(this).pingPage(Page.translate_order_pay, Tag.translate_order_speedup_show)
                        speedIndicator.value?.visibility = View.VISIBLE
                        speedIndicator.value?.isSelected =
                            intent.getBooleanExtra(INTENT_KEY_BOOST_ENABLED, false)
                    } else {
                        speedIndicator.value?.visibility = View.GONE
                    }
                }
            }
        } else {
            cardNameView.value?.visibility = View.INVISIBLE
            cardArrowView.value?.visibility = View.INVISIBLE
            cardConsumeView.value?.visibility = View.INVISIBLE
            durationCardProgress.value?.visibility = View.INVISIBLE
            durationCardRetryButton.value?.visibility = View.VISIBLE
            speedText.value?.text = "--"
            speedIndicator.value?.visibility = View.GONE
            errorText.value?.visibility = View.INVISIBLE
            showConfirmPayState()
            setSmallConfirmEnabled(false)
            setBuyMembershipEnabled(false)
            setBuyCardsEnabled(false)
            setConfirmPayEnabled(false)
            setSmallBuyCardsEnabled(false)
        }
    }

    /**
     * A first selected type of "TS_QUICK" gives high speed, and so does any usable card with boost
     * on. Otherwise "TS_SLOW" gives standard speed, and any other type leaves the current text
     * unchanged.
     */
    private fun updateSpeedLabel() {
        if ("TS_QUICK" == viewModel.getFirstSelectedType()
            || (viewModel.hasAnyUsableCard()
                    && intent.getBooleanExtra(INTENT_KEY_BOOST_ENABLED, false))) {
            speedText.value?.text = getString(R.string.high_speed_trans)
        } else {
            if ("TS_SLOW" == viewModel.getFirstSelectedType()) {
                speedText.value?.text = getString(R.string.standard_speed_trans)
            }
        }
    }

    /**
     * This setter and the three after it change enabled and clickable together for their one
     * button.
     */
    private fun setConfirmPayEnabled(enabled: Boolean) {
        confirmPayButton.value?.isEnabled = enabled
        confirmPayButton.value?.isClickable = enabled
    }

    private fun setSmallConfirmEnabled(enabled: Boolean) {
        smallConfirmButton.value?.isEnabled = enabled
        smallConfirmButton.value?.isClickable = enabled
    }

    private fun setSmallBuyCardsEnabled(enabled: Boolean) {
        smallBuyCardsButton.value?.isEnabled = enabled
        smallBuyCardsButton.value?.isClickable = enabled
    }

    private fun setBuyCardsEnabled(enabled: Boolean) {
        buyCardsButton.value?.isEnabled = enabled
        buyCardsButton.value?.isClickable = enabled
    }

    /**
     * Besides toggling the membership button, this rebuilds the tip text from a prefix and a tail
     * that includes the used duration. When enabled, the two spans [0, pre.length) and
     * [pre.length, pre.length + end.length) colour the prefix and the tail separately and together
     * cover the whole string. When disabled, the text is plain, white and on the disabled
     * background.
     */
    private fun setBuyMembershipEnabled(enabled: Boolean) {
        buyMembershipButton.value?.isEnabled = enabled
        buyMembershipButton.value?.isClickable = enabled
        val pre = getString(R.string.limited_free_buy_membership_tip_pre)
        val tail = getString(R.string.limited_free_buy_membership_tip_tail_format)
        val end = String.format(tail, PayErrorMessages.formatDuration(viewModel.getUsedDuration()))
        var showMsg = pre + end
        if(enabled){
            val spanStr = SpannableStringBuilder(pre + end)
            val flag = ForegroundColorSpan(0xff8b5637.toInt())
            spanStr.setSpan(flag, 0, pre.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
            val flagEnd = ForegroundColorSpan(0xffff7b11.toInt())
            spanStr.setSpan(flagEnd, pre.length, pre.length + end.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
            limitFreeBuyMembershipTip.value?.text = spanStr
            limitFreeBuyMembershipTip.value?.background = getDrawable(R.drawable.bg_limited_free_buy_membership_tip)
        }else{

            limitFreeBuyMembershipTip.value?.text = showMsg
            limitFreeBuyMembershipTip.value?.setTextColor(0xffffffff.toInt())
            limitFreeBuyMembershipTip.value?.background = getDrawable(R.drawable.bg_limited_free_buy_membership_tip_disable)
        }
    }

    /**
     * Hides every other action button and the tip. The label reads free only when nothing is
     * pending and some duration was used: pending 0 with used 600 gives the free label, while
     * pending 0 with used 0 gives the consume label.
     */
    private fun showConfirmPayState() {
        PingbackManager.getInstance(this).pingPage(Page.translate_order_pay, Tag.translate_order_trans_show)
        buyCardsButton.value?.visibility = View.INVISIBLE
        smallBuyCardsButton.value?.visibility = View.INVISIBLE
        buyMembershipButton.value?.visibility = View.INVISIBLE
        smallConfirmButton.value?.visibility = View.INVISIBLE
        limitFreeBuyMembershipTip.value?.visibility = View.INVISIBLE
        confirmPayButton.value?.visibility = View.VISIBLE
        confirmPayButton.value?.text = getString(
            if (viewModel.pendingDuration == 0L && viewModel.getUsedDuration() > 0)
                R.string.confirm_free else R.string.confirm_consume)
    }

    /**
     * Shows the small confirm and membership buttons. The tip condition matches the one
     * updateOrderState checks before choosing this layout, so from there the tip always shows.
     */
    private fun showVipState() {
        PingbackManager.getInstance(this).pingPage(Page.translate_order_pay, Tag.translate_order_trans_vip_show)
        buyCardsButton.value?.visibility = View.INVISIBLE
        confirmPayButton.value?.visibility = View.INVISIBLE
        smallBuyCardsButton.value?.visibility = View.INVISIBLE
        smallConfirmButton.value?.visibility = View.VISIBLE
        buyMembershipButton.value?.visibility = View.VISIBLE
        if (viewModel.getUsedDuration() > 0 && !viewModel.hasFreeLanguageAsset()) {
            limitFreeBuyMembershipTip.value?.visibility = View.VISIBLE
        } else {
            limitFreeBuyMembershipTip.value?.visibility = View.INVISIBLE
        }
    }

    /**
     * The same tip condition also picks which show ping is sent.
     */
    private fun showVipMinorState() {
        confirmPayButton.value?.visibility = View.INVISIBLE
        smallConfirmButton.value?.visibility = View.INVISIBLE
        buyCardsButton.value?.visibility = View.INVISIBLE
        buyMembershipButton.value?.visibility = View.VISIBLE
        smallBuyCardsButton.value?.visibility = View.VISIBLE
        if (viewModel.getUsedDuration() > 0 && !viewModel.hasFreeLanguageAsset()) {
            limitFreeBuyMembershipTip.value?.visibility = View.VISIBLE
            PingbackManager.getInstance(this).pingPage(Page.translate_order_pay, Tag.translate_order_time_vip_minor_show)
        } else {
            limitFreeBuyMembershipTip.value?.visibility = View.INVISIBLE
            PingbackManager.getInstance(this).pingPage(Page.translate_order_pay, Tag.translate_order_time_vip_show)
        }
    }

    /**
     * Leaves only the full-width buy-cards button visible.
     */
    private fun showTimeState() {
        PingbackManager.getInstance(this).pingPage(Page.translate_order_pay, Tag.translate_order_time_show)
        smallBuyCardsButton.value?.visibility = View.INVISIBLE
        confirmPayButton.value?.visibility = View.INVISIBLE
        smallConfirmButton.value?.visibility = View.INVISIBLE
        buyMembershipButton.value?.visibility = View.INVISIBLE
        limitFreeBuyMembershipTip.value?.visibility = View.INVISIBLE
        buyCardsButton.value?.visibility = View.VISIBLE
    }

    /**
     * Only a negative countdown value acts: it opens the order detail and closes this screen. Zero
     * and positive values change nothing here.
     */
    private fun updateOrderDuration(it: Long?) {
        if (it == null) {
            return
        }
        if (it < 0) {
            // the countdown has run out: open the order detail and close this page
            OrderDetailActivity.start(this, viewModel.getOrder())
            finish()
        }
    }

    /**
     * An existing dialog is reused, and its message is replaced on each call. Being
     * non-cancelable, it cannot be dismissed with back while payment runs.
     */
    private fun showLoading(message: String) {
        if (loadingDialog == null) {
            loadingDialog = MaterialDialog.Builder(this)
                .content(message)
                .backgroundColor(Color.WHITE)
                .contentColor(0xff908f9d.toInt())
                .cancelable(false)
                .build()
        }
        loadingDialog?.run {
            setCancelable(false)
            setContent(message)
            show()
        }
    }

    private fun dismissLoading() {
        loadingDialog?.dismiss()
        loadingDialog = null
    }

    /**
     * A show ping is sent on every call. The negative button ends the flow with RESULT_CANCELED,
     * finishes and shows a toast; the positive button only dismisses, leaving the order open.
     */
    private fun showCancelDialog() {
        PingbackManager.getInstance(this).pingPage(Page.translate_order_pay, Tag.translate_order_cancel_show)
        if (cancelDialog == null) {
            cancelDialog = CommonDialog.Builder(this)
                .setCancelable(true)
                .setTitle(getString(R.string.cancel_trans_or_not))
                .setContent(getString(R.string.cancel_trans_or_not_content))
                .setNegativeButton(getString(R.string.cancel_trans_or_not_negative), object : CommonDialog.ButtonClickListener{
                    override fun onClick(dialog: CommonDialog, inputText: String) {
                        dialog.dismiss()
                        setResult(Activity.RESULT_CANCELED)
                        finish()
                        ToastUtil.showResId(this@OrderPayActivity, R.string.toast_trans_cancelled)
                        PingbackManager.getInstance(this@OrderPayActivity).pingPage(Page.translate_order_pay, Tag.translate_order_cancel_click)
                    }

                })
                .setPositiveButton(getString(R.string.cancel_trans_or_not_positive), object : CommonDialog.ButtonClickListener{
                    override fun onClick(dialog: CommonDialog, inputText: String) {
                        dialog.dismiss()
                        PingbackManager.getInstance(this@OrderPayActivity).pingPage(Page.translate_order_pay, Tag.translate_order_no_cancel_click)
                    }

                })
                .create()
        }
        cancelDialog?.show()
    }

    private fun showSpeedDescDialog() {
        if (speedDescDialog == null) {
            speedDescDialog = CommonDialog.Builder(this)
                .setCancelable(true)
                .setTitle(getString(R.string.speed_desc_title))
                .setContent(getString(R.string.speed_desc_content))
                .setKnowButton(getString(R.string.speed_desc_known), SpeedDescDialogListener())
                .create()
        }
        speedDescDialog?.show()
    }

    /**
     * A chosen card list replaces the view model's selection. data!! assumes a RESULT_OK reply
     * carries the "result_key_duration_cards" extra. A successful purchase reloads assets.
     * Cancelled results and other request codes change nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            REQUEST_CODE_CHOOSE_CARDS -> {
                if (resultCode == Activity.RESULT_OK) {
                    val cards = data!!.getParcelableArrayListExtra<DurationCard>("result_key_duration_cards")
                    viewModel.setDurationCards(cards)
                }
            }
            REQUEST_CODE_BUY_CARDS -> {
                if (resultCode == Activity.RESULT_OK) {
                    viewModel.loadAssets()
                }
            }
            else -> {
            }
        }
    }
}
