/*
 * A code paired with its description, both required strings, mapped by property name.
 */
package com.evrovan.teemo.translatepen.bean

import android.support.annotation.Keep

@Keep
data class CodeDesc(
        val code: String,
        val desc: String)
