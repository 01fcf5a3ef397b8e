// Stand-in for com.google.android.gms.maps.SupportMapFragment (Google Maps SDK, not served here): an
// androidx Fragment whose view is a plain empty frame, holding one stand-in GoogleMap.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {

    private final GoogleMap mMap = new GoogleMap();
    private final List<OnMapReadyCallback> mPending = new ArrayList<>();

    public static SupportMapFragment newInstance() {
        return new SupportMapFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final List<OnMapReadyCallback> pending = new ArrayList<>(mPending);
        mPending.clear();
        for (OnMapReadyCallback callback : pending) {
            callback.onMapReady(mMap);
        }
    }

    /**
     * Calls back at once when the view exists (ShopDetailFragment hides the map in the callback
     * and shows it again when it places the marker right after); otherwise when the view is made.
     */
    public void getMapAsync(OnMapReadyCallback callback) {
        if (getView() != null) {
            callback.onMapReady(mMap);
        } else {
            mPending.add(callback);
        }
    }
}
