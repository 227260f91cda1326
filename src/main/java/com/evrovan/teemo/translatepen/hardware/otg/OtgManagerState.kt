/*
 * USB connection states, from no phone support up to connected with a suitable driver.
 */
package com.evrovan.teemo.translatepen.hardware.otg

enum class OtgManagerState {
    NOT_SUPPORT,//手机不支持usb
    NOT_CONNECT,//未连接或者驱动不支持
    CONNECT_SUCCESS//连接成功并且找到合适的驱动
}
