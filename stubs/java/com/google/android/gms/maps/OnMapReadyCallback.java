// Stand-in for Google Play services' OnMapReadyCallback: handed the GoogleMap by
// SupportMapFragment.getMapAsync.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
