/*
 * File-private lambda with no parameters that does nothing when called.
 */
package com.evrovan.teemo.translatepen.business.home.viewmoel

private val OtgSupportNoOp = {}
