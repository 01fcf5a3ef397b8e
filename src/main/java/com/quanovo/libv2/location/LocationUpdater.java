package com.quanovo.libv2.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.quanovo.libv2.util.Log;

/**
 * The device's position from the GPS and network providers. Updates run between onResume (or
 * onResumeForBackground) and onPause; without the location permission nothing is requested and
 * getLocation gives whatever the providers last knew, or null.
 */
public class LocationUpdater
{
	private static final String TAG = "LocationUpdater";
	private static final long MIN_TIME = 5000;
	private static final float MIN_DISTANCE = 10;

	private final LocationManager mManager;
	private Location mLocation;
	private final LocationListener mListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			mLocation = location;
		}
	};

	public LocationUpdater(Context context) {
		mManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
	}

	public void onResume() {
		onPause();
		for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
			try {
				if (mManager.isProviderEnabled(provider)) {
					mManager.requestLocationUpdates(provider, MIN_TIME, MIN_DISTANCE, mListener, Looper.getMainLooper());
				}
			} catch (SecurityException | IllegalArgumentException e) {
				Log.d(TAG, provider + ": " + e);
			}
		}
	}

	/**
	 * Starts the updates after the permission was granted.
	 */
	public void onResumeForBackground() {
		onResume();
	}

	public void onPause() {
		try {
			mManager.removeUpdates(mListener);
		} catch (SecurityException e) {
			Log.d(TAG, e.toString());
		}
	}

	/**
	 * True when the GPS provider is on.
	 */
	public boolean checkGPSService() {
		return mManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	/**
	 * The newest fix, from the updates or the providers' last known ones; null when there is none.
	 */
	public Location getLocation() {
		Location best = mLocation;
		for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
			try {
				Location l = mManager.getLastKnownLocation(provider);
				if (l != null && (best == null || l.getTime() > best.getTime())) {
					best = l;
				}
			} catch (SecurityException | IllegalArgumentException e) {
				Log.d(TAG, provider + ": " + e);
			}
		}
		return best;
	}
}
