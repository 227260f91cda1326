/*
 * Wraps a mutable ArrayList of CareerDatail entries in one data field.
 */
package com.evrovan.teemo.translatepen.bean

import android.support.annotation.Keep

import java.util.ArrayList

@Keep
data class CareerListBean(var data: ArrayList<CareerDatail>)
