/*
 * Callback run once a load from the network has finished.
 */
package com.evrovan.teemo.translatepen.manager

interface LoadFromNetListener{
    fun onLoadFinish()
}
