package com.quanovo.libv2.setting;

import android.content.Context;

import java.util.UUID;

/**
 * The user's identity towards the backend. The uuid is made once on the device and kept in the
 * settings, so it stays the same across launches.
 */
public class EverforthOAuth20StatusManager
{
	private static final String KEY_UUID = "oauth20_uuid";
	private static EverforthOAuth20StatusManager instance;

	private final Status mStatus = new Status();

	public static class Status
	{
		public String uuid;
	}

	private EverforthOAuth20StatusManager(Context context) {
		AppSettingManager setting = new AppSettingManager(context);
		String uuid = setting.getString(KEY_UUID);
		if (uuid.length() == 0) {
			uuid = UUID.randomUUID().toString();
			setting.setString(KEY_UUID, uuid);
		}
		mStatus.uuid = uuid;
	}

	public static synchronized EverforthOAuth20StatusManager getInstance(Context context) {
		if (instance == null) {
			instance = new EverforthOAuth20StatusManager(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * Never null.
	 */
	public Status get() {
		return mStatus;
	}
}
