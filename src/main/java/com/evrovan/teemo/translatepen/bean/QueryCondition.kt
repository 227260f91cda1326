package com.evrovan.teemo.translatepen.bean

import android.support.annotation.Keep
import com.google.gson.annotations.SerializedName

/** Where a cloud session list query starts (the sn of the last session known) and in which order it runs. */
@Keep
class QueryCondition {
    @SerializedName("last_sn") var lastSn: String? = null
    @SerializedName("order_type") var orderType: QueryOrderType = QueryOrderType.Desc
}
