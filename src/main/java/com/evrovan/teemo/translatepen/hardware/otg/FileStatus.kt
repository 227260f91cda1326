/*
 * Download state of a file or session. PAUSE marks a paused download.
 */
package com.evrovan.teemo.translatepen.hardware.otg

enum class FileStatus {
    FINISH, DOWNLOAD, NOT_NEED_DOWNLOAD, PAUSE //暂停下载
}
