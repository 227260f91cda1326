/*
 * Lets the user pick one language for one side of a translation pair and returns its code as the
 * activity result. createIntent puts the current and other language names into the intent.
 * onCreate reads those names back and copies LanguageManager's code list. It removes codes that
 * cannot be paired with the other language, then hands the list to LanguageAdapter. The adapter's
 * click callback sets RESULT_OK with the chosen code under languageKey and closes the screen.
 */
package com.evrovan.teemo.translatepen.business.language

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import com.evrovan.teemo.log.util.WrapLinearLayoutManager
import com.evrovan.teemo.log.util.logDebug
import com.evrovan.teemo.log.util.setStatusBar
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.business.BaseActivity
import com.evrovan.teemo.translatepen.manager.LanguageManager
import kotlinx.android.synthetic.main.activity_language.*

class LanguageActivity : BaseActivity() {

    companion object {
        val languageKey = "language"
        val currentLanKey = "currentLan"
        val otherLanKey = "otherLan"
        fun createIntent(context: Context, currentLan: String?, otherLan: String): Intent {
            logDebug(this, "$currentLan")
            val intent = Intent(context, LanguageActivity::class.java)
            intent.putExtra(currentLanKey, currentLan)
            intent.putExtra(otherLanKey, otherLan)
            return intent
        }
    }

    // Copied so the removals below change only this screen's list, not the shared LanguageManager
    // list.
    private val languages = ArrayList<String>(LanguageManager.languages)
    private var currentLan = ""
    private var otherLan = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_language)

        setStatusBar(this, Color.WHITE, "light")
        // A missing extra becomes "", which matches no row name, so no row shows as checked.
        currentLan = intent.getStringExtra(currentLanKey) ?: ""
        otherLan = intent.getStringExtra(otherLanKey)
        logDebug(this, "laguage = $currentLan - $otherLan")
        iv_header_left.setOnClickListener {
            finish()
        }
        // Drops the other side's code so the same language cannot be chosen twice; an unknown name
        // maps to null and removes nothing.
        languagelist.layoutManager = WrapLinearLayoutManager(this)
        //filt 已选中的语种
        languages.remove(LanguageManager.nameToCode[otherLan])
        //filt 暂不支持的语种
        filterLanguages(otherLan)

        // The callback indexes this same filtered list, so adapter positions line up with the
        // returned code.
        val adapter = LanguageAdapter(this, languages, currentLan) { position ->
            setResult(Activity.RESULT_OK, Intent().putExtra(languageKey, languages[position]))
            finish()
        }
        languagelist.adapter = adapter
    }

    // Each map in onlineNotSupportTranslate pairs codes that cannot be translated online. If the
    // other code is a key, its mapped code is removed. If it is a value, the map's first key is
    // removed. With one pair per map, both directions are filtered.
    private fun filterLanguages(otherLan: String) {
        val otherLanCode = LanguageManager.nameToCode[otherLan]
        for (fl in LanguageManager.onlineNotSupportTranslate) {
            if (fl.containsKey(otherLanCode)) {//法>日
                logDebug(this@LanguageActivity, "filterLanguage $otherLanCode - ${fl[otherLanCode]}")
                languages.remove(fl[otherLanCode])
            }
            if (fl.containsValue(otherLanCode)) {//日>法
                val keys: Set<String> = fl.keys
                logDebug(this@LanguageActivity, "filterLanguage $otherLanCode - ${keys.first()}")
                languages.remove(fl.keys.first())
            }
        }
    }
}
