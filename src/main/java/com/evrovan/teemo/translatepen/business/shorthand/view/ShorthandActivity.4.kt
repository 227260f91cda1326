package com.evrovan.teemo.translatepen.business.shorthand.view

import android.arch.lifecycle.Observer
import android.content.Context
import android.content.Intent
import android.support.constraint.ConstraintLayout
import android.widget.ImageView
import android.widget.TextView
import com.evrovan.teemo.log.util.hide
import com.evrovan.teemo.log.util.show
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.business.BaseActivity
import com.evrovan.teemo.translatepen.business.home.view.DeleteDialogFragment
import com.evrovan.teemo.translatepen.business.shorthand.viewmodel.ShorthandViewModel
import com.evrovan.teemo.translatepen.room.Session

class ShorthandActivity : BaseActivity(),
    DeleteDialogFragment.SessionDeleteListener {

    lateinit var viewModel: ShorthandViewModel
    private var languageItems: List<ShorthandLanguageDialog.LanguageItem>? = null
    private var continuing = false

    companion object Launcher {
        fun createIntent(
            context: Context,
            session: Session,
            percent: Int = 0
        ): Intent {
            val intent = Intent(context, ShorthandActivity::class.java)
            intent.putExtra("SESSION", session)
            // Callers that omit percent send 0.
            intent.putExtra("PERCENT", percent)
            // The type is sent as the enum constant's name string, not its ordinal.
            intent.putExtra("ShorthandType", ShorthandType.DETAIL.name)
            return intent
        }
    }

    /**
     * Each call registers another observer bound to this activity's lifecycle, so LiveData drops
     * it when the activity is destroyed.
     */
    private fun observeTranscribing() {
        findViewById<ConstraintLayout>(R.id.cl_transcribe).show()

        findViewById<TextView>(R.id.tv_transcribe).show()
        findViewById<TextView>(R.id.tv_transcribe).text = getString(R.string.tip_transcribe_ing)
        findViewById<TextView>(R.id.btn_transcribe).hide()

        viewModel.playingLive.observe(this, Observer {
            // A null value is ignored and false leaves the views as they are, so only true
            // switches the panel to the warning text and colours.
            when (it ?: return@Observer) {
                false -> return@Observer
                true -> {
                    findViewById<TextView>(R.id.tv_transcribe).text = getString(R.string.now_re_waring)
                    findViewById<TextView>(R.id.tv_transcribe).setTextColor(resources.getColor(R.color._F76363))
                    // Reset the live-playing warning after 10 seconds
                    messageHandler.postDelayed({ viewModel.refreshTranscribing(false)},10000)
                    findViewById<ConstraintLayout>(R.id.cl_transcribe).setBackgroundColor(resources.getColor(R.color._FFEDED))
                }
            }
        })
    }

    private fun updateDownloadState(state: Int) {
        // Only state 0 shows the download prompt; any other value hides the panel and re-enables
        // the action button.
        if (state == 0) {
            findViewById<ConstraintLayout>(R.id.cl_transcribe).show()

            findViewById<TextView>(R.id.tv_transcribe).show()
            findViewById<TextView>(R.id.btn_transcribe).show()
            // The action stays disabled and dimmed to 30% opacity while the prompt is shown; the
            // else branch restores both.
            findViewById<ImageView>(R.id.iv_action).isEnabled = false
            findViewById<ImageView>(R.id.iv_action).alpha = 0.3f
            findViewById<TextView>(R.id.tv_transcribe).text = getString(R.string.tip_download)
            findViewById<TextView>(R.id.btn_transcribe).text = getString(R.string.cloud_download)
        } else {
            findViewById<ConstraintLayout>(R.id.cl_transcribe).hide()

            findViewById<TextView>(R.id.tv_transcribe).hide()
            findViewById<TextView>(R.id.btn_transcribe).hide()
            findViewById<ImageView>(R.id.iv_action).isEnabled = true
            findViewById<ImageView>(R.id.iv_action).alpha = 1f
        }
    }
}
