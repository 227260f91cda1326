/*
 * Single action a host implements to open the BLE connect activity.
 */
package com.evrovan.teemo.translatepen.business.home.helper;

public interface BleConnectNavigator {
    void jumpToBleConnectActivity();
}
