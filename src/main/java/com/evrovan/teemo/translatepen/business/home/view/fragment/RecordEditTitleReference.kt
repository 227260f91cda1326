/*
 * Three-argument action that forwards two strings and an int version unchanged to the adapter's
 * session info update.
 */
package com.evrovan.teemo.translatepen.business.home.view.fragment

import com.evrovan.teemo.translatepen.business.home.view.adapter.RecordListAdapter

class RecordEditTitleReference (private val adapter : RecordListAdapter) : (String, Int, String) -> Unit {

    override fun invoke(p1: String, version: Int, p2: String) {
        adapter.updateSessionInfo(p1,version,p2)
    }

}
