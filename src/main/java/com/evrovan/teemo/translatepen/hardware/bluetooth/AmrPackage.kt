package com.evrovan.teemo.translatepen.hardware.bluetooth

import android.support.annotation.Keep

/**
 * amrock 音频转码后数据包
 * @param offset 数据包开始位置偏移量
 * @param length 数据包长度
 * @param data 数据包原始数据
 */
@Keep
data class AmrPackage (val offset : Long, val length : Int, val data : ByteArray)
