/*
 * Shows and edits the phone recording format and channel. The header gets a title and a back
 * button that closes the screen, and its right icon and bottom line are hidden. Both value labels
 * start from what UserManager holds. Tapping either row opens a CommonSelectDialog with two
 * choices. The label's current text is passed to the dialog as the preselected entry. The picked
 * string is mapped back to its enum, saved through GeneralSetModel and written back into the
 * label, so the label always shows what was last saved.
 */
package com.evrovan.teemo.translatepen.business.home.view

import android.arch.lifecycle.ViewModelProviders
import android.graphics.Color
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.evrovan.teemo.log.util.hide
import com.evrovan.teemo.log.util.setStatusBar
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.business.BaseActivity
import com.evrovan.teemo.translatepen.business.shorthand.view.CommonSelectDialog
import com.evrovan.teemo.translatepen.manager.UserManager

class RecParamsSetActivity : BaseActivity() {

    lateinit var viewModel: GeneralSetModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_rec_params_set)
        setStatusBar(Color.WHITE, "light")

        val headerTvTitle = findViewById<TextView>(R.id.header_tv_title)
        headerTvTitle.text = getString(R.string.rec_params_set_title)
        findViewById<ImageView>(R.id.iv_header_left).setOnClickListener {  finish() }
        findViewById<ImageView>(R.id.iv_header_right).hide()
        findViewById<View>(R.id.header_bottom_line).hide()

        // The model is scoped to this activity; loadTtsContent is started here, and the dialogs
        // later use the same instance to persist choices.
        viewModel = ViewModelProviders.of(this).get(GeneralSetModel::class.java)
        viewModel.loadTtsContent()

        findViewById<TextView>(R.id.tv_rec_format_value).text = UserManager.getInstance().getPhoneRecFormat().format
        findViewById<TextView>(R.id.tv_rec_channel_value).text = UserManager.getInstance().getPhoneRecChannel().channel

        findViewById<ConstraintLayout>(R.id.cl_rec_format).setOnClickListener {
            showFormatDialog()
        }

        findViewById<ConstraintLayout>(R.id.cl_rec_channel).setOnClickListener {
            showChannelDialog()
        }
    }

    fun showFormatDialog(){
        // The offered strings come from the enum's own format values, so findByFormat below can
        // always resolve one of them, which the !! relies on.
        val data = listOf( PhoneRecFormat.PHONE_REC_FORMAT_MP3.format, PhoneRecFormat.PHONE_REC_FORMAT_WAV.format)
        val dialog = CommonSelectDialog(this,getString(R.string.dialog_select_rec_format_channel), findViewById<TextView>(R.id.tv_rec_format_value).text.toString(),data,
                click = {str->
                    PhoneRecFormat.findByFormat(str)!!.let {
                        viewModel.setPhoneRecFormat(it)
                        findViewById<TextView>(R.id.tv_rec_format_value).text = it.format
                    }
                })
        dialog.setCancelable(true)
        dialog.show()
    }

    fun showChannelDialog(){
        // As with the format dialog, only the enum's channel strings are offered, so findByChannel
        // cannot return null for a choice made here.
        val data = listOf( PhoneRecChannel.PHONE_REC_CHANNEL_MONO.channel, PhoneRecChannel.PHONE_REC_CHANNEL_TWO_CHANNEL.channel)
        val dialog = CommonSelectDialog(this,getString(R.string.dialog_select_rec_format_channel), findViewById<TextView>(R.id.tv_rec_channel_value).text.toString(),data,
                click = {str->
                    PhoneRecChannel.findByChannel(str)!!.let {
                        viewModel.setPhoneRecChannel(it)
                        findViewById<TextView>(R.id.tv_rec_channel_value).text = it.channel
                    }
                })
        dialog.setCancelable(true)
        dialog.show()
    }
}
