/*
 * Holds a latitude and longitude pair as doubles, set by the constructor, with no accessors.
 */
package com.prineria.calljack.api.socketparams;

import java.io.Serializable;

public class GetPlaceAroundMeSocketParam implements Serializable {
    double lat;
    double lng;

    public GetPlaceAroundMeSocketParam(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
    }
}
