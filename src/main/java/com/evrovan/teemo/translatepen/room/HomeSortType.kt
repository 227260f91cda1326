/*
 * Sort choices that Gson serializes as the strings "0", "1" and "2" instead of names.
 */
package com.evrovan.teemo.translatepen.room

import com.google.gson.annotations.SerializedName

enum class HomeSortType {

    @SerializedName("0")
    UNDEFINED,

    @SerializedName("1")
    HOMESORT_CREATE,

    @SerializedName("2")
    HOMESORT_MODIFY
}
