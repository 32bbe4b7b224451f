// Stand-in for Google Play services' LocationServices: API is a plain Api value for
// GoogleApiClient.Builder.addApi; FusedLocationApi reads the device's last known location.
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public class LocationServices {
    public static final Api API = new Api();

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    private LocationServices() {
    }
}
