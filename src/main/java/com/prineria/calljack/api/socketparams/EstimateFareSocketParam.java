package com.prineria.calljack.api.socketparams;

import java.io.Serializable;

/**
 * Payload of "get fare estimate" for an ojek ("T") or courier ("P") order. order_time is a unix
 * time in seconds.
 */
public class EstimateFareSocketParam implements Serializable {
    String order_type;
    double from_lat;
    double from_lng;
    double to_lat;
    double to_lng;
    long order_time;

    public EstimateFareSocketParam(String order_type, double from_lat, double from_lng, double to_lat, double to_lng, long order_time) {
        this.order_type = order_type;
        this.from_lat = from_lat;
        this.from_lng = from_lng;
        this.to_lat = to_lat;
        this.to_lng = to_lng;
        this.order_time = order_time;
    }

    public long getOrder_time() {
        return order_time;
    }
}
