/*
 * Declares two click callbacks, one taking only a position and one taking text and a position.
 */
package com.evrovan.teemo.translatepen.business.shorthand.adapter

interface ItemClickListener {
    fun onClick(position: Int)
    fun onClick(text: String, position: Int)
}
