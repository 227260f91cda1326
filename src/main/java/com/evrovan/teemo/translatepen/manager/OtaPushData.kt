/*
 * Carries an OTA push packet's uid, from and to versions, file size and CRC. Only fromVersion can
 * change after construction, and toString prints every field.
 */
package com.evrovan.teemo.translatepen.manager

/**
 * ota push 数据包
 */
class OtaPushData(val uid: Int,
                  var fromVersion: String,
                  val toVersion: String,
                  val fileSize: Int,
                  val crc: Int) {

    override fun toString(): String {
        return "OTAPushData uid=$uid, fromVersion=$fromVersion, toVersion=$toVersion, fileSize=$fileSize, crc=$crc"
    }
}
