/*
 * Shows a plain page in the multi-synchronization layout under that title. It hides the right
 * header icon and uses the left header icon to close the activity.
 */
package com.evrovan.teemo.translatepen.business.home.view

import android.os.Bundle
import com.evrovan.teemo.log.util.hide
import com.evrovan.teemo.log.util.setStatusBar
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.business.BaseActivity
import kotlinx.android.synthetic.main.activity_multi_synchronization.*

class WebVersionActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_multi_synchronization)
        setStatusBar(this, -1, "light")

        header_tv_title.text = getString(R.string.multi_synchronization)
        iv_header_right.hide()
        
        iv_header_left.setOnClickListener {
            finish()
        }
    }
}
