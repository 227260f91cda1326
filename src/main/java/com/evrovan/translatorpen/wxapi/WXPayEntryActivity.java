/*
 * Subclass that adds no members, so it inherits everything from CallbackActivity unchanged.
 */
package com.evrovan.translatorpen.wxapi;

import com.evrovan.pay.sdk.wechat.CallbackActivity;

public class WXPayEntryActivity extends CallbackActivity {
}
