/*
 * Holds one mutable, serializable record with an id, start time, type, category and text.
 */
package com.evrovan.teemo.translatepen.business.shorthand.view

import android.support.annotation.Keep
import java.io.Serializable

@Keep
data class EmphasisData(var id: Int,var startTime: Long, var type: String, var category: Int, var content: String) : Serializable
