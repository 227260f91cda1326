/*
 * Callback that reports a Boolean OTG connection state through ifConnect.
 */
package com.evrovan.teemo.translatepen.business.home.view

interface OTGListener {
    fun ifConnect(connect: Boolean)
}
