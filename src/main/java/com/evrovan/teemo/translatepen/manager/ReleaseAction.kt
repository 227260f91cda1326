/*
 * Singleton no-argument action whose invoke passes straight through the private releaseService
 * helper.
 */
package com.evrovan.teemo.translatepen.manager

/**
 * Invoking this only calls TranslatePenFiles.ensureDirs.
 */
object ReleaseAction : () -> Unit {
    override fun invoke() {
        releaseService()
    }

    private fun releaseService() {
        TranslatePenFiles.ensureDirs()
    }
}
