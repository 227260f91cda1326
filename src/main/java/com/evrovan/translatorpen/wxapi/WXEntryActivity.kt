/*
 * Subclasses the passport SDK's WX entry activity and adds nothing of its own.
 */
package com.evrovan.translatorpen.wxapi

class WXEntryActivity : com.evrovan.passportsdk.activity.WXEntryActivity() {

}
