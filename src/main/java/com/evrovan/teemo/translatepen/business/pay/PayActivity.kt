/*
 * Runs the purchase screen for one product passed in by the caller: it shows the product's
 * details, lets the user pick a payment channel, then drives the payment through the view model in
 * two phases. Pressing the pay button asks PayViewModel to create an order, and
 * createOrderObserver receives the result. On success, startPaymentRequest parses the order's pay
 * data and hands it to the selected channel's pay call. That call's success callback asks the view
 * model to query the order, and payResultObserver receives the answer, opens PayResultActivity and
 * finishes with RESULT_OK or RESULT_CANCELED. Both phases share one progress dialog, and product
 * must be read in onCreate before anything else uses it.
 */
package com.evrovan.teemo.translatepen.business.pay

import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.google.gson.Gson
import com.evrovan.teemo.translatepen.Page
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.Tag
import com.evrovan.teemo.translatepen.business.BaseActivity
import com.evrovan.teemo.translatepen.business.state.LoadState
import com.evrovan.teemo.translatepen.business.state.LoadStateWithData
import com.evrovan.teemo.translatepen.pingback.PingbackManager
import com.evrovan.teemo.translatepen.util.ToastUtil
import com.evrovan.teemo.log.util.enlargeTouchArea
import com.evrovan.teemo.log.util.setStatusBar
import com.evrovan.teemo.log.util.getLoadingDialog
import com.evrovan.teemo.log.util.viewById
import org.json.JSONObject

class PayActivity : BaseActivity() {
    companion object Launcher {
        /**
         * Puts the product in the intent as an extra under "intent_key_product", where onCreate
         * reads it back; the caller gets RESULT_OK or RESULT_CANCELED back under requestCode.
         */
        fun start(activity: Activity, product: Product, requestCode: Int) {
            val intent = Intent(activity, PayActivity::class.java)
            intent.putExtra("intent_key_product", product)
            activity.startActivityForResult(intent, requestCode)
        }
    }

    private val adapter = PayToolListAdapter()
    private lateinit var product: Product
    private lateinit var viewModel: PayViewModel
    private val payToolList = viewById<RecyclerView>(R.id.pay_tool_list)
    /**
     * Built on first use by showProgressDialog and set back to null by dismissProgress, so the
     * order-creation and order-query phases each get their own dialog.
     */
    private var progressDialog: MaterialDialog? = null

    private val payResultObserver = object : Observer<LoadState> {
        override fun onChanged(state: LoadState?) {
            if (state == null) return
            // While the query loads, a dialog is shown; once loaded, both the error and success
            // branches open PayResultActivity and finish; a state that is neither loading nor
            // loaded only dismisses the dialog.
            when {
                state.loading -> showProgressDialog(getString(R.string.check_pay_result))
                else -> {
                    dismissProgress()
                    if (state.loaded) {
                        if (state.hasError) {
                            PayResultActivity.start(this@PayActivity, false, getString(R.string.pay_fail_withdraw_later))
                            setResult(RESULT_CANCELED, Intent())
                            finish()
                        } else {
                            PayResultActivity.start(this@PayActivity, true, "")
                            setResult(RESULT_OK, Intent())
                            finish()
                        }
                    }
                }
            }
        }
    }

