/*
 * Sends share requests to QQ, Weibo and WeChat through the passport SDK's share factory. Each
 * extension function fills a provider-specific share object inside apply. It then asks
 * createShareManager for a manager of the matching provider type, using the given AppidObject, and
 * hands the object and listener to share. The first three functions share a web page or image-text
 * item described by a ShareInfo, while the Img variants share a local image path. WeChat web-page
 * sharing takes its thumbnail bytes from getThumbData.
 */
package com.evrovan.teemo.translatepen.manager

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory

import com.evrovan.passportsdk.IResponseUIListener
import com.evrovan.passportsdk.share.ShareManagerFactory
import com.evrovan.passportsdk.share.entity.AppidObject
import com.evrovan.passportsdk.share.entity.QQShareObject
import com.evrovan.passportsdk.share.entity.WeChatShareObject
import com.evrovan.passportsdk.share.entity.WeiboShareObject
import com.evrovan.passportsdk.share.manager.IShareManager
import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.bean.ShareInfo

import java.io.ByteArrayOutputStream

/**
 * Image-text share: title, link and picture URL come from info, while the summary is always the
 * same fixed string.
 */
fun ShareManagerFactory.shareQQ(apio: AppidObject, activity: Activity, info: ShareInfo, listener: IResponseUIListener) {
    val qqShareObject = QQShareObject().apply {
        shareType = IShareManager.ShareType.SHARE_TO_QQ_TYPE_IMAGE_TEXT
        this.activity = activity
        title = info.title
        summary = "来自搜狗录音翻译的分享"
        targetUrl = info.url
        imageUrl = info.picUrl
    }
    val qqShareManager = createShareManager(apio, ShareManagerFactory.ProviderType.QQ)
    qqShareManager.share(qqShareObject, listener)
}


fun ShareManagerFactory.shareWeibo(apio: AppidObject, activity: Activity, info: ShareInfo, bitmap: Bitmap, listener: IResponseUIListener) {
    val weiboShareObject = WeiboShareObject().apply {
        shareType = IShareManager.ShareType.SHARE_TO_WEIBO_TYPE_WEBPAGE
        this.activity = activity
        // Falls back to the fixed string when info.title is null or empty; the caller's bitmap
        // becomes the thumbnail.
        title = if (info.title.isNullOrEmpty()) "来自搜狗录音翻译的分享" else info.title
        description = info.content
        webpageUrl = info.url
        thumbBmp = bitmap
    }
    val weiboShareManager = createShareManager(apio, ShareManagerFactory.ProviderType.WEIBO)
    weiboShareManager.share(weiboShareObject, listener)
}


fun ShareManagerFactory.shareWechat(apio: AppidObject, info: ShareInfo, title: String, quan: Boolean, listener: IResponseUIListener) {
    val wechatShareObject = WeChatShareObject().apply {
        shareType = IShareManager.ShareType.SHARE_TO_WECHAT_TYPE_WEBPAGE
        // quan is passed straight through as the WeChat scene flag.
        scene = quan
        this.title = info.title
        webpageUrl = info.url
        // The title parameter only picks the description: an empty one gives info.desc and
        // anything else gives the fixed string, while the payload's title always comes from
        // info.title.
        description = if (title.isEmpty()) info.desc else "来自搜狗录音翻译的分享"
        // The thumbnail is decoded and compressed again on every call.
        thumbByte = getThumbData()
    }

    val wechatShareManager = createShareManager(apio, ShareManagerFactory.ProviderType.WECHAT)
    wechatShareManager.share(wechatShareObject, listener)

}

fun ShareManagerFactory.shareImgQQ(apio: AppidObject, activity: Activity, path: String,  listener: IResponseUIListener) {
    val QQShareObject = QQShareObject().apply {
        shareType = IShareManager.ShareType.SHARE_TO_QQ_TYPE_IMAGE
        this.activity = activity
        // The local path is sent as imageUrl.
        imageUrl = path

    }
    val qqShareManager = createShareManager(apio, ShareManagerFactory.ProviderType.QQ)
    qqShareManager.share(QQShareObject, listener)
}

fun ShareManagerFactory.shareImgWeibo(apio: AppidObject, activity: Activity, path: String,  listener: IResponseUIListener) {
    val weiboShareObject = WeiboShareObject().apply {
        shareType = IShareManager.ShareType.SHARE_TO_WEIBO_TYPE_IMAGE
        this.activity = activity
        title = "来自搜狗录音翻译笔的分享"
        imagePath = path
    }
    val weiboShareManager = createShareManager(apio, ShareManagerFactory.ProviderType.WEIBO)
    weiboShareManager.share(weiboShareObject, listener)
}

fun ShareManagerFactory.shareImgWechat(apio: AppidObject, path: String, quan: Boolean, thumbnail: ByteArray, listener: IResponseUIListener) {
    val wechatShareObject = WeChatShareObject().apply {
        shareType = IShareManager.ShareType.SHARE_TO_WECHAT_TYPE_IMAGE
        scene = quan
        imageLocalPath = path
        // Unlike shareWechat, the thumbnail comes from the caller rather than being built from the
        // app icon.
        thumbByte = thumbnail
    }
    val wechatShareManager = createShareManager(apio, ShareManagerFactory.ProviderType.WECHAT)
    wechatShareManager.share(wechatShareObject, listener)

}


fun ShareManagerFactory.getThumbData(): ByteArray {
    val baos = ByteArrayOutputStream()
    // Decodes the icon drawable from the application's resources and writes it as PNG; for this
    // lossless format the quality value of 100 has no effect.
    BitmapFactory.decodeResource(App.app?.resources,R.drawable.icon).compress(Bitmap.CompressFormat.PNG, 100, baos);
    return baos.toByteArray()
}
