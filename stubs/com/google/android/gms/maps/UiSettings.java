// Stand-in for Google Maps (play-services-maps hands out no map without Google Play services): its UI settings.
package com.google.android.gms.maps;

public class UiSettings {

    private boolean zoomControlsEnabled;

    public void setZoomControlsEnabled(boolean enabled) {
        // Only stored; no zoom buttons appear, unlike Google Maps.
        zoomControlsEnabled = enabled;
    }
}
