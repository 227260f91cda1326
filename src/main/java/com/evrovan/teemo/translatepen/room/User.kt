/*
 * Holds a user's profile, login token and account flags as plain data, with no logic of its own.
 */
package com.evrovan.teemo.translatepen.room

import android.support.annotation.Keep

/**
 * Fields declared val, such as token and isLogin, change only through copy; only version, active
 * and sgunionid may be omitted.
 */
@Keep
data class User(var userId: String,
                val commonUserId: String,
                val token: String,
                val phone: String,
                var nickName: String,
                var gender: String,
                var careerId: Int,
                var career: String,
                var head: String,
                var pstSgid: String,
                val pstUserId: String,
                val pstUniqName: String,
                val isLogin: Int,
                var loginType: String?,
                var version: Long = 0,
                var active: Int = 0,//是否激活
                var sgunionid: String = ""
)
