// Stand-in for Google Maps (play-services-maps hands out no map without Google Play services): the callback.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
