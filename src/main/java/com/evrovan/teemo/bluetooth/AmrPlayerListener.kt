/*
 * Callbacks for AMR data requests and stops by uid; both default to no-ops.
 */
package com.evrovan.teemo.bluetooth

interface AmrPlayerListener {
    fun onAmrDataReq(uid: Int, start: Int, end: Int) {}
    fun onAmrStop(uid: Int) {}
}
