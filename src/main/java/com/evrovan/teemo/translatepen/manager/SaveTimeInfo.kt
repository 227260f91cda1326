/*
 * Open holder of a fixed rate and count with a mutable saving amount, time string (default "0s")
 * and enabled flag.
 */
package com.evrovan.teemo.translatepen.manager

open class SaveTimeInfo(val rate: Float, val count: Int, var saving: Float = 0f, var timeSave: String = "0s", var enabled: Boolean = false)
