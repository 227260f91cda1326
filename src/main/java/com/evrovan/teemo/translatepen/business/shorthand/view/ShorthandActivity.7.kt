package com.evrovan.teemo.translatepen.business.shorthand.view

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.support.v4.content.ContextCompat
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.animation.Animation
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView
import com.evrovan.teemo.translatepen.Op
import com.evrovan.teemo.translatepen.Page
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.Tag
import com.evrovan.teemo.translatepen.analytics.APIManager
import com.evrovan.teemo.translatepen.business.BaseActivity
import com.evrovan.teemo.translatepen.business.home.view.DeleteDialogFragment
import com.evrovan.teemo.translatepen.business.shorthand.viewmodel.ShorthandViewModel
import com.evrovan.teemo.translatepen.common.view.CommonDialog
import com.evrovan.teemo.translatepen.manager.UserManager
import com.evrovan.teemo.translatepen.pingback.PingbackManager
import com.evrovan.teemo.translatepen.room.Record
import com.evrovan.teemo.translatepen.room.Session

class ShorthandActivity : BaseActivity(), DeleteDialogFragment.SessionDeleteListener {
    companion object {
        private const val SESSION = "SESSION"
        private const val PERCENT = "PERCENT"
        private const val ShorthandTypeKey = "ShorthandType"

        /**
         * percent defaults to 0. The type is stored as the enum name string, so the reading side
         * must look it up by name.
         */
        fun createIntent(context: Context, session: Session, percent: Int = 0): Intent {
            val intent = Intent(context, ShorthandActivity::class.java)
            intent.putExtra(SESSION, session)
            intent.putExtra(PERCENT, percent)
            intent.putExtra(ShorthandTypeKey, ShorthandType.DETAIL.name)
            return intent
        }
    }

    lateinit var viewModel: ShorthandViewModel


