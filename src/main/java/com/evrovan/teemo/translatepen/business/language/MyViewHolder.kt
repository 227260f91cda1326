/*
 * Looks up a language row's title text and check icon once per inflated row, so binding reuses
 * them.
 */
package com.evrovan.teemo.translatepen.business.language

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.evrovan.teemo.translatepen.R

class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val titleView: TextView = view.findViewById<TextView>(R.id.title)
    var checkView: ImageView = view.findViewById<ImageView>(R.id.iv_check)
}
