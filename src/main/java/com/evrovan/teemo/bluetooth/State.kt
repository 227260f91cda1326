/*
 * Connection states; each constant's number equals its ordinal, 0 to 3.
 */
package com.evrovan.teemo.bluetooth

enum class State(value: Int) {
    STATE_DISCONNECTED(0),
    STATE_CONNECTING(1),
    STATE_CONNECTED(2),
    STATE_DISCONNECTING(3)
}
