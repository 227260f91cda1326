/*
 * Lets a caller register a listener for loaded payment users.
 */
package com.evrovan.teemo.translatepen.business.pay

interface UserListenerRegistrar {
    fun addUserLoadListener(listener: UserLoadListener)
}
