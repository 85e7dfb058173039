// Stand-in for Google Maps (play-services-maps hands out no map without Google Play services): a marker and its tag.
package com.google.android.gms.maps.model;

public class Marker {

    private Object tag;

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }
}
