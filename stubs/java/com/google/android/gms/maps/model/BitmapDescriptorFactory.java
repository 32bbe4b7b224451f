// Stand-in for Google Play services' BitmapDescriptorFactory: fromResource wraps a drawable
// resource id in a BitmapDescriptor.
package com.google.android.gms.maps.model;

public class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
