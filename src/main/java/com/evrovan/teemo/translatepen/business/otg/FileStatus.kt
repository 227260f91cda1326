/*
 * Lists the states of a session file; downloads skip files already marked FINISH.
 */
package com.evrovan.teemo.translatepen.business.otg

enum class FileStatus {
    FINISH,
    DOWNLOAD,
    NOT_NEED_DOWNLOAD
}
