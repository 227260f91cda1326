/*
 * Shows a header with a back button and a submit button; submit asks RepairViewModel to upload
 * logs, and its loadingState drives the button and a progress bar.
 */
package com.evrovan.teemo.translatepen.business.help

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.business.BaseActivity
import kotlinx.android.synthetic.main.activity_repair.*

/** 修复机器页面: sends the packed logs to the backend (RepairViewModel) so a repair can be looked into. */
class RepairActivity : BaseActivity() {

    companion object {
        /**
         * Plain intent with no extras.
         */
        fun createIntent(context: Context) = Intent(context, RepairActivity::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_repair)
        header_tv_title.setText(R.string.device_repair)
        iv_header_left.setOnClickListener { finish() }
        // Scoped to this activity, so the same ViewModel and its loadingState outlive a
        // configuration change.
        val viewModel = ViewModelProviders.of(this).get(RepairViewModel::class.java)
        // Null counts as not loading: the button stays enabled and the bar hidden.
        viewModel.loadingState.observe(this, Observer { btn_repair_submit.isEnabled = it != true; pb_repair.visibility = if (it == true) View.VISIBLE else View.GONE })
        btn_repair_submit.setOnClickListener { viewModel.submitFeedbackLog() }
    }
}
