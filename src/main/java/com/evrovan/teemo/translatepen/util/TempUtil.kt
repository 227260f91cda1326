/*
 * Passes the password and type to NativeUtils.encrypt and returns its result unchanged.
 */
package com.evrovan.teemo.translatepen.util

import com.evrovan.upd.x1.utils.NativeUtils

fun encryptPwd(password: String, type: Int = 3): String {
    return NativeUtils.encrypt(password,type)
}
