// Stand-in for com.google.android.gms.maps.UiSettings (Google Maps SDK, not served here): it only
// keeps the flag it is given.
package com.google.android.gms.maps;

public final class UiSettings {
    private boolean mZoomControlsEnabled;

    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
        mZoomControlsEnabled = enabled;
    }

    public boolean isZoomControlsEnabled() {
        return mZoomControlsEnabled;
    }
}
