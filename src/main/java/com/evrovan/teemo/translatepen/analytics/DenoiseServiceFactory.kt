/*
 * Acts as a singleton supplier whose every invocation constructs and returns a new
 * MiddleAPIManager, so no instance is cached or shared.
 */
package com.evrovan.teemo.translatepen.analytics

internal object DenoiseServiceFactory : () -> MiddleAPIManager {
    override fun invoke(): MiddleAPIManager = create()

    private fun create(): MiddleAPIManager {
        return MiddleAPIManager()
    }
}
