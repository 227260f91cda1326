/*
 * Holds a file-private lambda taking a String that does nothing.
 */
package com.evrovan.teemo.translatepen.business.home.viewmoel

private val CheckOfflineCallback = { it: String ->}
