/*
 * Fields for a Weibo share, with its thumbnail as a Bitmap; ShareManagerFactory's Weibo manager
 * refuses the share without reading them.
 */
package com.evrovan.passportsdk.share.entity;

import android.app.Activity;
import android.graphics.Bitmap;

import com.evrovan.passportsdk.share.manager.IShareManager;

public class WeiboShareObject {
    public IShareManager.ShareType shareType;
    public Activity activity;
    public String title, description, webpageUrl, imagePath;
    public Bitmap thumbBmp;
}
