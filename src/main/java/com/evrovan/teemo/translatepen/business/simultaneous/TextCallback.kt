/*
 * Callback contract for handing a piece of received text to a listener.
 */
package com.evrovan.teemo.translatepen.business.simultaneous

interface TextCallback {
    fun onTextReceived(text: String)
}
