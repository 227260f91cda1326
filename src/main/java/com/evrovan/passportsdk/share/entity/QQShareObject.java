/*
 * Fields for a QQ share; ShareManagerFactory's QQ manager refuses the share without reading them.
 */
package com.evrovan.passportsdk.share.entity;

import android.app.Activity;

import com.evrovan.passportsdk.share.manager.IShareManager;

public class QQShareObject {
    public IShareManager.ShareType shareType;
    public Activity activity;
    public String title, summary, targetUrl, imageUrl;
}
