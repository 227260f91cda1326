package com.evrovan.teemo.translatepen.manager

/**
 * Invoking this only calls PenFiles.ensureDirs.
 */
object ReleaseAction : () -> Unit {
    override fun invoke() {
        releaseService()
    }

    private fun releaseService() {
        PenFiles.ensureDirs()
    }
}
