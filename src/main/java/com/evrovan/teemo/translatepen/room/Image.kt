/*
 * Serializable record of one image in a collection, with theme, storage, OCR and size fields.
 */
package com.evrovan.teemo.translatepen.room

import android.support.annotation.Keep
import com.evrovan.teemo.translatepen.bean.ImageTheme
import java.io.Serializable

/**
 * id defaults to "collectionId-imageId" ("c1" and "7" give "c1-7") and is not recomputed if
 * imageId later changes.
 */
@Keep
data class Image(val collectionId: String, var imageId: String, var theme: String = ImageTheme.CT_UNDEFINED.name, var downloadUrl: String = "", var location: String = "", var markTime: Long = 0L, var clientCreatedTime: String = "", var clientImageId: String = "", var ocrDetail:String = "", var isOcr: Int = 0, var imageSize:Int=0, var id: String = "${collectionId}-${imageId}"): Serializable
