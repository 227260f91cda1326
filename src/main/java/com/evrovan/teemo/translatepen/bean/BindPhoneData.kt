/*
 * Data holder for user, channel, mobile and related-id strings, which @Keep keeps intact.
 */
package com.evrovan.teemo.translatepen.bean

import android.support.annotation.Keep

import java.util.ArrayList

@Keep
data class BindPhoneData(val userid:String, val channelId:String, val mobile:String, val sgunionid:String, val related: ArrayList<String>)
