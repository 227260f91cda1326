/*
 * Banner of entry shortcuts inflated from the entrance_banner layout; tapping the record text
 * starts the intent built by HomeActivity.createIntent.
 */
package com.evrovan.teemo.translatepen.module

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.business.home.view.HomeActivity

class EntranceBannerView: LinearLayout {

    /**
     * Inflates nothing, so a banner built this way stays empty; only the constructor taking attrs
     * sets up the layout and click handling.
     */
    constructor(context: Context): super(context, null)

    constructor(context: Context, attrs: AttributeSet): super(context, attrs) {
        // Inflated with this as root, so the layout's views become children of the banner and
        // findViewById finds them.
        LayoutInflater.from(context).inflate(R.layout.entrance_banner, this)
        val tvRecord = findViewById<TextView>(R.id.tv_entrance_record)
        val tvConnect = findViewById<TextView>(R.id.tv_entrance_connect)
        val tvImport = findViewById<TextView>(R.id.tv_entrance_import)
        val tvOrder = findViewById<TextView>(R.id.tv_entrance_order)
        val tvEntrance = findViewById<TextView>(R.id.tv_entrance_entrance)
        val clDownload = findViewById<ConstraintLayout>(R.id.cl_entrance_download)
        val ivDownload = findViewById<ImageView>(R.id.iv_entrance_loading)
        val tvDownload = findViewById<TextView>(R.id.tv_entrance_loading)
        val ivClose = findViewById<ImageView>(R.id.iv_entrance_loading_close)

        tvRecord.setOnClickListener {
            context.startActivity(HomeActivity.createIntent(context))
        }
    }

}