    private val createOrderObserver = object : Observer<LoadStateWithData<CreateOrderResponse>> {
        override fun onChanged(state: LoadStateWithData<CreateOrderResponse>?) {
            when {
                // A null state counts as neither loading nor loaded, so it is ignored.
                state?.loading ?: false -> showProgressDialog(getString(R.string.creating_order))
                state?.loaded ?: false -> {
                    dismissProgress()
                    if (state?.hasError ?: false) {
                        ToastUtil.showLong(this@PayActivity, if (TextUtils.isEmpty(state?.msg)) getString(R.string.create_order_fail) else state?.msg)
                    } else {
                        // These non-null assertions are only reached for a loaded state that has
                        // no error.
                        val createOrderResponse = state!!.value!!
                        // Any status other than "SUCCESS" shows the message mapped to that code in
                        // errorMessages, or the generic create_order_fail text when the lookup
                        // gives null or empty.
                        if (createOrderResponse.status.code == "SUCCESS") {
                            startPaymentRequest(createOrderResponse.payId, createOrderResponse.orderId)
                        } else {
                            ToastUtil.showLong(this@PayActivity, if (TextUtils.isEmpty(PayErrorMessages.errorMessages[createOrderResponse.status.code])) getString(R.string.create_order_fail) else PayErrorMessages.errorMessages[createOrderResponse.status.code])
                        }
                    }
                }
            }
        }
    }

