package com.evrovan.passportsdk.share.entity;

import com.evrovan.passportsdk.share.manager.IShareManager;

public class WeChatShareObject {
    public IShareManager.ShareType shareType;
    /** true: to the moments (timeline); false: to a chat. */
    public boolean scene;
    public String title, description, webpageUrl, imageLocalPath;
    public byte[] thumbByte;
}
