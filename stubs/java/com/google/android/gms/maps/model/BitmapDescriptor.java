// Stand-in for Google Play services' BitmapDescriptor: a plain value naming the drawable resource
// of a marker icon.
package com.google.android.gms.maps.model;

public class BitmapDescriptor {
    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
