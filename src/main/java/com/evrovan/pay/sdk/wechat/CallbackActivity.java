/*
 * Takes each WeChat result intent, whether on creation or on reuse, and passes it to the IWXAPI
 * that WechatProcessor holds, with this screen as the event handler. Payment answers that come
 * back through onResp go to WechatProcessor.onResponse.
 */
package com.evrovan.pay.sdk.wechat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/** The screen WeChat calls after a payment (WXPayEntryActivity); it hands the answer to WechatProcessor. */
public class CallbackActivity extends Activity implements IWXAPIEventHandler {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handle(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest delivery.
        setIntent(intent);
        handle(intent);
    }

    private void handle(Intent intent) {
        IWXAPI api = WechatProcessor.getInstance().getWxApi();
        // Without an API instance the intent is dropped, yet the screen still finishes, so it
        // never stays visible.
        if (api != null) api.handleIntent(intent, this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        WechatProcessor.getInstance().onResponse(resp);
    }
}
