/*
 * Holds a callback that takes one string and ignores it.
 */
package com.evrovan.teemo.translatepen.business.home.viewmodel

internal val CheckOfflineCallback = { it: String ->}
