/*
 * File-private lambda taking two Strings, msg and code, that does nothing.
 */
package com.evrovan.teemo.translatepen.business.home.viewmoel

private val OtgSupportCallback = { msg: String, code: String ->}
