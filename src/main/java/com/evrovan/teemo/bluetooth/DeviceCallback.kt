/*
 * Callback contract that reports a status code and progress, including a vendor error code.
 */
package com.evrovan.teemo.bluetooth

interface DeviceCallback {
    fun onStatus(status: Int);
    fun onProgress(progress: Int, total: Int, vendorErrorCode:Int);
}
