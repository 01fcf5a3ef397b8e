package com.quanovo.libv2.net;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.Looper;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.quanovo.libv2.model.BaseCacheModel;
import com.quanovo.libv2.util.Log;

import net.arnx.jsonic.JSON;

import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.impl.conn.ConnectionShutdownException;

/**
 * The backend's JSON over HTTP, decoded with JSONIC into the model class given, answered through
 * FailOverOnLoadListener on the main thread (a null listener only fills the cache).
 * requestGet serves an answer from the device's cache while it is younger than its lifelimit
 * (seconds); only "OK" answers with a positive lifelimit are kept. The cache is one SQLite file in
 * the app's storage, shared by every instance and kept across restarts; all its reads, writes and
 * clears run in call order on one background thread.
 */
public class JsonCacheManager
{
	private static final String TAG = "JsonCacheManager";
	private static final AsyncHttpClient sHttp = new AsyncHttpClient();
	private static final ExecutorService sCacheThread = Executors.newSingleThreadExecutor();
	private static CacheDb sDb;

	private final Context mContext;
	private final Handler mMain = new Handler(Looper.getMainLooper());

	public JsonCacheManager(Context context) {
		mContext = context.getApplicationContext();
	}

	public <T> void requestGet(final String url, final Class<T> cls, final FailOverOnLoadListener<T> l) {
		sCacheThread.execute(() -> {
			String body = readCache(url);
			if (body != null) {
				try {
					deliver(url, JSON.decode(body, cls), l);
					return;
				} catch (Exception e) {
					Log.e(TAG, "cached answer does not decode: " + url, e);
				}
			}
			request("GET", url, null, cls, l, true);
		});
	}

	public <T> void requestCachelessGet(String url, Class<T> cls, FailOverOnLoadListener<T> l) {
		request("GET", url, null, cls, l, false);
	}

	public <T> void requestPut(String url, Class<T> cls, Map<String, String> params, FailOverOnLoadListener<T> l) {
		request("PUT", url, params, cls, l, false);
	}

	public <T> void requestPostLog(String url, Class<T> cls, Map<String, String> params, FailOverOnLoadListener<T> l) {
		request("POST", url, params, cls, l, false);
	}

	/**
	 * Drops the cached answers of every URL that starts with the prefix.
	 */
	public void clearStartWith(final String urlPrefix) {
		sCacheThread.execute(() -> db().delete("cache", "substr(url, 1, length(?)) = ?", new String[]{urlPrefix, urlPrefix}));
	}

	/**
	 * Drops the cached answers of the URL's endpoint (the URL without its query), whatever their
	 * query.
	 */
	public void clearEndpoint(final String url) {
		sCacheThread.execute(() -> db().delete("cache", "endpoint = ?", new String[]{endpoint(url)}));
	}

	/**
	 * Drops every answer fetched before the date.
	 */
	public void clearBefore(final Date date) {
		sCacheThread.execute(() -> db().delete("cache", "fetched_at < ?", new String[]{String.valueOf(date.getTime())}));
	}

	/**
	 * Sends the request; the answer is decoded and handed to l. An empty body of a PUT/POST
	 * gives a null model. With store, a GET's answer is written to the cache.
	 */
	<T> void request(final String method, final String url, Map<String, String> params, final Class<T> cls,
			final FailOverOnLoadListener<T> l, final boolean store) {
		request(method, url, params, cls, l, store, true);
	}

	private <T> void request(final String method, final String url, final Map<String, String> params, final Class<T> cls,
			final FailOverOnLoadListener<T> l, final boolean store, final boolean again) {
		AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler(true) {
			@Override
			public void onSuccess(int status, Header[] headers, byte[] bytes) {
				final String body = bytes == null ? "" : new String(bytes, StandardCharsets.UTF_8);
				T model = null;
				try {
					if (!body.trim().isEmpty() || "GET".equals(method)) {
						model = JSON.decode(body, cls);
					}
				} catch (Exception e) {
					fail(url, "undecodable answer: " + e.getMessage(), status, false, l);
					return;
				}
				if (store && model instanceof BaseCacheModel) {
					final BaseCacheModel m = (BaseCacheModel) model;
					if ("OK".equals(m.getStatus()) && m.getLifelimit() > 0) {
						sCacheThread.execute(() -> writeCache(url, body, m.getLifelimit()));
					}
				}
				deliver(url, model, l);
			}

			@Override
			public void onFailure(int status, Header[] headers, byte[] bytes, Throwable t) {
				// A GET whose pooled connection the HTTP client shut down under it is sent once more.
				if (again && "GET".equals(method) && t != null && t.getCause() instanceof ConnectionShutdownException) {
					request(method, url, params, cls, l, store, false);
					return;
				}
				fail(url, t != null ? t.toString() : "HTTP " + status, status, status == 0, l);
			}
		};
		try {
			RequestParams rp = params != null ? new RequestParams(params) : null;
			if ("PUT".equals(method)) {
				sHttp.put(url, rp, handler);
			} else if ("POST".equals(method)) {
				sHttp.post(url, rp, handler);
			} else {
				sHttp.get(url, rp, handler);
			}
		} catch (Exception e) {
			fail(url, e.toString(), 0, true, l);
		}
	}

	private <T> void deliver(final String url, final T model, final FailOverOnLoadListener<T> l) {
		if (l != null) {
			mMain.post(() -> l.onLoad(url, model));
		}
	}

	private void fail(final String url, final String message, final int code, final boolean network, final FailOverOnLoadListener<?> l) {
		Log.d(TAG, "failed " + url + " " + code + " " + message);
		if (l != null) {
			mMain.post(() -> l.onFailAccess(url, message, code, network));
		}
	}

	private static String endpoint(String url) {
		int q = url.indexOf('?');
		return q < 0 ? url : url.substring(0, q);
	}

	// 以下はキャッシュ用スレッドからのみ呼ばれる
	private String readCache(String url) {
		Cursor c = db().query("cache", new String[]{"body"}, "url = ? AND expires_at > ?",
				new String[]{url, String.valueOf(System.currentTimeMillis())}, null, null, null);
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	private void writeCache(String url, String body, int lifelimit) {
		long now = System.currentTimeMillis();
		SQLiteDatabase db = db();
		db.delete("cache", "expires_at <= ?", new String[]{String.valueOf(now)});
		ContentValues v = new ContentValues();
		v.put("url", url);
		v.put("endpoint", endpoint(url));
		v.put("body", body);
		v.put("fetched_at", now);
		v.put("expires_at", now + lifelimit * 1000L);
		db.insertWithOnConflict("cache", null, v, SQLiteDatabase.CONFLICT_REPLACE);
	}

	private SQLiteDatabase db() {
		synchronized (JsonCacheManager.class) {
			if (sDb == null || sDb.context != mContext) {
				sDb = new CacheDb(mContext);
			}
			return sDb.getWritableDatabase();
		}
	}

	private static class CacheDb extends SQLiteOpenHelper
	{
		final Context context;

		CacheDb(Context context) {
			super(context, "libv2_json_cache.db", null, 1);
			this.context = context;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE cache (url TEXT PRIMARY KEY, endpoint TEXT, body TEXT, fetched_at INTEGER, expires_at INTEGER)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("DROP TABLE IF EXISTS cache");
			onCreate(db);
		}
	}
}
