package com.evrovan.teemo.translatepen.manager

import java.io.File

/**
 * File size in whole KiB, rounded down; for example, 2047 bytes gives 1.
 */
fun File.ll():Int{
    return (this.length() / 1024).toInt()
}
