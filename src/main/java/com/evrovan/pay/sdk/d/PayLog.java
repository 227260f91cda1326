/*
 * Writes info log lines under a "PaySDK." tag prefix and, when an application context could be
 * obtained, also passes each line with that context to an external helper.
 */
package com.evrovan.pay.sdk.d;

import android.content.Context;
import android.util.Log;

import com.evrovan.plus.SogouPlus;

import java.lang.reflect.Method;

public class PayLog {
	private static int logLevel = 1;

	private static volatile Context appContext;

	static {
		resolveAppContext();
	}

	private PayLog() {
	}

	/**
	 * Reads the current Application by reflection on android.app.ActivityThread, using
	 * double-checked locking on the volatile field; any reflection failure leaves the context
	 * null, so only the console log is written.
	 */
	private static Context resolveAppContext() {
		if (null == appContext) {
			synchronized (PayLog.class) {
				if (null == appContext) {
					try {
						Class<?> clazz = Class.forName("android.app.ActivityThread");
						Method method = clazz.getDeclaredMethod("currentActivityThread");
						Object activityThread = method.invoke(null);

						if (null != activityThread) {
							method = clazz.getDeclaredMethod("getApplication");
							Object app = method.invoke(activityThread);
							if (null != app) {
								appContext = (Context) app;
							}
						}
					} catch (Exception e) {

					}
				}
			}
		}
		return appContext;
	}

	private static String prefixTag(String tag) {
		StringBuilder sb = new StringBuilder();
		sb.append("PaySDK.");
		sb.append(tag);
		return sb.toString();
	}

	public static void info(String tag, String msg) {
		// logLevel is 1 and has no setter, so this check passes and lines are emitted.
		if (logLevel > 1) {
			return;
		}
		String finalTag = prefixTag(tag);
		Log.i(finalTag, msg);
		if (null != appContext) {
			SogouPlus.b(appContext, finalTag, msg);
		}
	}
}
