package com.evrovan.teemo.translatepen.business.shorthand.view

import android.app.Dialog
import android.view.Gravity
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView
import com.google.gson.Gson
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.Op
import com.evrovan.teemo.translatepen.Page
import com.evrovan.teemo.translatepen.Tag
import com.evrovan.teemo.translatepen.analytics.APIManager
import com.evrovan.teemo.translatepen.bean.PoiJson
import com.evrovan.teemo.translatepen.business.BaseActivity
import com.evrovan.teemo.translatepen.business.shorthand.viewmodel.LongRecordingViewModel
import com.evrovan.teemo.translatepen.common.view.CommonDialog
import com.evrovan.teemo.translatepen.manager.UserManager
import com.evrovan.teemo.translatepen.pingback.PingbackManager
import com.evrovan.teemo.translatepen.room.Record
import com.evrovan.teemo.translatepen.room.Session
import java.util.HashMap

class LongRecordingActivity : BaseActivity() {

    private var currentState = 0

    lateinit var viewModel: LongRecordingViewModel
    private lateinit var session: Session
    private val deviceVersion: Int

    private var currentRecord: Record? = null

    private var currentPosition = 0

    private var currentText = ""

    //创建修改字体大小的Dialog
    private fun showFontDialog(): Dialog {
        val dialog = Dialog(this, R.style.CommonDialog)
        // requestWindowFeature has to run before setContentView, or Android throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val contentView = layoutInflater.inflate(R.layout.dialog_shorthand_font, null)
        dialog.setContentView(contentView)
        // frontSize codes are 2 for small, 0 for middle and 1 for big. Any other value highlights
        // middle, so middle is the default.
        if (UserManager.getInstance().frontSize == 2) {
            (contentView.findViewById<ImageView>(R.id.iv_fontdialog_small)).setImageResource(R.drawable.btn_record_font_small_selected)
        } else if (UserManager.getInstance().frontSize == 0) {
            (contentView.findViewById<ImageView>(R.id.iv_fontdialog_middle)).setImageResource(R.drawable.btn_record_font_middle_selected)
        } else if (UserManager.getInstance().frontSize == 1) {
            (contentView.findViewById<ImageView>(R.id.iv_fontdialog_big)).setImageResource(R.drawable.btn_record_font_big_selected)
        } else {
            (contentView.findViewById<ImageView>(R.id.iv_fontdialog_middle)).setImageResource(R.drawable.btn_record_font_middle_selected)
        }
        //小字号
        (contentView.findViewById<ImageView>(R.id.iv_fontdialog_small)).setOnClickListener {
            APIManager.TrackerHolder.tracker.log(Page.tr_record_shorthand.name, Tag.record_detail_page_font_setting.name, Op.click.name)
            viewModel.setSessionCount(2)
            (contentView.findViewById<ImageView>(R.id.iv_fontdialog_small)).setImageResource(R.drawable.btn_record_font_small_selected)
            (contentView.findViewById<ImageView>(R.id.iv_fontdialog_middle)).setImageResource(R.drawable.selector_shorthand_font_normal)
            (contentView.findViewById<ImageView>(R.id.iv_fontdialog_big)).setImageResource(R.drawable.selector_shorthand_font_big)
            dialog.dismiss()
        }
        //中字号
        (contentView.findViewById<ImageView>(R.id.iv_fontdialog_middle)).setOnClickListener {
            APIManager.TrackerHolder.tracker.log(Page.tr_record_shorthand.name, Tag.record_detail_page_font_setting.name, Op.click.name)
            viewModel.setSessionCount(0)
            (contentView.findViewById<ImageView>(R.id.iv_fontdialog_middle)).setImageResource(R.drawable.btn_record_font_middle_selected)
            (contentView.findViewById<ImageView>(R.id.iv_fontdialog_small)).setImageResource(R.drawable.selector_shorthand_font_small)
            (contentView.findViewById<ImageView>(R.id.iv_fontdialog_big)).setImageResource(R.drawable.selector_shorthand_font_big)
            dialog.dismiss()
        }
        //大字号
        (contentView.findViewById<ImageView>(R.id.iv_fontdialog_big)).setOnClickListener {
            APIManager.TrackerHolder.tracker.log(Page.tr_record_shorthand.name, Tag.record_detail_page_font_setting.name, Op.click.name)
            viewModel.setSessionCount(1)
            (contentView.findViewById<ImageView>(R.id.iv_fontdialog_big)).setImageResource(R.drawable.btn_record_font_big_selected)
            (contentView.findViewById<ImageView>(R.id.iv_fontdialog_middle)).setImageResource(R.drawable.selector_shorthand_font_normal)
            (contentView.findViewById<ImageView>(R.id.iv_fontdialog_small)).setImageResource(R.drawable.selector_shorthand_font_small)
            dialog.dismiss()
        }
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        // Full width and bottom gravity make the dialog sit as a sheet along the bottom edge. The
        // attributes are set back on the window so the changes take effect.
        val attributes = dialog.window.attributes
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT
        attributes.gravity = Gravity.BOTTOM
        dialog.window.attributes = attributes
        return dialog
    }

