/*
 * The factory is a single instance holding the application context. Each manager it makes captures
 * its provider and app id, and for WeChat it builds a web-page or image message and sends it. Only
 * one WeChat share is awaited at a time: its listener waits in the static pendingWeChat until
 * onWeChatResponse takes it, so a second share started before the first answer replaces the first
 * listener, which is then never called.
 */
package com.evrovan.passportsdk.share;

import android.content.Context;
import android.content.Intent;

import com.evrovan.passportsdk.IResponseUIListener;
import com.evrovan.passportsdk.PassportConstant;
import com.evrovan.passportsdk.share.entity.AppidObject;
import com.evrovan.passportsdk.share.entity.WeChatShareObject;
import com.evrovan.passportsdk.share.manager.IShareManager;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

/**
 * Gives the share manager of a provider. WeChat shares go through the WeChat SDK (the answer comes
 * back through WXEntryActivity); the QQ and Weibo share SDKs are not in this build, so they refuse.
 */
public class ShareManagerFactory {
    public enum ProviderType { QQ, WECHAT, WEIBO }

    private static ShareManagerFactory instance;
    private static IResponseUIListener pendingWeChat;
    private final Context context;

    private ShareManagerFactory(Context context) {
        // The application context is kept so that the singleton does not hold on to an activity.
        this.context = context.getApplicationContext();
    }

    public static synchronized ShareManagerFactory getInstance(Context context) {
        if (instance == null) instance = new ShareManagerFactory(context);
        return instance;
    }

    public IShareManager createShareManager(final AppidObject appid, final ProviderType type) {
        return new IShareManager() {
            @Override
            public void share(Object shareObject, IResponseUIListener listener) {
                if (type == ProviderType.WECHAT) {
                    // For WECHAT the share object must be a WeChatShareObject, otherwise the cast
                    // throws ClassCastException.
                    shareToWeChat(appid.appid, (WeChatShareObject) shareObject, listener);
                } else {
                    listener.onFail(PassportConstant.ERR_CODE_UNAVAILABLE, type + " share is not available");
                }
            }
        };
    }

    private void shareToWeChat(String appid, WeChatShareObject shareObject, IResponseUIListener listener) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, appid, true);
        // A missing WeChat app is reported before anything is registered or any listener is
        // stored.
        if (!api.isWXAppInstalled()) {
            listener.onFail(PassportConstant.ERR_CODE_UNAVAILABLE, "WeChat is not installed");
            return;
        }
        api.registerApp(appid);
        WXMediaMessage message;
        // Every shareType other than the WeChat image type, including the QQ and Weibo values, is
        // sent as a web page.
        if (shareObject.shareType == IShareManager.ShareType.SHARE_TO_WECHAT_TYPE_IMAGE) {
            WXImageObject image = new WXImageObject();
            image.imagePath = shareObject.imageLocalPath;
            message = new WXMediaMessage(image);
        } else {
            message = new WXMediaMessage(new WXWebpageObject(shareObject.webpageUrl));
        }
        message.title = shareObject.title;
        message.description = shareObject.description;
        message.thumbData = shareObject.thumbByte;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The millisecond time makes each request's transaction tag distinct.
        req.transaction = "share" + System.currentTimeMillis();
        req.message = message;
        req.scene = shareObject.scene ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        // Stored before sendReq because the answer comes later through WXEntryActivity; it is
        // cleared again if the send is refused, so a stale listener is never called.
        pendingWeChat = listener;
        if (!api.sendReq(req)) {
            pendingWeChat = null;
            listener.onFail(PassportConstant.ERR_CODE_UNAVAILABLE, "WeChat refused the share");
        }
    }

    /** WeChat's answer to the last share. */
    public static void onWeChatResponse(BaseResp resp) {
        // The listener is taken and cleared first, so it runs at most once; an answer of another
        // kind still clears it without calling it.
        IResponseUIListener listener = pendingWeChat;
        pendingWeChat = null;
        if (listener == null || !(resp instanceof SendMessageToWX.Resp)) return;
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            // The answer carries no data, so success passes an empty JSONObject.
            listener.onSuccess(new JSONObject());
        } else {
            // Other outcomes, such as the user cancelling, pass WeChat's own errCode and errStr.
            listener.onFail(resp.errCode, resp.errStr);
        }
    }

    /** Share results that come back as activity results (QQ and Weibo); none are started here. */
    public static void onActivityResultData(int requestCode, int resultCode, Intent data, IResponseUIListener listener) {
    }
}
