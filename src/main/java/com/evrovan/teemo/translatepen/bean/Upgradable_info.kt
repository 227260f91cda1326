/*
 * Groups one upgrade entry's firmware and release data; only user_id can be reassigned later.
 */
package com.evrovan.teemo.translatepen.bean

import android.support.annotation.Keep

@Keep
data class Upgradable_info(val id:String,
                           var user_id: Long,
                           val firmwares: Firmwares,
                           val release: Release,
                           val alert:Int
)
