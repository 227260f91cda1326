/*
 * Gives a listener two things from a create-record response: its status code, cast to T, and its
 * record info.
 */
package com.evrovan.teemo.translatepen.analytics

import com.evrovan.teemo.translatepen.bean.CreateRecordResponse
import com.evrovan.teemo.translatepen.bean.RecordInfo

internal class CreateRecordCallback<T>(
        private val callback: (resultCode: T?, record: RecordInfo?) -> Unit
) : (CreateRecordResponse) -> Unit {
    override fun invoke(response: CreateRecordResponse) {
        callback.invoke(response.status.code as T?, response.record_info)
    }

}