    //创建平滑切换的Dialog
    private fun showSmoothDialog(): Dialog {
        val dialog = Dialog(this, R.style.CommonDialog)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val contentView = layoutInflater.inflate(R.layout.dialog_shorthand_smooth, null)

        // The switch is on only when the current record's smooth is 1. A null currentRecord leaves
        // it off.
        contentView.findViewById<Switch>(R.id.switch_smooth).isChecked = currentRecord?.smooth == 1

        contentView.findViewById<Switch>(R.id.switch_smooth).setOnCheckedChangeListener { _, isChecked ->
            if (viewModel.exitLiveData.value == true) {
                prepareRecording()
            } else {
                viewModel.uploadRecord(isChecked)
                val params = HashMap<String, String>()
                // The pingback sends the new switch state as "1" for on and "0" for off.
                params["switch"] = if (isChecked) "1" else "0"
                PingbackManager.getInstance(this).pingWithParams(Page.tr_record_shorthand.name, Tag.record_open_smooth_switch.name, params)
            }
        }
        dialog.setContentView(contentView)
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)

        val attributes = dialog.window.attributes
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT
        attributes.gravity = Gravity.BOTTOM
        dialog.window.attributes = attributes
        return dialog
    }

    //版本冲突时选择保留本地版本或云端版本
    private fun showVersionConflictDialog(kindStr: String): Dialog {
        val dialog = Dialog(this, R.style.CommonDialog)
        val contentView = layoutInflater.inflate(R.layout.dialog_versionconflict, null)
        // Local is preselected, so confirming without a choice keeps the local version.
        contentView.findViewById<TextView>(R.id.tv_local_version).isSelected = true
        contentView.findViewById<TextView>(R.id.tv_local_version).setOnClickListener {
            contentView.findViewById<TextView>(R.id.tv_local_version).isSelected = true
            contentView.findViewById<TextView>(R.id.tv_cloud_version).isSelected = false
        }
        contentView.findViewById<TextView>(R.id.tv_cloud_version).setOnClickListener {
            contentView.findViewById<TextView>(R.id.tv_cloud_version).isSelected = true
            contentView.findViewById<TextView>(R.id.tv_local_version).isSelected = false
        }
        contentView.findViewById<TextView>(R.id.tv_version_select).setOnClickListener {
            // Selecting cloud marks the version as edited. Any other selection keeps the local
            // version through updateRecordVersion.
            if (contentView.findViewById<TextView>(R.id.tv_cloud_version).isSelected) {
                viewModel.markVersionEdited(session.remoteId, kindStr)
            } else {
                viewModel.updateRecordVersion(session.remoteId, kindStr)
            }
            dialog.dismiss()
        }
        dialog.setContentView(contentView)
        // The dialog cannot be cancelled, so it closes only through tv_version_select, which
        // always applies one of the two choices.
        dialog.setCancelable(false)
        val attributes = dialog.window?.attributes
        attributes?.width = WindowManager.LayoutParams.MATCH_PARENT
        attributes?.gravity = Gravity.BOTTOM
        dialog.window?.attributes = attributes
        return dialog
    }

    override fun onBackPressed() {
        // Only state 2 (paused) asks before leaving. Every other state, including null, goes back
        // at once.
        when (viewModel.stateLiveData.value) {
            //暂停状态下退出没有保存的对话框
            2 -> {
                CommonDialog.Builder(this)
                        .setTitle(getString(R.string.shorthand_pause_back_prompt))
                        .setPositiveButton(getString(R.string.end_record), object : CommonDialog.ButtonClickListener {
                            // The positive button dismisses the dialogs and does not call
                            // super.onBackPressed.
                            override fun onClick(dialog: CommonDialog, inputText: String) {
                                dialog.dismiss()
                                dismissDialogs()
                            }
                        })
                        .setNegativeButton(getString(R.string.cancel), object : CommonDialog.ButtonClickListener {
                            override fun onClick(dialog: CommonDialog, inputText: String) {
                                dialog.dismiss()
                            }
                        })
                        .create().show()
            }
            else -> {
                // super.onBackPressed runs before the player is released.
                super.onBackPressed()
                viewModel.releasePlayer()
            }
        }
    }

    // 非暂停状态下先调用 startCapture，再用会话标题和解析出的地址继续处理
    private fun applySessionPoi() {
        // Capture starts only when the state is not 2 (paused). The stop dialog is shown in either
        // case.
        if(viewModel.stateLiveData.value != 2){
            viewModel.startCapture()
        }
        val gson = Gson()
        // Gson returns null for a null or empty address and throws on malformed JSON. The stop
        // dialog can therefore receive a null PoiJson.
        val addressJson = gson.fromJson<PoiJson>(session.address, PoiJson::class.java)
        showRecordStopDialog(session.title, addressJson)
    }



}
