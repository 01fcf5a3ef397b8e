// Stand-in for com.google.android.gms.maps.model.Marker (Google Maps SDK, not served here): a marker
// that the stand-in GoogleMap has placed.
package com.google.android.gms.maps.model;

public final class Marker {
    private final LatLng mPosition;

    public Marker(MarkerOptions options) {
        mPosition = options.getPosition();
    }

    public LatLng getPosition() {
        return mPosition;
    }
}
