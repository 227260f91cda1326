/*
 * Enumerates handshake dialog states: waiting, success, and three distinct errors.
 */
package com.evrovan.teemo.translatepen.hardware.bluetooth

enum class S1E1HandshakeDialogState {
    WaitConfirm,
    Success,
    ErrorBindOther,
    ErrorRefused,
    ErrorOther
}
