/*
 * A shared callback that passes a received list of memo data straight to
 * RecordManager.convertMemosToSessions and does nothing else.
 */
package com.evrovan.teemo.translatepen.business.home.viewmodel

import com.evrovan.teemo.translatepen.bean.MemoDataInfos
import com.evrovan.teemo.translatepen.manager.RecordManager

internal val UploadMemosCallback = object : (ArrayList<MemoDataInfos>) -> Unit {

    override fun invoke(t: ArrayList<MemoDataInfos>) {
        RecordManager.getInstance().convertMemosToSessions(t)
    }
}
