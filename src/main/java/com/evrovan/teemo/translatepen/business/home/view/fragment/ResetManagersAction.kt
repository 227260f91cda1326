/*
 * Singleton action that makes the record manager reload its record list each time it is invoked.
 */
package com.evrovan.teemo.translatepen.business.home.view.fragment

import com.evrovan.teemo.translatepen.manager.RecordManager

internal object ResetManagersAction : () -> Unit {
    private fun resetManagers() {
        RecordManager.getInstance().loadRecordList()
    }

    override fun invoke() = resetManagers()
}
