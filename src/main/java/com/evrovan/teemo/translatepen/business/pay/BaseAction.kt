/*
 * Base for Gson-parsed actions, holding the JSON "action" value.
 */
package com.evrovan.teemo.translatepen.business.pay

import com.google.gson.annotations.SerializedName

open class BaseAction {
    @SerializedName("action")
    val action: String? = null
}
