// Stand-in for Google Maps (play-services-maps hands out no map without Google Play services):
// a plain fragment whose view lists the markers.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {

    private final GoogleMap map = new GoogleMap();
    private final List<OnMapReadyCallback> waiting = new ArrayList<>();

    public static SupportMapFragment newInstance() {
        return new SupportMapFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is a plain vertical LinearLayout that markers fill with buttons, unlike Google
        // Maps, whose fragment draws a map.
        map.view = new LinearLayout(inflater.getContext());
        map.view.setOrientation(LinearLayout.VERTICAL);
        return map.view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        deliver();
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        waiting.add(callback);
        deliver();
    }

    private void deliver() {
        if (getView() == null)
            return;
        for (OnMapReadyCallback callback : waiting)
            new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
        waiting.clear();
    }
}
