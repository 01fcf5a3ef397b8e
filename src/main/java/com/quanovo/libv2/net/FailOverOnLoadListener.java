package com.quanovo.libv2.net;

import android.content.Context;

import com.quanovo.libv2.util.Log;

/**
 * The answer of a JsonCacheManager request, always called on the main thread: onLoad with the
 * decoded model, or onFailAccess when the request failed (network error, non-2xx HTTP status, or
 * an answer that does not decode). The defaults log.
 */
public class FailOverOnLoadListener<T>
{
	private static final String TAG = "FailOverOnLoadListener";

	protected Context mContext;
	protected JsonCacheManager mClient;

	public FailOverOnLoadListener(Context context, JsonCacheManager client) {
		mContext = context;
		mClient = client;
	}

	public void onLoad(String url, T model) {
		Log.d(TAG, "onLoad " + url);
	}

	/**
	 * @param message   the error's text
	 * @param code      the HTTP status, 0 when no answer came
	 * @param isNetworkError true when no answer came
	 */
	public void onFailAccess(String url, String message, int code, boolean isNetworkError) {
		Log.e(TAG, "onFailAccess " + url + " code=" + code + " network=" + isNetworkError + " " + message, null);
	}
}
