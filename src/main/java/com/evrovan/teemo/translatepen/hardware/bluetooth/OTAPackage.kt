package com.evrovan.teemo.translatepen.hardware.bluetooth

import android.support.annotation.Keep

/**
 * OTA 升级包
 * @param index     升级包的索引
 * @param offset    升级包原始数据开始的地址
 * @param length    升级包原数据的长度
 * @param data      升级包构造的完成数据包
 */
@Keep
data class OTAPackage (val index : Int, val offset : Int, val length : Int, val data : ByteArray)
