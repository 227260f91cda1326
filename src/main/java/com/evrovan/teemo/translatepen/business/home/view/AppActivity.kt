/*
 * Shows the entrance banner layout full screen with no title bar. The window feature and the
 * fullscreen flag are set before setContentView, which requestWindowFeature requires.
 */
package com.evrovan.teemo.translatepen.business.home.view

import android.os.Bundle
import android.os.PersistableBundle
import android.view.Window
import android.view.WindowManager
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.business.BaseActivity

class AppActivity : BaseActivity() {
    /**
     * This overload only forwards to the base class.
     */
    override fun onCreate(savedInstanceState: Bundle?, persistentState: PersistableBundle?) {
        super.onCreate(savedInstanceState, persistentState)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.activity_entrance_banner)
    }
}
