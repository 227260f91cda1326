/*
 * Unpacks an upload-avatar response for the listener into its status, cast to T, and the nullable
 * avatar_url.
 */
package com.evrovan.teemo.translatepen.analytics

import com.evrovan.teemo.translatepen.bean.UploadAvatarResponse

internal class UploadAvatarCallback<T>(
        private val callback: (status: T?, avatarUrl: String?) -> Unit
) : (UploadAvatarResponse) -> Unit {
    override fun invoke(response: UploadAvatarResponse) {
        callback.invoke(response.status as T?, response.avatar_url)
    }
}
