/*
 * Lets the user pick English or Simplified Chinese and shows an icon on the current choice. A tap
 * stores the choice through LocaleUtil and clears the LanguageManager init flag. It then restarts
 * HomeActivity in a fresh task, so screens are rebuilt in the new language.
 */
package com.evrovan.teemo.translatepen.business.home.view

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import com.evrovan.teemo.log.util.hide
import com.evrovan.teemo.log.util.logDebug
import com.evrovan.teemo.log.util.setStatusBar
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.business.BaseActivity
import com.evrovan.teemo.translatepen.manager.LanguageManager
import com.evrovan.teemo.translatepen.util.LocaleUtil
import kotlinx.android.synthetic.main.activity_language_set.*
import java.util.Locale

class LanguageSetActivity : BaseActivity(), View.OnClickListener {

    override fun onClick(view: View?) {
        if (view != null) {
            // Any non-null click, even on an id not listed, still refreshes the icons and restarts
            // the app.
            when (view.id) {
                R.id.cl_english -> {
                    logDebug("setLanguage = English")
                    LocaleUtil.setLanguage(this, 2)
                    LanguageManager.languageInited = false
                }
                R.id.cl_simple_chinese -> {
                    logDebug("setLanguage = Chinese")
                    LocaleUtil.setLanguage(this, 1)
                    LanguageManager.languageInited = false
                }
            }
            updateLanguageIcons()
            //修改语言后重启app
            startActivity(Intent(this, HomeActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_language_set)
        setStatusBar(this, Color.WHITE, "light")
        header_tv_title.text = getString(R.string.my_language)
        hide(iv_header_right)
        iv_header_left.setOnClickListener {
            finish()
        }
        updateLanguageIcons()
    }

    private fun updateLanguageIcons() {
        val getLoca = LocaleUtil.currentLocale()
        logDebug("getSetLanguageLocale = $getLoca")
        // Locales are compared exactly, so a current locale that is neither Locale.CHINA nor
        // Locale.US shows no icon at all.
        iv_chinese_normal.visibility = if (getLoca == Locale.CHINA) View.VISIBLE else View.GONE
        iv_english_normal.visibility = if (getLoca == Locale.US) View.VISIBLE else View.GONE
    }



}
