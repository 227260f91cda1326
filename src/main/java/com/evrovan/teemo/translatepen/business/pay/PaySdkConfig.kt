/*
 * Exposes the fixed SDK type string through a single top-level getter.
 */
package com.evrovan.teemo.translatepen.business.pay

private val SDK_TYPE = "SDK_ANDROID"

fun getSdkType(): String {
    return SDK_TYPE
}
