// Stand-in for Google Play services' Marker: a marker kept by the stand-in GoogleMap, copied from
// the MarkerOptions it was added with.
package com.google.android.gms.maps.model;

public class Marker {
    private final LatLng position;
    private final String title;

    public Marker(MarkerOptions options) {
        position = options.position;
        title = options.title;
    }

    public String getTitle() {
        return title;
    }

    // the stand-in draws no icon
    public void setIcon(BitmapDescriptor icon) {
    }
}
