/*
 * Receives a changed User, or one setting change as key and value.
 */
package com.evrovan.teemo.translatepen.manager

import com.evrovan.teemo.translatepen.room.User

interface UserListener {

    fun onUserChanged(user: User)

    fun onSettingChanged(key: String, value: String)
}
