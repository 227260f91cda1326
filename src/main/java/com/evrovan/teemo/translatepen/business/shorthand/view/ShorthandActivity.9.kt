package com.evrovan.teemo.translatepen.business.shorthand.view

import android.arch.lifecycle.Observer
import android.content.Context
import android.content.Intent
import android.os.Parcelable
import android.support.constraint.ConstraintLayout
import android.widget.ImageView
import android.widget.TextView
import com.evrovan.teemo.log.util.hide
import com.evrovan.teemo.log.util.show
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.bean.Paragraph
import com.evrovan.teemo.translatepen.business.BaseActivity
import com.evrovan.teemo.translatepen.business.home.view.DeleteDialogFragment
import com.evrovan.teemo.translatepen.business.shorthand.adapter.ShorthandDetailAdapter
import com.evrovan.teemo.translatepen.business.shorthand.viewmodel.ShorthandViewModel
import com.evrovan.teemo.translatepen.common.view.RecyclableLottieAnimationView
import com.evrovan.teemo.translatepen.manager.RecordManager
import com.evrovan.teemo.translatepen.manager.SaveTimeInfo
import com.evrovan.teemo.translatepen.room.Session
import com.evrovan.teemo.translatepen.room.TransferStatus
import com.evrovan.teemo.translatepen.util.ThreadUtil
import com.evrovan.teemo.translatepen.util.ToastUtil

class ShorthandActivity : BaseActivity(),DeleteDialogFragment.SessionDeleteListener{

    companion object {
        fun newIntent(context: Context, session: Session, percent: Int = 0): Intent {
            val intent = Intent(context, ShorthandActivity::class.java)
            // The cast picks the Parcelable overload of putExtra. percent defaults to 0.
            intent.putExtra("SESSION", session as Parcelable)
            intent.putExtra("PERCENT", percent)
            intent.putExtra("ShorthandType", ShorthandType.DETAIL.name)
            return intent
        }
    }

    private var editOption_selected: String? = null

    lateinit var viewModel: ShorthandViewModel

    private var languageItems: List<ShorthandLanguageDialog.LanguageItem>? = null
    private var pageCount = 0
    private var editable:Boolean = false
    private var sortChanged:Boolean = false
    private val paragraphs = ArrayList<Paragraph>()
    private var positions: List<Int> = ArrayList()
    private val pageSize: Int

