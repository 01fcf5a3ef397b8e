package com.quanovo.libv2.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.quanovo.libv2.model.BaseCacheModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The queue of follow/like/consume writes. A write is queued, not sent at once: the last write
 * for the same (group, id) replaces the earlier one, and isFollow answers with the queued value
 * until it has been sent. The queue is sent through JsonCacheManager a moment after each change
 * and at once on onPause; a write that fails for want of network or a server error (5xx) stays
 * queued and is sent again later, other failures are dropped. Call on the main thread only.
 */
public class RequestPoolManager
{
	private static final long SEND_DELAY = 2000;
	private static final long RETRY_DELAY = 30000;
	private static RequestPoolManager instance;

	private JsonCacheManager mClient;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	// 追加・置き換えの順に並ぶ(最後が最新)
	private final LinkedHashMap<String, Entry> mQueue = new LinkedHashMap<String, Entry>();
	private boolean mResumed;
	private final Runnable mSend = this::send;

	private static class Entry
	{
		String group;
		String id;
		String url;
		String method;
		Map<String, String> params;
		boolean value;
		boolean sending;
	}

	private RequestPoolManager(JsonCacheManager client) {
		mClient = client;
	}

	/**
	 * One queue per process; a later call hands it the newer client.
	 */
	public static synchronized RequestPoolManager getInstance(Context context, JsonCacheManager client) {
		if (instance == null) {
			instance = new RequestPoolManager(client);
		} else if (client != null) {
			instance.mClient = client;
		}
		return instance;
	}

	public void onResume() {
		mResumed = true;
		schedule(SEND_DELAY);
	}

	public void onPause() {
		mResumed = false;
		mHandler.removeCallbacks(mSend);
		send();
	}

	/**
	 * True while a write of the group is queued or being sent.
	 */
	public boolean contains(String group) {
		for (Entry e : mQueue.values()) {
			if (group.equals(e.group)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The value of the newest queued write for the id, else serverValue.
	 */
	public boolean isFollow(String id, boolean serverValue) {
		boolean result = serverValue;
		for (Entry e : mQueue.values()) {
			if (e.group != null && id.equals(e.id)) {
				result = e.value;
			}
		}
		return result;
	}

	/**
	 * Queues "method baseUrl+id" with the parameter {paramName: value}.
	 */
	public void addRquestFollow(String baseUrl, String id, String method, String paramName, boolean value, String group) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put(paramName, String.valueOf(value));
		add(group, id, baseUrl + id, method, params, value);
	}

	/**
	 * Queues "method baseUrl+id" with no parameter; value is what isFollow answers for the id.
	 */
	public void addRquestFollow(String baseUrl, String id, String method, boolean value, String group) {
		add(group, id, baseUrl + id, method, null, value);
	}

	public void addRequest(String url, String method, Map<String, String> params) {
		add(null, null, url, method, params, false);
	}

	private void add(String group, String id, String url, String method, Map<String, String> params, boolean value) {
		Entry e = new Entry();
		e.group = group;
		e.id = id;
		e.url = url;
		e.method = method;
		e.params = params;
		e.value = value;
		String key = group != null ? group + "\n" + id : method + "\n" + url;
		mQueue.remove(key);
		mQueue.put(key, e);
		schedule(SEND_DELAY);
	}

	private void schedule(long delay) {
		mHandler.removeCallbacks(mSend);
		if (!mQueue.isEmpty()) {
			mHandler.postDelayed(mSend, delay);
		}
	}

	private void send() {
		for (final Map.Entry<String, Entry> q : new ArrayList<Map.Entry<String, Entry>>(mQueue.entrySet())) {
			final Entry e = q.getValue();
			if (e.sending) {
				continue;
			}
			e.sending = true;
			mClient.request(e.method, e.url, e.params, BaseCacheModel.class, new FailOverOnLoadListener<BaseCacheModel>(null, mClient) {
				@Override
				public void onLoad(String url, BaseCacheModel model) {
					// 送信中に新しい値で置き換えられていれば、そちらを残す
					if (mQueue.get(q.getKey()) == e) {
						mQueue.remove(q.getKey());
					}
					if (mResumed) {
						schedule(SEND_DELAY);
					}
				}

				@Override
				public void onFailAccess(String url, String message, int code, boolean isNetworkError) {
					super.onFailAccess(url, message, code, isNetworkError);
					e.sending = false;
					if (!isNetworkError && code < 500 && mQueue.get(q.getKey()) == e) {
						mQueue.remove(q.getKey());
					}
					if (mResumed) {
						schedule(RETRY_DELAY);
					}
				}
			}, false);
		}
	}
}
