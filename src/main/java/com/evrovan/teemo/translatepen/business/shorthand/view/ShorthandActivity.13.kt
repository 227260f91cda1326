package com.evrovan.teemo.translatepen.business.shorthand.view

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.afollestad.materialdialogs.MaterialDialog
import com.google.gson.Gson
import com.evrovan.teemo.log.util.logDebug
import com.evrovan.teemo.translatepen.Page
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.Tag
import com.evrovan.teemo.translatepen.bean.PoiJson
import com.evrovan.teemo.translatepen.business.BaseActivity
import com.evrovan.teemo.translatepen.business.home.view.DeleteDialogFragment
import com.evrovan.teemo.translatepen.business.shorthand.viewmodel.ShorthandViewModel
import com.evrovan.teemo.translatepen.common.view.CommonDialog
import com.evrovan.teemo.translatepen.common.view.RecordInfoDialog
import com.evrovan.teemo.translatepen.pingback.PingbackManager
import com.evrovan.teemo.translatepen.room.RecordType
import com.evrovan.teemo.translatepen.room.Session
import com.evrovan.teemo.translatepen.room.SessionType
import com.evrovan.teemo.translatepen.util.LocaleUtil
import com.evrovan.teemo.translatepen.util.TimeUtils
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class ShorthandActivity : BaseActivity(), DeleteDialogFragment.SessionDeleteListener {
    lateinit var viewModel: ShorthandViewModel
    lateinit var shorthandType: ShorthandType
    private lateinit var session: Session
    private lateinit var loading: MaterialDialog
    private var lastLanguage: String? = null
    private lateinit var networkReceiver: BroadcastReceiver

    private fun showEditTitleDialog(title: String, hasCancel: Boolean, poiJson: PoiJson?) {
        logDebug("show editTitle dialog,hascancle == $hasCancel")
        val titleListener = object : RecordInfoDialog.ButtonClickListener {
            override fun onClick(dialog: RecordInfoDialog, inputText: String) {
                dialog.dismiss()
                applyPoiWithAddress(title, hasCancel, poiJson, inputText)
            }
        }
        // A non-empty lastLanguage wins over the passed title as the prefilled text.
        val dialog = RecordInfoDialog.Builder(this)
                .setEditTitle(if (lastLanguage.isNullOrEmpty()) title else lastLanguage!!)
                .setPositiveButton(getString(R.string.save), titleListener)
                .setNegativeButton(if (hasCancel) getString(R.string.delete) else getString(R.string.cancel), object : RecordInfoDialog.ButtonClickListener {
                    override fun onClick(dialog: RecordInfoDialog, inputText: String) {
                        dialog.dismiss()
                        if (hasCancel) {
                            applyPoiWithAddress(title, hasCancel, poiJson, inputText)
                        }
                    }
                })
                .setPoiListener(object : RecordInfoDialog.ButtonClickListener {
                    // Stores the typed text, title, hasCancel flag and POI name before leaving,
                    // because this dialog is dismissed while PoiSearchActivity runs and its state
                    // is gone afterwards.
                    override fun onClick(dialog: RecordInfoDialog, inputText: String) {
                        setShareContent(inputText)
                        setShareTitle(title)
                        setShareEnabled(hasCancel)
                        setShareUrl(poiJson?.name ?: "");
                        // With no POI an empty string is sent, not the JSON text "null".
                        val jsonStr = poiJson?.let { Gson().toJson(poiJson) } ?: ""
                        startActivityForResult(PoiSearchActivity.createIntent(this@ShorthandActivity, jsonStr), getRequestCodeRename())
                        dialog.dismiss()
                    }
                }, LocaleUtil.currentLocale() == Locale.CHINA)
                .setPoiText(poiJson?.name ?: "")
                .setCancelable(false)
                .setInputAsHint()
                .create()
        dialog.show()
    }

    /**
     * Chinese locale gives date + "of" text + type name; any other locale gives type name, "on",
     * then date.
     */
    private fun buildDefaultTitle(type: RecordType): String {
        val dateFormat = if (LocaleUtil.currentLocale() == Locale.CHINA) {
            TimeUtils.getString(R.string.format_date_no_year)
        } else {
            TimeUtils.getString(R.string.format_date)
        }
        val date = SimpleDateFormat(dateFormat, Locale.getDefault()).format(Date(System.currentTimeMillis()))
        val title = RecordType.getTypeName(type)
        val of = TimeUtils.getString(R.string.of)
        val name = date + of + title
        return if (LocaleUtil.currentLocale() == Locale.CHINA) name else title + " " + getString(R.string.on) + " " + date
    }

    private fun registerNetworkReceiver() {
        val filter = IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE")
        registerReceiver(networkReceiver, filter)
    }

    /**
     * Must follow registerNetworkReceiver, since unregisterReceiver throws
     * IllegalArgumentException for a receiver that is not registered.
     */
    private fun unregisterNetworkReceiver() {
        unregisterReceiver(networkReceiver)
    }

    private fun showUpdateAppDialog() {
        CommonDialog.Builder(this)
                .setTitle(getString(R.string.data_loading_fail))
                .setContent(getString(R.string.data_need_udpate_app))
                .setNegativeButton(getString(R.string.to_do_later), object : CommonDialog.ButtonClickListener {
                    override fun onClick(dialog: CommonDialog, inputText: String) {
                        dialog.dismiss()
                        this@ShorthandActivity.finish()
                    }
                }).setPositiveButton(getString(R.string.app_upgrade), object : CommonDialog.ButtonClickListener {
                    override fun onClick(dialog: CommonDialog, inputText: String) {
                        dialog.dismiss()
                        // Only the upgrade choice returns RESULT_OK with IS_NEED_UPDATE_APP;
                        // "later" finishes with no result set.
                        this@ShorthandActivity.setResult(Activity.RESULT_OK, Intent().putExtra("IS_NEED_UPDATE_APP", true))
                        this@ShorthandActivity.finish()
                    }
                })
                .setCancelable(false)
                .create().show()
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterNetworkReceiver()
        // Cancels a still-showing loading dialog so it does not outlive the activity window.
        if (loading != null && loading.isShowing) loading.cancel()
    }

    override fun onResume() {
        super.onResume()
        // Re-posting the current value makes observers emit again when the screen comes back.
        viewModel.cDuration.postValue(viewModel.cDuration.value)
        var map = HashMap<String, String>()
        // The detail-page pingback fires only for Shorthand sessions: is_realtime is "1" for NEW
        // and "0" for DETAIL.
        if (session.type == SessionType.Shorthand) {
            if (shorthandType == ShorthandType.NEW) {
                map["is_realtime"] = "1"
            } else {
                map["is_realtime"] = "0"
            }
            PingbackManager.getInstance(this).pingWithParams(Page.tr_record_shorthand.name, Tag.record_detail_page.name, map)
        }
    }

    override fun onSessionDeleted(id: Int, deleteAll: Boolean) {
        // Only deleting everything closes the screen, and the player is released before finishing.
        if (deleteAll) {
            viewModel.releasePlayer()
            finish()
        }
    }

    companion object Launcher {
        /**
         * Always opens in DETAIL mode; percent defaults to 0.
         */
        fun createIntent(context: Context, session: Session, percent: Int = 0): Intent {
            val intent = Intent(context, ShorthandActivity::class.java)
            intent.putExtra("SESSION", session)
            intent.putExtra("PERCENT", percent)
            intent.putExtra("ShorthandType", ShorthandType.DETAIL.name)
            return intent
        }
    }

    enum class ShorthandType {
        NEW, DETAIL
    }
}
