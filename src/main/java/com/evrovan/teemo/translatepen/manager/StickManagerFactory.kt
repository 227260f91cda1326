package com.evrovan.teemo.translatepen.manager

/**
 * Every call builds a new StickManager; nothing is cached or shared between calls.
 */
internal object StickManagerFactory : () -> StickManager {

    override fun invoke(): StickManager {
        return StickManager()
    }
}
