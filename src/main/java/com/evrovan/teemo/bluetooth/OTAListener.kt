/*
 * Callbacks for firmware-upgrade progress, pack requests and results; all default to no-ops.
 */
package com.evrovan.teemo.bluetooth

interface OTAListener {
    fun onUpgradeResult(uid: Int, status: Int) {}
    fun onOTAPackReq(uid: Int, receivedCount: Int) {}
    fun onDownloadFinish(uid: Int) {}
    fun onProgress(offset: Int){}
    fun onFailed(){}
}
