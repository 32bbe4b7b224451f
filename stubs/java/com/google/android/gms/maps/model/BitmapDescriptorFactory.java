// Stand-in for Google Play services' BitmapDescriptorFactory: fromResource gives a BitmapDescriptor
// for a drawable resource.
package com.google.android.gms.maps.model;

public class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor();
    }
}
