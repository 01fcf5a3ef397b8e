package com.quanovo.libv2.push;

import android.content.Context;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.messaging.FirebaseMessaging;
import com.quanovo.libv2.GlobalConfig;
import com.quanovo.libv2.model.BaseCacheModel;
import com.quanovo.libv2.net.FailOverOnLoadListener;
import com.quanovo.libv2.net.JsonCacheManager;
import com.quanovo.libv2.setting.AppSettingManager;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.HashMap;

/**
 * The device's push registration and the queue of received pushes. Both live in the app's
 * settings, so a push received while the app is not in front waits there until TopActivity takes
 * it. The receiving service hands each push's payload (JSON: pushid, resource_id, alert) to
 * addMessage.
 */
public class PushMessageManager
{
	private static final String KEY_TOKEN = "push_registration_id";
	private static final String KEY_TOKEN_SENT = "push_registration_id_sent";
	private static final String KEY_QUEUE = "push_message_queue";

	private final Context mContext;
	private final AppSettingManager mSetting;

	public PushMessageManager(Context context) {
		mContext = context.getApplicationContext();
		mSetting = new AppSettingManager(mContext);
	}

	public boolean hasRegistrationId() {
		return mSetting.getString(KEY_TOKEN).length() > 0;
	}

	/**
	 * Keeps the messaging service's new token; checkRegistered sends it to the server.
	 */
	public void setRegistrationId(String token) {
		mSetting.setString(KEY_TOKEN, token);
		mSetting.setBoolean(KEY_TOKEN_SENT, false);
	}

	/**
	 * Registers this device: without a token it asks the messaging service for one, then sends
	 * the token to the server (POST {api_base_url}/update_push_token, token and os) unless the
	 * server already has it. Nothing is sent while there is no base URL.
	 */
	public void checkRegistered() {
		if (!hasRegistrationId()) {
			FirebaseMessaging.getInstance().getToken().addOnSuccessListener(new OnSuccessListener<String>() {
				@Override
				public void onSuccess(String token) {
					setRegistrationId(token);
					checkRegistered();
				}
			});
			return;
		}
		String base = mSetting.getString("api_base_url");
		if (mSetting.getBoolean(KEY_TOKEN_SENT) || base.length() == 0) {
			return;
		}
		final String token = mSetting.getString(KEY_TOKEN);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		params.put("os", "android");
		JsonCacheManager client = new JsonCacheManager(mContext);
		client.requestPostLog(base + GlobalConfig.POST_UPDATE_PUSH_TOKEN, BaseCacheModel.class, params,
				new FailOverOnLoadListener<BaseCacheModel>(mContext, client) {
					@Override
					public void onLoad(String url, BaseCacheModel model) {
						if (token.equals(mSetting.getString(KEY_TOKEN))) {
							mSetting.setBoolean(KEY_TOKEN_SENT, true);
						}
					}
				});
	}

	/**
	 * Queues one received push's payload JSON string.
	 */
	public void addMessage(String json) {
		synchronized (PushMessageManager.class) {
			JSONArray queue = queue();
			queue.put(json);
			mSetting.setString(KEY_QUEUE, queue.toString());
		}
	}

	public int countMessage() {
		synchronized (PushMessageManager.class) {
			return queue().length();
		}
	}

	/**
	 * Removes and returns the oldest queued payload, null when none.
	 */
	public String takeMessage() {
		synchronized (PushMessageManager.class) {
			JSONArray queue = queue();
			if (queue.length() == 0) {
				return null;
			}
			String json = queue.optString(0);
			queue.remove(0);
			mSetting.setString(KEY_QUEUE, queue.toString());
			return json;
		}
	}

	private JSONArray queue() {
		try {
			String s = mSetting.getString(KEY_QUEUE);
			return s.length() > 0 ? new JSONArray(s) : new JSONArray();
		} catch (JSONException e) {
			return new JSONArray();
		}
	}
}
