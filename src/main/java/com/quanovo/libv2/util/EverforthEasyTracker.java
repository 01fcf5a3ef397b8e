package com.quanovo.libv2.util;

import android.app.Activity;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Screen tracking for the activities: onStart/onStop log "activity_start"/"activity_stop" with
 * the activity as screen_name and screen_class to Firebase Analytics, while enabled.
 */
public class EverforthEasyTracker
{
	private static boolean sEnabled;

	public static void setEnabled(boolean enabled) {
		sEnabled = enabled;
	}

	public static void onStart(Activity activity) {
		log(activity, "activity_start");
	}

	public static void onStop(Activity activity) {
		log(activity, "activity_stop");
	}

	private static void log(Activity activity, String event) {
		if (!sEnabled) {
			return;
		}
		Bundle b = new Bundle();
		b.putString("screen_name", activity.getClass().getSimpleName());
		b.putString("screen_class", activity.getClass().getName());
		FirebaseAnalytics.getInstance(activity).logEvent(event, b);
	}
}
