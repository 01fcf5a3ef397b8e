package com.seldezo.androidstudiotemplate;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.quanovo.libv2.GlobalConfig;
import com.quanovo.libv2.push.PushMessageManager;
import com.quanovo.libv2.setting.AppSettingManager;

import org.json.JSONObject;

import java.util.Map;

/**
 * The app's receiving end of push messages (declared in the manifest with the MESSAGING_EVENT
 * filter). A push's data {pushid, resource_id, alert} is queued in PushMessageManager as
 * PushMessageModel JSON, and a notification is posted whose tap brings TopActivity to the front;
 * TopActivity takes the queued push on resume. A push with an alert text has it shown in
 * TopActivity's dialog; one without opens its content at once. With push turned off in the
 * settings ("is_enable_push_message") a push is dropped.
 */
public class PushMessagingService extends FirebaseMessagingService {

	@Override
	public void onMessageReceived(RemoteMessage message) {
		if (!new AppSettingManager(this).getBoolean("is_enable_push_message")) {
			return;
		}
		Map<String, String> data = message.getData();
		new PushMessageManager(this).addMessage(new JSONObject(data).toString());

		String alert = data.get("alert");
		boolean hasAlert = alert != null && alert.length() > 0;
		Intent intent = new Intent(this, TopActivity.class);
		intent.putExtra(GlobalConfig.EXTRAS_IS_KICKED_FROM_PUSH, true);
		intent.putExtra(GlobalConfig.EXTRAS_PUSH_ID, data.get("pushid"));
		intent.putExtra("extras_push_alert_dialog_open", hasAlert);
		int id = String.valueOf(data.get("pushid")).hashCode();
		PendingIntent open = PendingIntent.getActivity(this, id, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(this, MainApplication.CHANNEL_ID_NORMAL)
				.setSmallIcon(R.drawable.icon_news)
				.setContentTitle(getString(R.string.app_name))
				.setContentText(hasAlert ? alert : getString(R.string.member_login_alert_message20))
				.setContentIntent(open)
				.setAutoCancel(true);
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(id, builder.build());
	}
}