    private fun observeViewModel() {

        // percentage currently shown while transferring, counted up step by step
        var shownProgress = this.pageCount

        viewModel.batteryLive.observe(this, Observer { info ->
            if (info == null) {
                return@Observer
            }
            // Progress LiveData is shared by all sessions and carries the session's remote id in
            // count, so events for any other session are dropped.
            if (info.count != session.remoteId) {
                return@Observer
            }
            val progress = (info.rate * 100).toInt()
            // At 100 this observer returns without touching the views, so the last shown value
            // stays.
            if (progress== 100){
                return@Observer
            }
            val cl_transcribe = findViewById<ConstraintLayout>(R.id.cl_transcribe)
            cl_transcribe.show()
            val tv_transcribe = findViewById<TextView>(R.id.tv_transcribe)
            tv_transcribe.show()
            val btn_transcribe = findViewById<TextView>(R.id.btn_transcribe)
            btn_transcribe.hide()
            // A 0 resets the counter so a new transfer counts up from zero instead of from the old
            // value.
            if (progress==0){
                shownProgress = 0
                findViewById<TextView>(R.id.tv_transcribe).text = getString(R.string.shorthand_transferring)+progress+"%"
            }else if (progress != shownProgress){
                // Spreads the jump over about five seconds. For example, going from 20 to 40 gives
                // 5000 / 20 = 250 ms per step.
                val interval = 5000L/(progress-shownProgress)
                // The loop sleeps, so it runs off the main thread and posts each text update back
                // with runOnUiThread. shownProgress is shared between this loop and later observer
                // calls.
                ThreadUtil.runInBackground {
                    while (shownProgress < progress){
                        Thread.sleep(interval)
                        shownProgress++
                        runOnUiThread {
                            findViewById<TextView>(R.id.tv_transcribe).text = getString(R.string.shorthand_transferring)+shownProgress+"%"
                        }
                    }
                }
            }

        })

        viewModel.transferProgressLive.observe(this, Observer { info ->
            if (info == null) {
                return@Observer
            }
            if (info.count != session.remoteId) {
                return@Observer
            }
            val progress = (info.rate * 100).toInt()
            // A value below 0 or above 99 ends the progress display. For example, a rate of 1.0
            // gives 100. The views are hidden and the session id is posted to errorSessionLive.
            if (progress <0 || 99 < progress){
                findViewById<ConstraintLayout>(R.id.cl_transcribe).hide()
                findViewById<RecyclableLottieAnimationView>(R.id.iv_sync).hide()
                viewModel.errorSessionLive.postValue(session.remoteId)
            }else if (session.transferStatus == TransferStatus.Transferring){
                // still transferring: leave the views as they are
            }else {
                findViewById<ConstraintLayout>(R.id.cl_transcribe).show()
                findViewById<TextView>(R.id.tv_transcribe).show()
                findViewById<TextView>(R.id.tv_transcribe).text = getString(R.string.shorthand_downloading)+progress+"%"
                findViewById<TextView>(R.id.btn_transcribe).hide()
                // Starts the sync animation only when it is not already running, so repeated
                // updates do not restart it.
                if (!findViewById<RecyclableLottieAnimationView>(R.id.iv_sync).isAnimating()){
                    findViewById<RecyclableLottieAnimationView>(R.id.iv_sync).show()
                    findViewById<RecyclableLottieAnimationView>(R.id.iv_sync).setImageAssetsFolder("images4")
                    findViewById<RecyclableLottieAnimationView>(R.id.iv_sync).setAnimation("download.json")
                    findViewById<RecyclableLottieAnimationView>(R.id.iv_sync).playAnimation()
                }
            }
        })

        viewModel.downloadProgressLive.observe(this, Observer { info ->
            if (info == null) {
                return@Observer
            }
            if (info.count != session.remoteId) {
                return@Observer
            }
            val progress = (info.rate * 100).toInt()
            if (progress <0 || 99 < progress){
                viewModel.errorSessionLive.postValue(session.remoteId)
                findViewById<ImageView>(R.id.transcribe_loading).clearAnimation()
                findViewById<ImageView>(R.id.transcribe_loading).hide()
            }else if (session.transferStatus == TransferStatus.Transferring){
                // still transferring: leave the views as they are
            }else {
                findViewById<ConstraintLayout>(R.id.cl_transcribe).show()
                findViewById<TextView>(R.id.tv_transcribe).show()
                findViewById<TextView>(R.id.tv_transcribe).text = getString(R.string.shorthand_decoding)+progress+"%"
                findViewById<TextView>(R.id.btn_transcribe).hide()
                findViewById<ImageView>(R.id.transcribe_loading).startAnimation(getLoadingAnim())
                findViewById<ImageView>(R.id.transcribe_loading).show()
            }
        })

        viewModel.errorLive.observe(this, Observer {errorItem ->
            if (errorItem == null) {
                return@Observer
            }
            if (errorItem.sessionId != session.remoteId) {
                return@Observer
            }

            viewModel.errorSessionLive.postValue(session.remoteId)
        })

        viewModel.transferErrorLive.observe(this, Observer {errorItem ->
            if (errorItem == null) {
                return@Observer
            }
            if (errorItem.sessionId != session.remoteId) {
                return@Observer
            }
            ToastUtil.showLong(this@ShorthandActivity,errorItem.msg)
            findViewById<ConstraintLayout>(R.id.cl_transcribe).show()
            findViewById<RecyclableLottieAnimationView>(R.id.iv_sync).hide()
            // After a transfer error, the sync animation is hidden and btn_transcribe is shown
            // again.
            findViewById<TextView>(R.id.btn_transcribe).show()
        })

        RecordManager.getInstance().records.observe(this, Observer { list ->
            if (list == null) {
                return@Observer
            }
            var info:SaveTimeInfo? = null
            // If several records match, the last matching one is used. The sync view shows only
            // while this session appears in the list.
            for (item in list){
                if (item.count == session.remoteId)
                    info = item
            }
            // On every records change with this adapter, the session id is also posted to
            // errorSessionLive.
            if (adapter is ShorthandDetailAdapter){
                (adapter as ShorthandDetailAdapter).setSyncVisible(info!=null)
                viewModel.errorSessionLive.postValue(session.remoteId)
            }
        })

        viewModel.downloadErrorLive.observe(this, Observer {errorItem ->
            if (errorItem == null) {
                return@Observer
            }
            if (errorItem.sessionId != session.remoteId) {
                return@Observer
            }
            ToastUtil.showLong(this@ShorthandActivity,errorItem.msg)
        })
    }
}
