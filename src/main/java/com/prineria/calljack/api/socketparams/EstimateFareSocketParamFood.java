package com.prineria.calljack.api.socketparams;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Payload of "get fare estimate" for a food order ("F"). lat and lng are the delivery
 * destination, merchantLatLngs holds one "lat,lng" String per cart line (it may be null), and
 * time is System.currentTimeMillis(), so milliseconds rather than seconds.
 */
public class EstimateFareSocketParamFood implements Serializable {
    String order_type;
    double lat;
    double lng;
    ArrayList<String> merchantLatLngs;
    long time;

    public EstimateFareSocketParamFood(String order_type, double lat, double lng, ArrayList<String> merchantLatLngs, long time) {
        this.order_type = order_type;
        this.lat = lat;
        this.lng = lng;
        this.merchantLatLngs = merchantLatLngs;
        this.time = time;
    }
}
