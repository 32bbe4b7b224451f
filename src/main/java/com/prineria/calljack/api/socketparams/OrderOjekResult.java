package com.prineria.calljack.api.socketparams;

import java.io.Serializable;

/**
 * Holds the charge as a min_charge and max_charge pair of Strings. There are no getters, so
 * outside this package the fields cannot be read through this class.
 */
public class OrderOjekResult implements Serializable {

    String order_id;
    String pickup_time;
    String booking_time;
    String notes;
    String from_lat;
    String from_lng;
    String from_addr;
    String to_lat;
    String to_lng;
    String to_addr;
    String distance;
    String estimate_time;
    String min_charge;
    String max_charge;
    String payment_method;

    public OrderOjekResult(String order_id, String pickup_time, String booking_time, String notes, String from_lat, String from_lng, String from_addr, String to_lat, String to_lng, String to_addr, String distance, String estimate_time, String min_charge, String max_charge, String payment_method) {
        this.payment_method = payment_method;

    }

}
