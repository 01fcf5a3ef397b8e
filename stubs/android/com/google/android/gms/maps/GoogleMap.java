// Stand-in for com.google.android.gms.maps.GoogleMap (Google Maps SDK, not served here). Nothing is
// drawn: the map records the markers added and the camera moves, and tests read them back.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private final List<Marker> mMarkers = new ArrayList<>();
    private final List<CameraUpdate> mCameraUpdates = new ArrayList<>();
    private final UiSettings mUiSettings = new UiSettings();
    private LatLng mCameraTarget;
    private float mCameraZoom;

    GoogleMap() {
    }

    public Marker addMarker(MarkerOptions options) {
        final Marker marker = new Marker(options);
        mMarkers.add(marker);
        return marker;
    }

    /** Removes every marker. */
    public void clear() {
        mMarkers.clear();
    }

    public void moveCamera(CameraUpdate update) {
        mCameraUpdates.add(update);
        if (update.getTarget() != null) {
            mCameraTarget = update.getTarget();
        }
        mCameraZoom = update.getZoom();
    }

    /** The move is applied at once; the callback, if any, then hears that it finished. */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        moveCamera(update);
        if (callback != null) {
            callback.onFinish();
        }
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public List<Marker> getMarkers() {
        return new ArrayList<>(mMarkers);
    }

    /** Every camera move and animation so far, oldest first. */
    public List<CameraUpdate> getCameraUpdates() {
        return new ArrayList<>(mCameraUpdates);
    }

    public LatLng getCameraTarget() {
        return mCameraTarget;
    }

    public float getCameraZoom() {
        return mCameraZoom;
    }
}
