/*
 * One grid entry: a tag, a drawable id and a string id.
 */
package com.evrovan.teemo.translatepen.business.home.view

import android.support.annotation.Keep

@Keep data class DeviceSelectItem (val tag: String, val img: Int, val name: Int)
