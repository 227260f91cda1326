/*
 * Holds one location's address parts and a list of Pois, and every field may be null.
 */
package com.evrovan.teemo.translatepen.bean

import android.support.annotation.Keep

@Keep
data class LocationBean(val address:String?, val name:String?, val province:String?, val road:String?,
                        val district:String?, val city:String?, val shortAddress:String?, val pois:ArrayList<Pois>?)
