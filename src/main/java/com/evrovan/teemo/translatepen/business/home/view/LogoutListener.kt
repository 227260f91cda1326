/*
 * Callback with a single hook called to carry out a logout.
 */
package com.evrovan.teemo.translatepen.business.home.view

interface LogoutListener {
    fun logout()
}
