/*
 * States a transfer item moves through: waiting, paused, running, stopped.
 */
package com.evrovan.teemo.translatepen.business.home.helper;

public enum TransferStatus {
    Wait,
    Pause,
    Running,
    Stopped
}
