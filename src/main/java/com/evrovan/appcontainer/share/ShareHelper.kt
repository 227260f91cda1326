/*
 * Builds share requests for QQ, Weibo and WeChat from ShareContent and sends them through the
 * passport share SDK. One process-wide instance holds an app id configuration for each platform,
 * set once in init, plus a share factory obtained on first use. Each share call fills a
 * platform-specific share object and asks the factory for a manager of that platform, which
 * receives the object and the caller's listener.
 */
package com.evrovan.appcontainer.share

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.evrovan.appcontainer.R
import com.evrovan.passportsdk.IResponseUIListener
import com.evrovan.passportsdk.share.ShareManagerFactory
import com.evrovan.passportsdk.share.entity.AppidObject
import com.evrovan.passportsdk.share.entity.QQShareObject
import com.evrovan.passportsdk.share.entity.WeChatShareObject
import com.evrovan.passportsdk.share.entity.WeiboShareObject
import com.evrovan.passportsdk.share.manager.IShareManager
import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.bean.ShareContent
import com.evrovan.teemo.translatepen.util.TimeUtils
import org.json.JSONObject
import java.io.ByteArrayOutputStream

class ShareHelper(context: Context) {

    /**
     * Lazy, so the factory is only obtained when the first share happens.
     */
    private val shareFactory: ShareManagerFactory by lazy { ShareManagerFactory.getInstance(context) }

    private val qqAppid = AppidObject()
    private val wechatAppid = AppidObject()
    private val weiboAppid = AppidObject()

    init {
        qqAppid.appid = "YOUR_QQ_APP_ID"
        wechatAppid.appid = "YOUR_WECHAT_APP_ID"
        weiboAppid.appid = "YOUR_WEIBO_APP_ID"
        // Weibo also gets a redirect URL and scope; QQ and WeChat are configured with the app id
        // only.
        weiboAppid.redirectUrl = "https://api.weibo.com/oauth2/default.html"
        weiboAppid.scope = "all"
    }

    companion object {

        @Volatile
        private var instance: ShareHelper? = null
        fun getInstance(context: Context): ShareHelper {
            if (instance == null) {
                synchronized(ShareHelper::class.java) {
                    if (instance == null) {
                        instance = ShareHelper(context)
                    }
                }
            }
            return instance!!
        }
    }

    private val defaultListener = EmptyUIListener()

    /**
     * Image-and-text share; the summary is always the fixed app string, never info.summary.
     */
    fun shareToQq(activity: Activity, info: ShareContent, listener: IResponseUIListener) {
        val shareObject = QQShareObject().apply {
            shareType = IShareManager.ShareType.SHARE_TO_QQ_TYPE_IMAGE_TEXT
            this.activity = activity
            title = info.title
            summary = TimeUtils.getString(R.string.share_from_sogou)
            targetUrl = info.targetUrl
            imageUrl = info.imageUrl
        }
        shareFactory.createShareManager(qqAppid, ShareManagerFactory.ProviderType.QQ).share(shareObject, listener)
    }

    fun shareToWeibo(activity: Activity, info: ShareContent, bitmap: Bitmap, listener: IResponseUIListener) {
        val shareObject = WeiboShareObject().apply {
            shareType = IShareManager.ShareType.SHARE_TO_WEIBO_TYPE_WEBPAGE
            this.activity = activity
            // Falls back to the fixed app string when the title is null or empty.
            title = info.title?.takeIf { it.isNotEmpty() } ?:TimeUtils.getString(R.string.share_from_sogou)
            description = info.description
            webpageUrl = info.targetUrl
            thumbBmp = bitmap
        }
        shareFactory.createShareManager(weiboAppid, ShareManagerFactory.ProviderType.WEIBO).share(shareObject, listener)
    }

    /**
     * The title parameter only chooses the description; the shared title is info.title. For
     * example, title "" gives description info.summary, while title "Notes" gives the fixed app
     * string. isSession is passed to the share object as its scene.
     */
    fun shareToWeChat(info: ShareContent, title: String, isSession: Boolean, listener: IResponseUIListener) {
        val shareObject = WeChatShareObject().apply {
            shareType = IShareManager.ShareType.SHARE_TO_WECHAT_TYPE_WEBPAGE
            scene = isSession
            this.title = info.title
            webpageUrl = info.targetUrl
            // an empty title parameter selects the content's own summary as description
            description = when (title.isEmpty()) {
                true -> info.summary
                else -> TimeUtils.getString(R.string.share_from_sogou)
            }
            // The icon is decoded and encoded again on each call.
            thumbByte = getDefaultThumbnail()
        }
        shareFactory.createShareManager(wechatAppid, ShareManagerFactory.ProviderType.WECHAT).share(shareObject, listener)
    }

    /**
     * Shares a local image file; the caller supplies the thumbnail bytes, unlike the webpage
     * share, which uses the app icon.
     */
    fun shareImageToWeChat(path: String, isSession: Boolean, thumbnail: ByteArray, listener: IResponseUIListener) {

        val shareObject = WeChatShareObject().apply {
            shareType = IShareManager.ShareType.SHARE_TO_WECHAT_TYPE_IMAGE
            scene = isSession
            imageLocalPath = path
            thumbByte = thumbnail
        }
        shareFactory.createShareManager(wechatAppid, ShareManagerFactory.ProviderType.WECHAT).share(shareObject, listener)
    }

    // app icon encoded as PNG, used as the WeChat webpage thumbnail
    private fun getDefaultThumbnail(): ByteArray {
        val stream = ByteArrayOutputStream()
        // Quality 100 has no effect on PNG, which is lossless.
        BitmapFactory.decodeResource(App.getApplication()?.resources, R.drawable.icon).compress(Bitmap.CompressFormat.PNG,100, stream)
        return stream.toByteArray()
    }


    /**
     * Both callbacks do nothing, so success and failure results are ignored.
     */
    private class EmptyUIListener: IResponseUIListener {
        override fun onSuccess(response: JSONObject?) {
        }

        override fun onFail(errCode: Int, errMsg: String?) {
        }
    }
}
