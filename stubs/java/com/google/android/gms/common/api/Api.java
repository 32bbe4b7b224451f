// Stand-in for Google Play services' Api: a plain value naming an API (LocationServices.API,
// AppIndex.API) that is passed to GoogleApiClient.Builder.addApi.
package com.google.android.gms.common.api;

public class Api {
}
