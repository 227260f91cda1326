package com.evrovan.passportsdk.share.manager;

import com.evrovan.passportsdk.IResponseUIListener;

/** Shares one share object of its provider; the outcome goes to the listener. */
public interface IShareManager {
    enum ShareType {
        SHARE_TO_QQ_TYPE_IMAGE_TEXT, SHARE_TO_QQ_TYPE_IMAGE,
        SHARE_TO_WEIBO_TYPE_WEBPAGE, SHARE_TO_WEIBO_TYPE_IMAGE,
        SHARE_TO_WECHAT_TYPE_WEBPAGE, SHARE_TO_WECHAT_TYPE_IMAGE
    }

    void share(Object shareObject, IResponseUIListener listener);
}
