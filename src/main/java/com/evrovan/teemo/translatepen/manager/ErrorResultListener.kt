/*
 * Receives either an ErrorItem on failure or a SaveTimeInfo result.
 */
package com.evrovan.teemo.translatepen.manager

interface ErrorResultListener {

    fun onError(error: ErrorItem)

    fun onResult(result: SaveTimeInfo)

}
