/*
 * Supplier that builds a new TeemoService on every call and never reuses one.
 */
package com.evrovan.teemo.translatepen.manager

object ServiceFactory : () -> TeemoService {
    override fun invoke(): TeemoService {
        return TeemoService()
    }
}
