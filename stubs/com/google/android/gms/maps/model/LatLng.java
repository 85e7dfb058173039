// Stand-in for Google Maps (play-services-maps hands out no map without Google Play services): a place.
package com.google.android.gms.maps.model;

public class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        // No clamping of latitude or wrapping of longitude, unlike Google Maps.
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
