/*
 * Shows whether OTG translation is supported and links to a page of supported models. The check
 * runs through OTGViewModel. Once otgStatus reports that it finished, the text comes from
 * UserManager's isSupportOtg flag rather than from the posted value.
 */
package com.evrovan.teemo.translatepen.business.home.view

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.graphics.Color
import android.os.Bundle

import com.evrovan.teemo.log.util.hide
import com.evrovan.teemo.log.util.setStatusBar
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.serverSetting
import com.evrovan.teemo.translatepen.business.BaseActivity
import com.evrovan.teemo.translatepen.manager.UserManager
import kotlinx.android.synthetic.main.activity_otg_support.*

class OtgSupportActivity : BaseActivity() {
    lateinit var otgViewModel:OTGViewModel
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_otg_support)
        setStatusBar(this,-1,"light")
        header_tv_title.text = getString(R.string.otg_trans)
        hide(iv_header_right)
        iv_header_left.setOnClickListener {
            finish()
        }

        otgViewModel = ViewModelProviders.of(this).get(OTGViewModel::class.java)
        // Observing after starting the check still works, because LiveData gives a new observer
        // the latest posted value.
        otgViewModel.checkOtgSupport()
        otgViewModel.otgStatus.observe(this,object :Observer<String>{
            override fun onChanged(o: String?) {
                if(UserManager.getInstance().isSupportOtg){
                    tv_otg_title.setTextColor(Color.BLACK)
                    tv_otg_title.setText(R.string.my_otg_support)
                }else{
                    tv_otg_title.setTextColor(Color.BLACK)
                    tv_otg_title.setText(R.string.my_otg_checking)
                    // Unsupported devices first show the checking message in black, then after
                    // 1000 ms switch to the not-supported text in a second colour.
                    tv_otg_title.postDelayed({
                        tv_otg_title.setTextColor(Color.parseColor("#908F9D"))
                        tv_otg_title.setText(R.string.my_otg_nosupport)
                    },1000)
                }
            }

        })

        tv_otg_models.setOnClickListener {
            // The address is serverSetting's result for the given base followed by the OTG path.
            startActivity(OtgSupportModelActivity.createIntent(this,serverSetting("http://iot.example") + "/web/tr2/otg/"))
        }
    }
}
