/*
 * Gives the app one shared async HTTP client and one shared sync HTTP client, plus a single
 * persistent cookie store that both clients use. Each of the three is created lazily by whichever
 * getter runs first, so cookies set through one client are sent by the other. The request helpers
 * first check connectivity through AppUtils. If the device is offline, they call
 * AppUtils.setNetworkMethod and send nothing. GET requests and multipart posts add fixed client
 * query parameters to the URL, and GET also adds a network-type code and the screen width.
 * getCookie and clearCookie do nothing useful until some getter has created the store.
 */
package com.obdatia.city.yb.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.obdatia.city.yb.application.YBApplication;
import com.obdatia.city.yb.constant.Const;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;

public class HttpAPI {

	/**
	 * Built on the first call to getAsyncHttpClient and reused for every async request, including
	 * the lookup that cancelRequest makes.
	 */
	private static AsyncHttpClient ahc = null;
	private static SyncHttpClient shc = null;
	/**
	 * Shared by both clients. It is created with whatever Context reaches a getter first.
	 */
	private static PersistentCookieStore persistentCookieStore = null;

	public static CookieStore getCookieStore(Context context) {
		if (persistentCookieStore == null)
			persistentCookieStore = new PersistentCookieStore(context);
		return persistentCookieStore;
	}

	public static AsyncHttpClient getAsyncHttpClient(Context context) {
		if (persistentCookieStore == null)
			persistentCookieStore = new PersistentCookieStore(context);
		if (ahc == null) {
			ahc = new AsyncHttpClient();
			ahc.setCookieStore(persistentCookieStore);
			// The timeout is given in milliseconds, so requests stop waiting after 15 seconds.
			ahc.setTimeout(15000);
		}
		return ahc;
	}

	public static SyncHttpClient getSyncHttpClient(Context context) {
		if (persistentCookieStore == null)
			persistentCookieStore = new PersistentCookieStore(context);
		if (shc == null) {
			shc = new SyncHttpClient() {

				@Override
				public String onRequestFailed(Throwable arg0, String arg1) {
					return null;
				}

			};
			shc.setCookieStore(persistentCookieStore);
			shc.setTimeout(15000);
		}
		return shc;
	}

	/**
	 * Returns null until a getter has created the store.
	 */
	public static List<Cookie> getCookie() {
		return persistentCookieStore != null ? persistentCookieStore.getCookies() : null;
	}

	/**
	 * The store is shared, so clearing it removes cookies for both clients at once. It does
	 * nothing if no store exists yet.
	 */
	public static void clearCookie() {
		if (persistentCookieStore != null) {
			persistentCookieStore.clear();
		}
	}

	/**
	 * Returns 1 for Wi-Fi, 3 for mobile UMTS, and 2 for other mobile links that report extra info.
	 * Anything else, including no active network, gives 0. For example, a mobile LTE link whose
	 * extra info is non-empty gives 2.
	 */
	public static int getNetworkType1(Context ctx) {
		int netType = 0;
		ConnectivityManager connectMgr = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectMgr.getActiveNetworkInfo();
		if (info != null) {
			int nType = info.getType();
			if (nType == ConnectivityManager.TYPE_MOBILE) {
				if (info.getSubtype() == TelephonyManager.NETWORK_TYPE_UMTS) {
					netType = 3;// 3G
				} else {
					String extraInfo = info.getExtraInfo();
					if (!TextUtils.isEmpty(extraInfo)) {
						netType = 2;// CMWAP
					}
				}
			} else if (nType == ConnectivityManager.TYPE_WIFI) {
				netType = 1;// WIFI
			}
		}
		return netType;
	}

	public static void get(final Context context, String url, AsyncHttpResponseHandler handler) {
		if (AppUtils.checkNet(context)) {
			// Non-Activity contexts cannot report a screen width, so 280 is sent for them.
			int width = 280;
			if (context instanceof Activity) {
				width = AppUtils.getWidth((Activity) context);
			}
			// Picks the joiner for the extra parameters. For example, "x?a=1" becomes
			// "x?a=1&huaxiwin=..." while "x" becomes "x?huaxiwin=...".
			if (TextUtils.indexOf(url, "?") == -1) {
				url += "?";
			} else {
				url += "&";
			}
			if (url.contains("a=get_index_poster")) {// 启动加载数据全部使用网络加载模式
				url += "huaxiwin=huaxiwin&client_version=" + Const.VERSION + "&network=" + 1
						+ "&width=" + width;
			} else {
				// With AUTO_MODE the detected network code is sent; otherwise the code is fixed at
				// 1.
				url += "huaxiwin=huaxiwin&client_version=" + Const.VERSION + "&network="
						+ ((YBApplication.AUTO_MODE) ? getNetworkType1(context) : 1) + "&width=" + width;

			}
			AsyncHttpClient http = getAsyncHttpClient(context);
			http.get(context, url, handler);
		} else {
			AppUtils.setNetworkMethod(context);
		}
	}

	/**
	 * Sends the map as form fields to the URL exactly as given, with no client query parameters
	 * appended.
	 */
	public static void post(final Context context, final String url, Map<String, String> map, AsyncHttpResponseHandler handler) {
		if (!AppUtils.checkNet(context)) {
			AppUtils.setNetworkMethod(context);
			return;
		}
		RequestParams params = new RequestParams(map);
		AsyncHttpClient http = getAsyncHttpClient(context);
		http.post(context, url, params, handler);
	}

	public static void post(final Context context, String url, Map<String, String> map, List<File> list,
			AsyncHttpResponseHandler handler) {
		if (!AppUtils.checkNet(context)) {
			AppUtils.setNetworkMethod(context);
			return;
		}
		if (TextUtils.indexOf(url, "?") == -1) {
			url += "?";
		} else {
			url += "&";
		}
		url += "huaxiwin=huaxiwin&client_version=" + Const.VERSION;
		RequestParams params = new RequestParams(map);
		// Each file is stored under a random UUID as its parameter name, so several files never
		// overwrite one another in the params.
		if (list != null && list.size() > 0) {
			for (File item : list) {
				try {
					String fileName = UUID.randomUUID().toString();
					params.put(fileName, item);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					// If any file cannot be opened, the handler is told of the failure and no
					// request is sent, even for files that were already added.
					handler.onFailure(e, null);
					return;
				}
			}
		}
		getAsyncHttpClient(context).post(context, url, params, handler);
	}

	/**
	 * Builds the same request as the multipart post, but sends it through the sync client, which
	 * runs on the calling thread.
	 */
	public static void synPost(final Context context, String url, Map<String, String> map, List<File> list,
			AsyncHttpResponseHandler handler) {
		if (!AppUtils.checkNet(context)) {
			AppUtils.setNetworkMethod(context);
			return;
		}
		if (TextUtils.indexOf(url, "?") == -1) {
			url += "?";
		} else {
			url += "&";
		}
		url += "huaxiwin=huaxiwin&client_version=" + Const.VERSION;
		RequestParams params = new RequestParams(map);
		if (list != null && list.size() > 0) {
			for (File item : list) {
				try {
					String fileName = UUID.randomUUID().toString();
					params.put(fileName, item);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					handler.onFailure(e, null);
					return;
				}
			}
		}
		// This call passes no Context, and cancelRequest only works through the async client, so
		// this request cannot be cancelled there.
		getSyncHttpClient(context).post(url, params, handler);
	}

	/**
	 * Cancels every async request that was started with this Context, allowing running ones to be
	 * interrupted. It creates the client if none exists yet.
	 */
	public static void cancelRequest(Context ctx) {
		getAsyncHttpClient(ctx).cancelRequests(ctx, true);
	}
}
