/*
 * Holds a callback taking a message and a code; its empty body ignores both.
 */
package com.evrovan.teemo.translatepen.business.home.viewmodel

internal val OtgSupportCallback = { msg: String, code: String ->}
