/*
 * Pairs a mutable numeric id with an immutable name.
 */
package com.evrovan.teemo.translatepen.bean

import android.support.annotation.Keep

@Keep
data class CareerDatail(var id: Int,val name: String)
