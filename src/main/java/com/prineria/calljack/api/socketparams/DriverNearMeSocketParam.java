package com.prineria.calljack.api.socketparams;

import java.io.Serializable;

/**
 * Payload of "get drivers around me". Callers always pass "*" (any gender) as driver_gender.
 */
public class DriverNearMeSocketParam implements Serializable {
    double lat;
    double lng;
    String driver_gender;

    public DriverNearMeSocketParam(double lat, double lng, String driver_gender) {
        this.lat = lat;
        this.lng = lng;
        this.driver_gender = driver_gender;
    }
}
