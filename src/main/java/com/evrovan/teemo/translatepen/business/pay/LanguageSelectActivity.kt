/*
 * Shows a grouped list of translation languages and returns the chosen language and field to the
 * caller as an activity result. A caller opens it through startHidingField or startForRecord, and
 * readIntentExtras reads those extras into the fields that setupViews uses to build the adapter's
 * three groups. Tapping a row stores its code as last selected and returns RESULT_OK with the
 * record id, language and field. Tapping a row's field opens FieldSelectActivity, and
 * onActivityResult passes that picker's result straight back. Close and back both return
 * RESULT_CANCELED.
 */
package com.evrovan.teemo.translatepen.business.pay

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.business.BaseActivity
import com.evrovan.teemo.translatepen.business.pay.widget.LanguageAdapter
import com.evrovan.teemo.log.util.setStatusBar

import java.util.ArrayList
import java.util.HashSet

class LanguageSelectActivity : BaseActivity() {

    /**
     * Stays 0 when the extra is absent, as with startHidingField, and is echoed back unchanged in
     * the result.
     */
    private var recordId: Long = 0
    private lateinit var selectedLanguage: Language
    private lateinit var selectedField: Field

    private lateinit var languageAdapter: LanguageAdapter

    /**
     * Passed to the adapter's constructor; only startHidingField sets it to true.
     */
    private var hideField: Boolean = false

    private val itemListener = object : LanguageAdapter.OnItemSelectListener {
        override fun onItemClick(data: LanguageAdapter.LanguageViewData) {
            // Stored before returning, so the next launch can offer this code in the top group as
            // the last-used entry.
            LanguageConfigStore.saveLastSelectedLanguage(data.code)
            handleItemSelected(data)
        }

        override fun onFieldClick(data: LanguageAdapter.LanguageViewData) {
            // Request code 1290 must match the check in onActivityResult, or the field picker's
            // result is dropped.
            FieldSelectActivity.launch(this@LanguageSelectActivity, 1290, data.code, data.selectField.code)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_language_select)
        setStatusBar(this, Color.WHITE, "light")
        // Must run before setupViews, which reads the lateinit selections; reversing the order
        // would throw UninitializedPropertyAccessException.
        readIntentExtras()
        setupViews()
    }

    private fun setupViews() {
        // The left header icon is hidden, so the right close button and back are the only exits.
        findViewById<View>(R.id.iv_header_left).visibility = View.INVISIBLE

        val titleView: TextView = findViewById(R.id.header_tv_title)
        titleView.setText(R.string.title_transfer_language)

        val closeBtn = findViewById<ImageView>(R.id.iv_header_right)
        closeBtn.visibility = View.VISIBLE
        closeBtn.setImageResource(R.drawable.ic_close_btn)
        closeBtn.setOnClickListener {
            finishWithoutSelection()
        }

        val adapter = LanguageAdapter(hideField)
        // Create default items data
        val itemCodeSet = HashSet<String>()
        // The top group is built in this order: current selection, a last-used language, the app
        // default language, then en-US. itemCodeSet keeps each code to one row across all groups.
        val defaultItemList = ArrayList<LanguageAdapter.LanguageViewData>()
        LanguageAdapter.LanguageViewData(selectedLanguage, selectedField, needShowLastUseTip = false, isCurrentSelected = true).apply {
            itemCodeSet.add(code)
            defaultItemList.add(this)
        }
        // Takes the last stored code that is non-empty and not already shown. For example, a
        // stored list of fr, de, ja with ja current gives de.
        var lastLanguageCode = LanguageConfigStore.getLastSelectedLanguages().lastOrNull {
            !TextUtils.isEmpty(it) && !itemCodeSet.contains(it)
        } ?: ""
        var lastLanguage = LanguageManager.getLanguage(lastLanguageCode)
        lastLanguage?.let {
            // Rows start with the language's first field, so each language is expected to have at
            // least one field.
            val defaultField = LanguageManager.getFieldsForLanguage(it.code)[0]
            LanguageAdapter.LanguageViewData(it, defaultField, needShowLastUseTip = true, isCurrentSelected = false).apply {
                itemCodeSet.add(code)
                defaultItemList.add(this)
            }
        }
        val appLocalLanguage = LanguageManager.getDefaultLanguage()
        if (!itemCodeSet.contains(appLocalLanguage.code)) {
            val defaultField = LanguageManager.getFieldsForLanguage(appLocalLanguage.code)[0]
            LanguageAdapter.LanguageViewData(appLocalLanguage, defaultField, needShowLastUseTip = false, isCurrentSelected = false).apply {
                itemCodeSet.add(code)
                defaultItemList.add(this)
            }
        }
        val defaultEnglishLanguage = LanguageManager.getLanguage("en-US")
        if (defaultEnglishLanguage != null && !itemCodeSet.contains(defaultEnglishLanguage.code)) {
            val defaultField = LanguageManager.getFieldsForLanguage(defaultEnglishLanguage.code)[0]
            LanguageAdapter.LanguageViewData(defaultEnglishLanguage, defaultField, needShowLastUseTip = false, isCurrentSelected = false).apply {
                itemCodeSet.add(code)
                defaultItemList.add(this)
            }
        }
        // The group is never empty here, because the current selection is always added first.
        defaultItemList[defaultItemList.size - 1].isLastInGroup = true

        // Create language list data
        val minorityLanguageList = ArrayList<LanguageAdapter.LanguageViewData>()
        val dialectLanguageList = ArrayList<LanguageAdapter.LanguageViewData>()
        // Split the remaining languages into minority and dialect groups
        LanguageManager.getLanguages().forEach {
            if (!itemCodeSet.contains(it.code) && LanguageManager.supportsMinority(it.code)) {
                val defaultField = LanguageManager.getFieldsForLanguage(it.code)[0]
                LanguageAdapter.LanguageViewData(it, defaultField, needShowLastUseTip = false, isCurrentSelected = false).apply {
                    minorityLanguageList.add(this)
                    itemCodeSet.add(it.code)
                }
            }
            if (!itemCodeSet.contains(it.code) && LanguageManager.supportsDialect(it.code)) {
                val defaultField = LanguageManager.getFieldsForLanguage(it.code)[0]
                LanguageAdapter.LanguageViewData(it, defaultField, needShowLastUseTip = false, isCurrentSelected = false).apply {
                    dialectLanguageList.add(this)
                    itemCodeSet.add(it.code)
                }
            }
        }
        // These groups can be empty, unlike the top group, so the end-of-group flag is set only
        // when a row exists.
        if(minorityLanguageList.size > 0)
         minorityLanguageList[minorityLanguageList.size - 1].isLastInGroup = true
        if(dialectLanguageList.size > 0)
         dialectLanguageList[dialectLanguageList.size - 1].isLastInGroup = true

        adapter.setData(defaultItemList, minorityLanguageList, dialectLanguageList)
        adapter.setOnItemSelectListener(itemListener)
        languageAdapter = adapter

        findViewById<RecyclerView>(R.id.language_list).apply {
            layoutManager = LinearLayoutManager(context)
            // Disables item change animations.
            itemAnimator = null
            this.adapter = languageAdapter
        }
    }

