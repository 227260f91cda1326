/*
 * Declares callbacks an implementer supplies: a nullable selection query and setters for label
 * values and label, position and enabled flags.
 */
package com.evrovan.teemo.translatepen.business.shorthand.view

interface TagOperatingListener {
    fun hasSelection():Boolean?
    fun setLabelValue(label:String?, number:Int)
    fun setLabelFlag(label:String?, flag:Boolean)
    fun setFlag(flag:Boolean)
    fun setOutlineFlag(position: Int, flag: Boolean)
    fun updateLabelFlag(label:String?, flag:Boolean)
    fun setEnabledFlag(flag:Boolean)
}
