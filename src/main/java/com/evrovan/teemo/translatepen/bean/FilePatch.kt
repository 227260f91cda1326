/*
 * An immutable pair of a file's local id and its patch string.
 */
package com.evrovan.teemo.translatepen.bean

import android.support.annotation.Keep

@Keep
data class FilePatch(
        val fileLocalID   : Long,
        val patch         : String
)
