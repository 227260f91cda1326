package com.evrovan.teemo.translatepen.manager

/**
 * Every call returns the shared StickManager (its constructor is private).
 */
internal object StickManagerFactory : () -> StickManager {

    override fun invoke(): StickManager {
        return StickManager.instance
    }
}