    /**
     * payInfo is a JSON object whose "data" field holds another JSON string; for example
     * {"data":"{\"k\":1}"} becomes the map k -> 1.0, because Gson reads untyped numbers as Double.
     */
    private fun startPaymentRequest(payInfo: String, orderId: String) {
        val payParam: Map<String, Any> = try {
            val payJsonObj = JSONObject(payInfo)
            Gson().fromJson(payJsonObj.getString("data"), MutableMap::class.java) as Map<String, Any>
        } catch (e: Throwable) {
            e.printStackTrace()
            ToastUtil.showLong(this, getString(R.string.create_order_fail))
            return
        }

        // The success callback does not finish the screen; it starts
        // viewModel.queryOrder(orderId), and payResultObserver handles the outcome of that query.
        adapter.getSelectedItem().pay(this, payParam, {
            viewModel.queryOrder(orderId)
        }, { errCode, errMsg ->
            ToastUtil.showLong(this, if (PayErrorMessages.errorCodeMessages.containsKey(errCode)) PayErrorMessages.errorCodeMessages[errCode] else PayErrorMessages.payError)
            // codes 3 and 1002 keep the user on this page
            if (errCode != 3 && errCode != 1002) {
                // Any other error code ends the flow as a failure and returns RESULT_CANCELED.
                PayResultActivity.start(this, false, "")
                setResult(RESULT_CANCELED, Intent())
                finish()
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pay)
        setStatusBar(-1, "light")

        // This must run before setProduct and bindProductInfo, which read the lateinit product.
        product = intent.getParcelableExtra<Product>("intent_key_product")

        viewModel = ViewModelProviders.of(this).get(PayViewModel::class.java)
        viewModel.setProduct(product)

        // Both observers are bound to this activity's lifecycle, so they only receive states while
        // it is active.
        viewModel.getCreateOrderStateLiveData().observe(this, createOrderObserver)
        viewModel.getQueryOrderStateLiveData().observe(this, payResultObserver)

        setupHeader()
        bindProductInfo()
    }

    override fun onResume() {
        super.onResume()
        // Sends a page pingback for the two known product types; any other type sends nothing.
        if(product.productType == "PT_VIP") {
            //pingback
            PingbackManager.getInstance(this).let {
                it.pingPage(Page.ChargePage,Tag.M_HYZFYMZX)
            }

        }else if(product.productType == "PT_TRANSFERCARD"){
            PingbackManager.getInstance(this).let {
                it.pingPage(Page.ChargePage,Tag.M_SCKZFYMZX)
            }
        }
    }

    private fun bindProductInfo() {
        // A transfer card is checked first, so it wins if both transferCard and vip are set; if
        // neither is set, both regions keep their layout visibility and the agreement link stays
        // unset.
        if (product.transferCard != null) {
            findViewById<View>(R.id.card_product_info_region).visibility = View.VISIBLE
            findViewById<View>(R.id.membership_product_info_region).visibility = View.GONE
            findViewById<TextView>(R.id.product_type).text = product.productName
            // The period goes through parseSeconds and is then divided by 24 * 3600; for example
            // 2592000 seconds shows as 30 days.
            findViewById<TextView>(R.id.valid_date).text = String.format(getString(R.string.n_days), PayErrorMessages.parseSeconds(product.transferCard!!.period) / 24 / 3600)
            findViewById<TextView>(R.id.agreement_link).let {
                enlargeTouchArea(it, 15F)
                it.text = getString(R.string.buy_card_agreement)
                it.setOnClickListener {
                    ActionHandledBrowserActivity.launch(this@PayActivity, getString(R.string.buy_card_agreement_no_punc), "/protocol/product")
                }
            }
        } else if (product.vip != null) {
            findViewById<View>(R.id.card_product_info_region).visibility = View.GONE
            findViewById<View>(R.id.membership_product_info_region).visibility = View.VISIBLE
            findViewById<TextView>(R.id.membership_type).text = product.productName
            findViewById<TextView>(R.id.membership_duration).text = String.format(getString(R.string.n_days), PayErrorMessages.parseSeconds(product.vip!!.period) / 24 / 3600)
            findViewById<TextView>(R.id.agreement_link).let {
                enlargeTouchArea(it, 15F)
                it.text = getString(R.string.buy_membership_agreement)
                it.setOnClickListener {
                    ActionHandledBrowserActivity.launch(this@PayActivity, getString(R.string.buy_membership_agreement_no_punc), "/protocol/member")
                }
            }
        }

        payToolList.value?.layoutManager = LinearLayoutManager(this)
        payToolList.value?.adapter = adapter
        adapter.setItems(PayApi.getPayChannels(), 0)
        // With no item animator, a change of channel selection redraws without an animation.
        payToolList.value?.itemAnimator = null

        val positiveBtn = findViewById<TextView>(R.id.positive_btn)
        positiveBtn.isClickable = true
        positiveBtn.isEnabled = true
        // Creates an order for whichever channel is selected at the moment of the click.
        positiveBtn.setOnClickListener { _ ->
            viewModel.createOrder(adapter.getSelectedItem())

            if (product.productType == "PT_VIP") {
                //pingback
                PingbackManager.getInstance(this).let {
                    it.pingPage(Page.ChargePage,Tag.M_HYKZFLJZF)
                }

            }else if (product.productType == "PT_TRANSFERCARD"){
                PingbackManager.getInstance(this).let {
                    it.pingPage(Page.ChargePage,Tag.M_SCKZFLJZF)
                }
            }
        }

        findViewById<ImageView>(R.id.agreement_checker).let {
            enlargeTouchArea(it, 18F)
            // Starts checked, which matches the pay button being enabled above.
            it.isSelected = true
            // the pay button is only usable while the agreement is checked
            it.setOnClickListener { _ ->
                it.isSelected = !it.isSelected
                if (it.isSelected) {
                    positiveBtn.isEnabled = true
                    positiveBtn.isClickable = true
                } else {
                    positiveBtn.isEnabled = false
                    positiveBtn.isClickable = false
                }
            }
        }

        // The price is shown as it is, with a yuan sign in front.
        findViewById<TextView>(R.id.cost_bottom).text = "¥ ${product.price}"
    }

    private fun setupHeader() {
        findViewById<TextView>(R.id.header_tv_title)?.let {
            it.setText(R.string.pay_title)
        }
        findViewById<View>(R.id.iv_header_left)?.let {
            // The header back button cancels the purchase without creating an order.
            it.setOnClickListener { _ ->
                setResult(RESULT_CANCELED, Intent())
                finish()
            }
        }
    }

    private fun showProgressDialog(msg: String) {
        if (progressDialog == null) {
            progressDialog = getLoadingDialog(this, msg)
        }
        // The dialog cannot be cancelled, and its text is set each time because one dialog shows
        // the message of whichever phase is running.
        progressDialog?.setCancelable(false)
        progressDialog?.setContent(msg)
        progressDialog?.show()
    }

    private fun dismissProgress() {
        progressDialog?.dismiss()
        // Clearing the field makes the next showProgressDialog build a new dialog.
        progressDialog = null
    }
}
