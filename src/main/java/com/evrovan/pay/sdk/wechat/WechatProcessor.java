/*
 * Sends a WeChat Pay request built from an order map and later maps WeChat's response to a
 * PayManager callback. One instance is shared, and setPayManager must run first because it creates
 * the API object that pay checks. A worker thread registers the app id, builds the request and
 * sends it directly to WeChat's pay entry class, falling back to sendReq. The order is kept in
 * currentOrder until onResponse reports it.
 */
package com.evrovan.pay.sdk.wechat;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.evrovan.pay.sdk.PayManager;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.mm.opensdk.utils.Log;

import java.util.Map;

public class WechatProcessor {
	private static WechatProcessor instance;

	public static synchronized WechatProcessor getInstance() {
		if (null == instance) {
			instance = new WechatProcessor();
		}

		return instance;
	}

	private IWXAPI wxApi;
	private PayManager payManager;
	private String appId;

	private WechatProcessor() {

	}


	/**
	 * Looks up a key in WeChat's shared-preference content provider and returns the value column
	 * of the first matching row as a string, or null when there is no cursor, no row or any query
	 * error.
	 */
	static class ProviderValueReader {
		private final ContentResolver resolver;
		private final String[] projection = new String[]{
				"",
				"key",
				"type",
				"value"};

		ProviderValueReader(Context context) {
			resolver = context.getContentResolver();
		}

		private Object queryValue(String key) {
			try {
				Cursor cursor = resolver.query(Uri.parse("content://com.tencent.mm.sdk.comm.provider/sharedpref"),
						projection,
						"key = ?",
						new String[]{key}, null);
				if (null == cursor) {
					return null;
				}
				Object ret = null;
				int typeColumn = cursor.getColumnIndex("type");
				int stringValueColumn = cursor.getColumnIndex("value");
				if (cursor.moveToFirst()) {
					int type = cursor.getInt(typeColumn);
                    ret = cursor.getString(stringValueColumn);
				}
				cursor.close();
				return ret;
			} catch (Exception e) {
				Log.e("WechatProcessor", "[getValue] exception:" + e.getMessage());
				return null;
			}
		}

		String getStringOrDefault(String key, String value) {
			Object obj = queryValue(key);
			// queryValue yields only a String or null, so the default is returned exactly when the
			// lookup found nothing.
			if (null != obj && obj instanceof String) {
				value = (String) obj;
			}
			return value;
		}
	}

	/**
	 * Cached entry class name, kept once a lookup succeeds; it stays null after a failed lookup,
	 * so the next payment tries again.
	 */
	private String payEntryClassName = null;

	private Map<String, Object> currentOrder = null;


	/**
	 * Returns true only when the message was handed off; a missing class name or any exception
	 * gives false, which makes the caller fall back to sendReq.
	 */
	private boolean sendPayReq(Context context, PayReq payRequest) {
		try {
			if (null == payEntryClassName) {
				payEntryClassName = new ProviderValueReader(context).getStringOrDefault("_wxapp_pay_entry_classname_", null);
				Log.d("WechatProcessor", "[sendPayReq] pay, set wxappPayEntryClassname = " + payEntryClassName);
				if (null == payEntryClassName) {
					try {
						ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo("com.tencent.mm",
								128);
						payEntryClassName = appInfo.metaData.getString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME",
								null);
					} catch (Exception e) {
						Log.e("WechatProcessor", "[sendPayReq] get from metaData failed : " + e.getMessage());
					}
				}
				if (null == payEntryClassName) {
					Log.e("WechatProcessor", "[sendPayReq] pay fail, wxappPayEntryClassname is null");
					return false;
				}
			}

			MMessageActV2.Args args = new MMessageActV2.Args();
			Bundle bundle = new Bundle();
			payRequest.toBundle(bundle);
			args.bundle = bundle;
			args.targetPkgName = "com.tencent.mm";
			args.targetClassName = payEntryClassName;
			args.flags = 268468224;
			return MMessageActV2.send(context, args);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public void setPayManager(PayManager manager) {
		payManager = manager;
		// Created without an app id; each order's id is registered later in the worker thread.
		wxApi = WXAPIFactory.createWXAPI(payManager.getActivity(), null);
	}

	public void onResponse(Object baseResp) {
		BaseResp resp = (BaseResp) baseResp;
		// Responses of other types are ignored and leave currentOrder set.
		if (resp.getType() == 5) {
			// errCode 0 maps to 0, -1 to 2, -2 to 3 and anything else to 2, and the tracked order
			// is then cleared.
			if (resp.errCode == 0) {
				payManager.doCallback(0, "", currentOrder);
			} else if (resp.errCode == -1) {
				payManager.doCallback(2, "", currentOrder);
			} else if (resp.errCode == -2) {
				payManager.doCallback(3, "", currentOrder);
			} else {
				payManager.doCallback(2, "", currentOrder);
			}
			currentOrder = null;
		}
	}

	public void pay(final Map<String, Object> orderInfo) {
		// Set first and cleared on each early rejection; a second pay before the response replaces
		// it, so the response is reported against the later order.
		currentOrder = orderInfo;
		if (!wxApi.isWXAppInstalled()) {
			payManager.doCallback(1002, "wechat not exists", orderInfo);
			currentOrder = null;
			return;
		}

		if (!(orderInfo.get("orderInfo") instanceof Map)) {
			payManager.doCallback(2001, "invalid orderInfo", orderInfo);
			currentOrder = null;
			return;
		}

		final Map<String, Object> orderInfo0 = (Map<String, Object>) orderInfo.get("orderInfo");
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				try {
					appId = (String) orderInfo0.get("appid");
					wxApi.registerApp(appId);

					PayReq req = new PayReq();
					req.appId = appId;
					req.partnerId = (String) orderInfo0.get("partnerid");
					req.prepayId = (String) orderInfo0.get("prepayid");
					req.packageValue = (String) orderInfo0.get("package");
					req.nonceStr = (String) orderInfo0.get("noncestr");
					req.timeStamp = (String) orderInfo0.get("timestamp");
					req.sign = (String) orderInfo0.get("sign");
					// Code 2002 is reported only when both the direct send and sendReq return
					// false. Otherwise the outcome comes later through onResponse.
					if (!sendPayReq(payManager.getActivity(), req)) {
						if (!wxApi.sendReq(req)) {
							payManager.doCallback(2002, "第三方支付错误", orderInfo);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					payManager.doCallback(2002, e.getMessage(), orderInfo);
					currentOrder = null;
				}
			}
		};

		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	public IWXAPI getWxApi() {
		return wxApi;
	}

}
