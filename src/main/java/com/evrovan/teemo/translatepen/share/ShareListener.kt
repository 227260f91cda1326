/*
 * Single callback through which the share UI reports that it was dismissed.
 */
package com.evrovan.teemo.translatepen.share

interface ShareListener {
    fun onDismiss()
}
