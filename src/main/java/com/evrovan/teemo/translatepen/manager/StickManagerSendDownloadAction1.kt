/*
 * A shared Int callback that does nothing when invoked.
 */
package com.evrovan.teemo.translatepen.manager

internal val sendDownloadAction1: (Int) -> Unit = {}
