/*
 * Reports whether any network listed by the connectivity service is currently connected, and logs
 * which one it found or why it found none.
 */
package com.evrovan.pay.sdk.d;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class NetworkUtils {
	private static final String TAG = "com.evrovan.pay.sdk.d.c";

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connMgr != null) {
			NetworkInfo[] info = connMgr.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					// Stops at the first CONNECTED entry; a null service or null list falls
					// through to false.
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						Log.d(TAG, "+++network is available: " + info[i].getTypeName());
						return true;
					}
				}
			}
		} else {
			Log.d(TAG, "+++couldn't get connectivity manager");
		}
		Log.d(TAG, "+++network is not available");
		return false;
	}
}
