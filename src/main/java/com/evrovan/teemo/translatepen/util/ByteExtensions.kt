package com.evrovan.teemo.translatepen.util

/** ByteUtil.intToBytes / bytesToIntLE as the Kotlin callers write them: 5.intToBytes(2), bytes.bytesToIntLE(). */
fun Int.intToBytes(nbytes: Int): ByteArray = ByteUtil.intToBytes(this, nbytes)
fun ByteArray.bytesToIntLE(): Int = ByteUtil.bytesToIntLE(this)
