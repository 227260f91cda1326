/*
 * Receives the loaded payment user, which may be null.
 */
package com.evrovan.teemo.translatepen.business.pay

interface UserLoadListener {
    fun onUserLoaded(user: PaymentUser?)
}
