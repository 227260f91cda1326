/*
 * Names three states, DISCONNECTED, READY and RECORDING, with no behaviour attached.
 */
package com.evrovan.teemo.translatepen.business.home.viewmodel

enum class StickStatus {
    DISCONNECTED,
    READY,
    RECORDING
}
