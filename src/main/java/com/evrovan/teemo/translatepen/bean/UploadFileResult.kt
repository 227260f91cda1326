/*
 * Maps a file upload reply; Gson fills nextIndex and fileId from next_index and file_id, id by
 * name.
 */
package com.evrovan.teemo.translatepen.bean

import android.support.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class UploadFileResult(@SerializedName("next_index") val nextIndex: Int,
                            val id: String,
                            @SerializedName("file_id") val fileId: String)