    override fun onBackPressed() {
        finishWithoutSelection()
    }

    private fun readIntentExtras() {
        intent.getLongExtra("intent_key_record_id", 0).let {
            recordId = it
        }
        LanguageManager.run {
            intent.getStringExtra("intent_key_language_code").let {
                // A missing or unknown language code falls back to the default language.
                selectedLanguage = getLanguage(it) ?: getDefaultLanguage()
            }
            intent.getStringExtra("intent_key_field_code").let {
                // An empty or missing field code, or one getField cannot resolve, falls back to
                // the default field.
                if (!TextUtils.isEmpty(it)) {
                    selectedField = getField(it) ?: LanguageManager.getDefaultField()
                } else {
                    selectedField = LanguageManager.getDefaultField()
                }
            }
        }

        intent.getBooleanExtra("intent_key_hide_field", false).let {
            hideField = it
        }

    }

    private fun handleItemSelected(data: LanguageAdapter.LanguageViewData) {
        LanguageManager.getLanguage(data.code).let {
            // The `!!` relies on every adapter row's code resolving back to a Language.
            returnSelection(it!!, data.selectField)
        }

    }

    private fun returnSelection(language: Language, field: Field) {
        // Language and Field go in as intent extras, so they must fit one of Intent's putExtra
        // overloads.
        setResult(Activity.RESULT_OK, Intent().apply {
            putExtra("result_key_record_id", recordId)
            putExtra("result_key_language", language)
            putExtra("result_key_field", field)
        })
        finish()
    }

    private fun finishWithoutSelection() {
        // Callers get an empty Intent, so they should read nothing from it beyond the cancel code.
        setResult(Activity.RESULT_CANCELED, Intent())
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only a successful field-picker result is handled; if the picker is cancelled, this
        // screen stays open.
        if (requestCode == 1290
                && resultCode == Activity.RESULT_OK
                && data != null) {
            val languageCode = data.getStringExtra("result_key_language_code")
            val fieldCode = data.getStringExtra("result_key_selected_field_code")
            // Codes from the picker that cannot be resolved fall back to the default language and
            // field.
            returnSelection(LanguageManager.getLanguage(languageCode)
                    ?: LanguageManager.getDefaultLanguage(),
                    LanguageManager.getField(fieldCode)
                            ?: LanguageManager.getDefaultField())
        }
    }

    companion object {

        /**
         * Sends no record id or field code, so recordId stays 0 and the field starts as the
         * default.
         */
        fun startHidingField(
                activity: Activity,
                requestCode: Int,
                selectedLanguageCode: String) {
            Intent(activity, LanguageSelectActivity::class.java).apply {
                putExtra("intent_key_hide_field", true)
                putExtra("intent_key_language_code", selectedLanguageCode)
            }.also {
                activity.startActivityForResult(it, requestCode)
            }
        }

        /**
         * Sends all three selection extras; the record id comes back unchanged under
         * result_key_record_id.
         */
        fun startForRecord(
                activity: Activity,
                requestCode: Int,
                recordId: Long,
                selectedLanguageCode: String,
                selectedFieldCode: String) {
            Intent(activity, LanguageSelectActivity::class.java).apply {
                putExtra("intent_key_record_id", recordId)
                putExtra("intent_key_language_code", selectedLanguageCode)
                putExtra("intent_key_field_code", selectedFieldCode)
            }.also {
                activity.startActivityForResult(it, requestCode)
            }
        }

    }

}
