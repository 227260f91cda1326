/*
 * Shows the fields available for one language and returns the user's pick to the caller. launch
 * starts it for a result with a language code and a field code. onCreate resolves both through
 * LanguageManager, falling back to defaults, before it builds the list. Picking a row finishes
 * with RESULT_OK and both codes; the header back button and system back finish with
 * RESULT_CANCELED.
 */
package com.evrovan.teemo.translatepen.business.pay

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.evrovan.teemo.log.util.setStatusBar
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.business.BaseActivity
import com.evrovan.teemo.translatepen.business.pay.widget.FieldAdapter

class FieldSelectActivity : BaseActivity() {
    /**
     * The adapter calls this when a row is chosen, and the screen ends at once with that field.
     */
    private val fieldSelectListener = object : FieldAdapter.OnItemSelectListener {
        override fun onItemSelect(data: Field) {
            finishWithField(data)
        }
    }

    /**
     * Both lateinit properties are set only in readIntent, and setupViews reads them, so reading
     * either one earlier throws.
     */
    private lateinit var selectedLanguage: Language
    private lateinit var selectedField: Field

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_field_select)

        this.setStatusBar(-1, "light")

        // readIntent must run before setupViews, because setupViews reads selectedLanguage and
        // selectedField.
        readIntent()
        setupViews()
    }

    private fun setupViews() {
        findViewById<TextView>(R.id.header_tv_title).setText(R.string.title_transfer_field)

        findViewById<View>(R.id.iv_header_left)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                cancel()
            }
        })

        val adapter = FieldAdapter()
        // 设置行业列表
        val lm = LanguageManager
        val fields = lm.getFieldsForLanguage(selectedLanguage.code)
        // Finds the list position of the preselected field by comparing codes and returns from run
        // at the first match. The index stays -1 when the language's list lacks that code.
        val selectedIndex = run {
            var index = -1
            fields.forEachIndexed(action = { i, field ->
                if (field.code == selectedField.code) {
                    index = i
                    return@run index
                }
            })
            index
        }
        // A missing match falls back to row 0, so one row is still marked; for codes [a, b, c]
        // with b selected, the index passed is 1.
        adapter.setFields(fields, if (selectedIndex < 0) 0 else selectedIndex)
        adapter.setOnItemSelectListener(fieldSelectListener)

        val fieldList = findViewById<RecyclerView>(R.id.field_list)
        fieldList.adapter = adapter
        fieldList.layoutManager = LinearLayoutManager(fieldList.context)
        fieldList.itemAnimator = null
    }

    override fun onBackPressed() {
        cancel()
    }

    private fun readIntent() {
        val sourceLanguageCode = this.intent.getStringExtra("intent_key_language_code")
        val sel = LanguageManager.getLanguage(sourceLanguageCode)
        // An unresolved code falls back to the default language, so later steps never see a
        // missing language.
        selectedLanguage = sel ?: LanguageManager.getDefaultLanguage()
        // 默认选中的行业
        val fc = this.intent.getStringExtra("intent_key_field_code")
        val field = LanguageManager.getField(fc)
        selectedField = field ?: LanguageManager.getDefaultField()
    }

    /**
     * The result carries the resolved language code, which can differ from the one passed to
     * launch when readIntent fell back to the default.
     */
    private fun finishWithField(field: Field) {
        val intent = Intent()
        // 选择的语种
        intent.putExtra("result_key_language_code", selectedLanguage.code)
        // 选择的行业
        intent.putExtra("result_key_selected_field_code", field.code)

        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    private fun cancel() {
        val intent = Intent()
        setResult(Activity.RESULT_CANCELED, intent)
        finish()
    }

    companion object {
        /**
         * These extra keys must match the ones readIntent reads. On success, the caller's
         * onActivityResult gets this requestCode with result_key_language_code and
         * result_key_selected_field_code.
         */
        fun launch(activity: Activity, requestCode: Int, selectedLanguageCode: String, selectedFieldCode: String) {
            val intent = Intent(activity, FieldSelectActivity::class.java)
            // 选择的语种
            intent.putExtra("intent_key_language_code", selectedLanguageCode)
            // 默认选中的行业
            intent.putExtra("intent_key_field_code", selectedFieldCode)
            activity.startActivityForResult(intent, requestCode)
        }
    }
}
