/*
 * Status callback that discards its argument and has no effect.
 */
package com.evrovan.teemo.translatepen.business.home.viewmodel

import com.evrovan.teemo.translatepen.bean.Status

internal object IgnoreStatusAction :Function1<Status,Unit>{
    override fun invoke(p1: Status) {

    }
}
