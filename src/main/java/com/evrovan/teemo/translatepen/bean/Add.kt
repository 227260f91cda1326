package com.evrovan.teemo.translatepen.bean

import android.support.annotation.Keep

/** One firmware package offered by the upgrade check: from which version to which, and where to get it. */
@Keep
data class Add(val from_version: String, val to_version: String, val url: String, val md5: String, val size: Long)
