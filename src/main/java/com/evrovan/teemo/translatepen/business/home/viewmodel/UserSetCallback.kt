/*
 * Holds a callback taking a message and a code; it ignores both.
 */
package com.evrovan.teemo.translatepen.business.home.viewmodel

internal val UserSetCallback = { msg: String, code: String ->}