    private fun createFontDialog(): Dialog {
        val dialog = Dialog(this, R.style.CommonDialog).apply {
            // requestWindowFeature has to run before setContentView, or Android throws.
            requestWindowFeature(Window.FEATURE_NO_TITLE)
        }
        val contentView =
            layoutInflater.inflate(R.layout.dialog_shorthand_font, null, false).apply {
                // Font codes are 2 = small, 0 = middle and 1 = big, matching the values the click
                // handlers pass to viewModel.b. Any other stored value highlights middle.
                if ( UserManager.getInstance().frontSize == 2) {
                    findViewById<ImageView>(R.id.iv_fontdialog_small).setImageResource(R.drawable.btn_record_font_small_selected)
                } else if (UserManager.getInstance().frontSize == 0) {
                    findViewById<ImageView>(R.id.iv_fontdialog_middle).setImageResource(R.drawable.btn_record_font_middle_selected)
                } else if ( UserManager.getInstance().frontSize == 1) {
                    findViewById<ImageView>(R.id.iv_fontdialog_big).setImageResource(R.drawable.btn_record_font_big_selected)
                } else {
                    findViewById<ImageView>(R.id.iv_fontdialog_middle).setImageResource(R.drawable.btn_record_font_middle_selected)
                }
            }
        dialog.setContentView(contentView)


        contentView.findViewById<ImageView>(R.id.iv_fontdialog_small).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                APIManager.getInstance().sendPingback(Page.tr_record_shorthand.name, Tag.record_detail_page_font_setting.name, Op.click.name)
                // The code passed here must stay in step with the frontSize checks above, or
                // reopening the dialog highlights the wrong size.
                viewModel.b(2)
                contentView.findViewById<ImageView>(R.id.iv_fontdialog_small).setImageResource(R.drawable.btn_record_font_small_selected)
                contentView.findViewById<ImageView>(R.id.iv_fontdialog_middle).setImageResource(R.drawable.selector_shorthand_font_normal)
                contentView.findViewById<ImageView>(R.id.iv_fontdialog_big).setImageResource(R.drawable.selector_shorthand_font_big)
                dialog.dismiss()
            }

        })

        contentView.findViewById<ImageView>(R.id.iv_fontdialog_middle).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                APIManager.getInstance().sendPingback(Page.tr_record_shorthand.name, Tag.record_detail_page_font_setting.name, Op.click.name)
                viewModel.b(0)
                contentView.findViewById<ImageView>(R.id.iv_fontdialog_middle).setImageResource(R.drawable.btn_record_font_middle_selected)
                contentView.findViewById<ImageView>(R.id.iv_fontdialog_small).setImageResource(R.drawable.selector_shorthand_font_small)
                contentView.findViewById<ImageView>(R.id.iv_fontdialog_big).setImageResource(R.drawable.selector_shorthand_font_big)
                dialog.dismiss()
            }

        })
        contentView.findViewById<ImageView>(R.id.iv_fontdialog_big).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                APIManager.getInstance().sendPingback(Page.tr_record_shorthand.name, Tag.record_detail_page_font_setting.name, Op.click.name)
                viewModel.b(1)
                contentView.findViewById<ImageView>(R.id.iv_fontdialog_big).setImageResource(R.drawable.btn_record_font_big_selected)
                contentView.findViewById<ImageView>(R.id.iv_fontdialog_middle).setImageResource(R.drawable.selector_shorthand_font_normal)
                contentView.findViewById<ImageView>(R.id.iv_fontdialog_small).setImageResource(R.drawable.selector_shorthand_font_small)
                dialog.dismiss()
            }

        })




        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        //在dialog中，获得窗体对象属性
        val lp = dialog.window.attributes
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.gravity = Gravity.BOTTOM

        dialog.window.attributes = lp
        return dialog
    }


    private fun createSmoothDialog(): Dialog {
        val dialog = Dialog(this, R.style.CommonDialog).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
        }
        val contentView =
                layoutInflater.inflate(R.layout.dialog_shorthand_smooth, null, false).apply {
                    // The initial state is set before the listener is attached, so it does not
                    // fire onCheckedChanged or a pingback.
                    findViewById<Switch>(R.id.switch_smooth).isChecked = record?.smooth == 1
                }
        contentView.findViewById<Switch>(R.id.switch_smooth).setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                // While markDownloadLive is true, the toggle is not forwarded and no pingback is
                // sent. The switch still shows the new checked state.
                if(viewModel.markDownloadLive.value == true){
                    refreshAfterPoi()
                }else {
                    viewModel.b(isChecked)

                    val params = HashMap<String, String>().apply {
                        // The pingback records the new state as "1" for on and "0" for off.
                        put("switch", if (isChecked) "1" else "0")
                    }
                    PingbackManager.getInstance(this@ShorthandActivity)
                            .pingWithParams(Page.tr_record_shorthand.name, Tag.record_open_smooth_switch.name, params)

                }

            }

        })
        dialog.setContentView(contentView)
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        //在dialog中，获得窗体对象属性
        val lp = dialog.window.attributes
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.gravity = Gravity.BOTTOM

        dialog.window.attributes = lp
        return dialog
    }


    private fun createVersionConflictDialog(versionTag: String) : Dialog{
        val dialog = Dialog(this, R.style.CommonDialog)
        val contentView = layoutInflater.inflate(R.layout.dialog_versionconflict, null)
        // Local is preselected, so confirming without a choice takes the local branch.
        contentView.findViewById<TextView>(R.id.tv_local_version).isSelected = true
        contentView.findViewById<TextView>(R.id.tv_local_version).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                contentView.findViewById<TextView>(R.id.tv_local_version).isSelected = true
                contentView.findViewById<TextView>(R.id.tv_cloud_version).isSelected = false
            }

        })
        contentView.findViewById<TextView>(R.id.tv_cloud_version).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                contentView.findViewById<TextView>(R.id.tv_local_version).isSelected = false
                contentView.findViewById<TextView>(R.id.tv_cloud_version).isSelected = true
            }

        })

        contentView.findViewById<TextView>(R.id.tv_version_select).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // Only an explicit cloud selection calls b; every other state calls a.
                if(contentView.findViewById<TextView>(R.id.tv_cloud_version).isSelected){
                    //cloud
                    viewModel.b(session.remoteId, versionTag)
                }else{
                    //local
                    viewModel.a(session.remoteId, versionTag)
                }
                dialog.dismiss()
            }

        })
        dialog.setContentView(contentView)
        // The dialog is not cancelable, so back does not close it; the confirm button is the only
        // way out in this code.
        dialog.setCancelable(false)


        // The window is read with safe calls here, so a null window skips the layout change
        // instead of throwing.
        val lp = dialog.window?.attributes
        lp?.width = WindowManager.LayoutParams.MATCH_PARENT
        lp?.gravity = Gravity.BOTTOM
        dialog.window?.attributes = lp
        return dialog
    }
    override fun onBackPressed() {
        // A currentSessionId value of 2 is treated as playing. In that case back asks for
        // confirmation instead of leaving.
        val isPlaying = viewModel.currentSessionId.value == 2
        if (isPlaying){
            CommonDialog.Builder(this)
                    .setTitle(getString(R.string.shorthand_pause_back_prompt))
                    .setPositiveButton(getString(R.string.end), object : CommonDialog.ButtonClickListener {
                        override fun onClick(dialog: CommonDialog, inputText: String) {
                            dialog.dismiss()
                            refreshAfterLabel()
                        }
                    })
                    .setNegativeButton(getString(R.string.cancel), object : CommonDialog.ButtonClickListener {
                        override fun onClick(dialog: CommonDialog, inputText: String) {
                            dialog.dismiss()
                        }
                    })
                    .create()
                    .show()
        }else{
            // The activity finishes first and then the player is released. This path runs only
            // when not playing.
            super.onBackPressed()
            viewModel.releasePlayer()
        }
    }

    private var lastClickTime: Long = 0
    private fun isDoubleClick(): Boolean {
        val time = System.currentTimeMillis()
        val timeD = time - lastClickTime
        // A click within 500 ms of the last accepted click counts as a double click and does not
        // move lastClickTime, so the window runs from the last accepted click. With clicks at
        // 1000, 1300 and 1600 ms, 1300 is rejected and 1600 is accepted. A zero or negative gap,
        // such as after a clock change, is accepted.
        return if (0 < timeD && timeD < 500) {
            true
        } else {
            lastClickTime = time
            false
        }
    }

    private var animation: Animation? = null
    private var record: Record? = null
    private var continuing: Boolean = false
    /**
     * The colors resolve on first access, which has to happen after the activity has a base
     * context.
     */
    private val colorNormal by lazy {
        ContextCompat.getColor(this@ShorthandActivity, R.color.transcriptcolor)
    }
    private val colorHighlight by lazy {
        ContextCompat.getColor(this@ShorthandActivity, R.color.white)
    }
    private val colorError by lazy {
        ContextCompat.getColor(this@ShorthandActivity, R.color.red)
    }

    private var defaultPoiName: String? = null
    private var currentAddress: String? = null
}
