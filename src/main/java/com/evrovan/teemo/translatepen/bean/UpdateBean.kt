/*
 * Holds an equipment id with its optional upgradable info, upgrade status and upgrade log list.
 */
package com.evrovan.teemo.translatepen.bean

import android.support.annotation.Keep

@Keep
data class UpdateBean(
        val equipment_id:Long,
        val upgradable_info:Upgradable_info?,
        val upgrade_status:Upgrade_status?,
        val upgrade_logs:ArrayList<Upgrade_log>?
)
