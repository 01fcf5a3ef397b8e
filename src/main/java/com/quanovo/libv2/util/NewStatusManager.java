package com.quanovo.libv2.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.quanovo.libv2.model.NewIconShowable;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

/**
 * The "new" marks of one kind of content (news, coupons, blogs). An item is new while it is
 * registered, its date lies within validMillis before now, and it has not been consumed (seen).
 * The state lives in the preferences file named by storeKey, so every instance with the same key
 * shares it and it survives a restart. Entries dated before the window are dropped.
 */
public class NewStatusManager
{
	private static final String TAG = "NewStatusManager";
	// 登録済み: "r:" + id → 日付, 既読: "c:" + id → 日付
	private static final String REGISTERED = "r:";
	private static final String CONSUMED = "c:";

	private final SharedPreferences mPref;
	private final String mStoreKey;
	private final long mValidMillis;

	public NewStatusManager(Context context, String storeKey, long validMillis) {
		mPref = context.getApplicationContext().getSharedPreferences(storeKey, Context.MODE_PRIVATE);
		mStoreKey = storeKey;
		mValidMillis = validMillis;
	}

	public void registAll(ArrayList<NewIconShowable> items) {
		SharedPreferences.Editor editor = mPref.edit();
		for (NewIconShowable item : items) {
			Date date = item.getPublicAtOrCreatedAtInDate();
			if (item.getId() != null && date != null) {
				editor.putLong(REGISTERED + item.getId(), date.getTime());
			}
		}
		editor.apply();
		prune();
	}

	public void regist(String id, Date date) {
		if (id != null && date != null) {
			mPref.edit().putLong(REGISTERED + id, date.getTime()).apply();
			prune();
		}
	}

	/**
	 * Marks the item as seen; it stays seen after forgetCurrentNewIcon.
	 */
	public void consume(String id) {
		long date = mPref.getLong(REGISTERED + id, System.currentTimeMillis());
		mPref.edit().putLong(CONSUMED + id, date).apply();
	}

	public boolean isNew(String id) {
		if (id == null || !mPref.contains(REGISTERED + id) || mPref.contains(CONSUMED + id)) {
			return false;
		}
		return inWindow(mPref.getLong(REGISTERED + id, 0));
	}

	public int count() {
		int count = 0;
		for (String key : mPref.getAll().keySet()) {
			if (key.startsWith(REGISTERED) && isNew(key.substring(REGISTERED.length()))) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Forgets the registered items (before the newest list is registered again); the seen marks
	 * are kept.
	 */
	public void forgetCurrentNewIcon() {
		SharedPreferences.Editor editor = mPref.edit();
		for (String key : mPref.getAll().keySet()) {
			if (key.startsWith(REGISTERED)) {
				editor.remove(key);
			}
		}
		editor.apply();
	}

	public void verbose() {
		for (Map.Entry<String, ?> e : mPref.getAll().entrySet()) {
			Log.v(TAG, mStoreKey + " " + e.getKey() + " " + new Date((Long) e.getValue()));
		}
		Log.v(TAG, mStoreKey + " new: " + count());
	}

	private boolean inWindow(long date) {
		return System.currentTimeMillis() - date < mValidMillis;
	}

	private void prune() {
		SharedPreferences.Editor editor = mPref.edit();
		for (Map.Entry<String, ?> e : mPref.getAll().entrySet()) {
			if (!inWindow((Long) e.getValue())) {
				editor.remove(e.getKey());
			}
		}
		editor.apply();
	}
}
