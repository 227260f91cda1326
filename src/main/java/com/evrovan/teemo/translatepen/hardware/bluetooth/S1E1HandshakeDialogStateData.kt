/*
 * Pairs a device type string with its current handshake dialog state.
 */
package com.evrovan.teemo.translatepen.hardware.bluetooth

import android.support.annotation.Keep

@Keep
data class S1E1HandshakeDialogStateData(val deviceType : String, val state : S1E1HandshakeDialogState)
