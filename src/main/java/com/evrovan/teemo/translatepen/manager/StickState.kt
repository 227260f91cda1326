/*
 * Lists the states a stick session reports through statusChanged.
 */
package com.evrovan.teemo.translatepen.manager

enum class StickState {
    RECORDING, PAUSED, STOP, TIMEOUT, MARK

}
