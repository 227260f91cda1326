/*
 * Sub-kinds of a transfer, distinguished by connection route.
 */
package com.evrovan.teemo.translatepen.business.home.helper;

public enum TransferSubType {
    Bluetooth,
    Wifi,
    BluetoothAndWifiAvailable,
    WifiAndBluetoothAvailable,
    Otg
}
