/*
 * Writes the received Boolean straight to UserManager as the stick-user flag.
 */
package com.evrovan.teemo.translatepen.business.home.viewmodel

import com.evrovan.teemo.translatepen.manager.UserManager

internal object SetUserFlagAction:(Boolean)->Unit{
    override fun invoke(flag: Boolean) {
        UserManager.getInstance().setStickUser(flag)
    }
}
