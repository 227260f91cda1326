/*
 * Returns a new APIManager on every invoke or create call.
 */
package com.evrovan.teemo.translatepen.analytics

object InstanceFactory : () -> APIManager {
    override fun invoke(): APIManager = create()

    fun create(): APIManager {
        return APIManager()
    }
}
