package com.prineria.calljack.api.restresponse;

import java.io.Serializable;

/**
 * One driver near the customer. lat and lng are Strings; callers parse them with
 * Double.parseDouble to place a marker.
 */
public class DriverNearMeResult implements Serializable {
    String lat;
    String lng;

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }
}
