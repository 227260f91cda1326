/*
 * Rewrites URLs to use IP addresses looked up from an HTTP DNS service, keeping each answer in
 * memory for one hour. The service's own address is fetched once and stored in preferences. A
 * failed lookup sets a resume time one hour ahead, and until then hosts are returned unresolved. A
 * connectivity-change broadcast empties the cache.
 */
package com.evrovan.plus.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.evrovan.plus.SogouPlus2;
import com.evrovan.plus.util.PrefsUtil;
import com.evrovan.plus.model.data.PageList;

import java.util.Map;
import java.util.Random;

public class HttpDnsResolver extends BroadcastReceiver {
	private static boolean enabled = false;
	private static HttpDnsResolver instance;

	private Context context;
	private HttpClient httpClient;
	private volatile String ip;
	private Map<String, String> cache;
	private Map<String, Long> expireTimes;
	
	private static volatile long resumeTime = 0l;
	
	/**
	 * A valid stored address is reused without a request. useHttpDns is false here so this fetch
	 * does not re-enter resolveUrl.
	 */
	private boolean refreshServerIp() {
		resumeTime = PrefsUtil.getLong(context, "httpdns_be_resume_time", 0l);
		ip = PrefsUtil.getString(context, "httpdns_be_ip", null);
		if(isIpAddress(ip)){
			return true;
		}
		byte[] data = httpClient.sendRequest("http://httpdns.example/", null, null, "GET", false);
		String newip = null;
		if(data != null) {
			newip = new String(data).trim();
		}
		if (isIpAddress(newip)) {
			ip = newip;
			PrefsUtil.putString(context, "httpdns_be_ip", newip);
		} else {
			markFailure();
		}
		return ip != null;
	}
	
	/**
	 * Returns {scheme + resolved host + remainder, original host}. When the resolver is disabled
	 * it returns the URL unchanged with its host.
	 */
	public static String[] resolveUrl(String url) {
		if(!SogouPlus2.isEnabled()){
			return null;
		}
		if (instance == null) {
            throw new RuntimeException("SogouPlus not initialized yet");
		}
		String result[] = instance.parseUrl(url);
		String host = result[1];
		if (host == null) {
			throw new RuntimeException("invalid url: " + url);
		}
		if(!enabled) {
			return new String[]{url, host};
		}
		
		host = instance.resolveHost(host);
		return new String[]{result[0] + host + result[2], result[1]};
	}
	
	private void markFailure() {
		// 3600 * 1000 ms is one hour. Clearing ip makes the next queryDomain fetch the server
		// address again.
		resumeTime = System.currentTimeMillis() + 3600 * 1000;
		PrefsUtil.putLong(context, "httpdns_be_resume_time", resumeTime);
		ip = null;
		PrefsUtil.remove(context, "httpdns_be_ip");
	}
	
	private boolean isIpAddress(String ip) {
		// Only the shape is checked: four dot-separated groups of one to three digits.
		return ip != null && ip.matches("([0-9]{1,3}\\.){3}[0-9]{1,3}");
	}
	
	/**
	 * @param url
	 * @return String[]{scheme, hostname, remains}
	 */
	private String[] parseUrl(String url) {
		String scheme = "http://";
		int index = url.indexOf("://");
		if(index > 0) {
			scheme = url.substring(0, index + 3);
			url = url.substring(index + 3);
		}

		String host = url.split("[/?:]", 2)[0];
		String remains = url.substring(Math.min(host.length(), url.length()));
		return new String[]{scheme, host, remains};
	}
	
	private String queryDomain(String host) {
		// Double-checked locking on the volatile ip lets only one thread load the server address.
		if(ip == null){
			synchronized(this){
				if(ip == null) {
					if(!refreshServerIp()){
						return null;
					}
				}
			}
		}
		String url = "http://" + ip + "/domain/" + host;
		PageList page = httpClient.requestAs(url, null, null, PageList.class, "GET", false);
		if (page == null) {
			markFailure();
		} else if (page.items != null && page.items.size() > 0) {
			// When the service lists several addresses, one is picked at random.
			return page.items.get(new Random(System.currentTimeMillis()).nextInt(page.items.size())).toString();
		}
		return null;
	}
	
	private String resolveHost(String host) {
		long now = System.currentTimeMillis();
		String ip = cache.get(host);
		Long expire = expireTimes.get(host);
		// Expired entries are removed before the lookup, so they count as misses.
		if(expire != null) {
			if(now > expire) {
				ip = null;
				expireTimes.remove(host);
				cache.remove(host);
			}
		}
		if(ip == null) {
			// During the back-off window no query is made, and the host itself is returned.
			if(now > resumeTime) {
				ip = queryDomain(host);
			}
			if(ip != null && isIpAddress(ip)) {
				cache.put(host, ip);
				expireTimes.put(host, now + 3600 * 1000);
			} else {
				ip = host;
			}
		}
		return ip;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Clears every cached address when connectivity changes.
		if(ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
			cache.clear();
			expireTimes.clear();
		}
	}
}
