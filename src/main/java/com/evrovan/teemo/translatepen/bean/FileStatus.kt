/*
 * The three values a File can hold in its status field.
 */
package com.evrovan.teemo.translatepen.bean

enum class FileStatus {
    Created,
    Syncing,
    Downloaded
}
