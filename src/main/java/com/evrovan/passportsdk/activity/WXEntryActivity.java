/*
 * Handles WeChat's callback intent both when created and when reused: the WeChat SDK parses it
 * into onReq or onResp, share answers go to ShareManagerFactory, and the screen closes at once.
 */
package com.evrovan.passportsdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.evrovan.passportsdk.share.ShareManagerFactory;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/** The screen WeChat calls back after a share; the answer goes to the share that waits for it. */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handle(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return this newest intent instead of the one the activity was
        // created with.
        setIntent(intent);
        handle(intent);
    }

    private void handle(Intent intent) {
        try {
            // Parse failures are dropped so that the screen still closes.
            WXAPIFactory.createWXAPI(this, null).handleIntent(intent, this);
        } catch (Exception ignored) {
        }
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        ShareManagerFactory.onWeChatResponse(resp);
    }
}
