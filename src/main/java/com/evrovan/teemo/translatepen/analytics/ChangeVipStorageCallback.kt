/*
 * Routes a change-to-VIP-storage response to one of two listeners, depending on its status code.
 */
package com.evrovan.teemo.translatepen.analytics

import com.evrovan.teemo.translatepen.bean.ChangeRecordToVipStorageResponse

//调用后，返回 status 以及vip空间大小 Int（若修改失败，返回 error: String)
internal class ChangeVipStorageCallback<T>(
        private val successCallback: (status: T?, storage_left: Int) -> Unit,
        private val errorCallback: (error: String) -> Unit
) : (ChangeRecordToVipStorageResponse) -> Unit {
    override fun invoke(response: ChangeRecordToVipStorageResponse) {
        // Only the exact code "SUCCESS" reaches successCallback, with storage_left divided by a
        // million (5,000,000 gives 5). Any other code sends just the status message to
        // errorCallback.
        when (response.status.code) {
            "SUCCESS" -> successCallback.invoke(
                    response.status as T?,
                    (response.storage_left / 1000 / 1000).toInt()
            )
            else -> errorCallback.invoke(response.status.message)
        }
    }
}
