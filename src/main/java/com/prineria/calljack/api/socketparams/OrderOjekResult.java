/*
 * Holds the values of one Ojek order as strings: id, pickup and booking times, notes, start and
 * end coordinates and addresses, distance, estimated time, minimum and maximum charge, and payment
 * method. Outside this package the constructor is the only way to set them, and there are no
 * getters.
 */
package com.prineria.calljack.api.socketparams;

import java.io.Serializable;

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

    /**
     * Takes fifteen String parameters in a row, so swapping two, such as min_charge and
     * max_charge, compiles without error; keep the arguments in field order.
     */
    public OrderOjekResult(String order_id, String pickup_time, String booking_time, String notes, String from_lat, String from_lng, String from_addr, String to_lat, String to_lng, String to_addr, String distance, String estimate_time, String min_charge, String max_charge, String payment_method) {
        this.order_id = order_id;
        this.pickup_time = pickup_time;
        this.booking_time = booking_time;
        this.notes = notes;
        this.from_lat = from_lat;
        this.from_lng = from_lng;
        this.from_addr = from_addr;
        this.to_lat = to_lat;
        this.to_lng = to_lng;
        this.to_addr = to_addr;
        this.distance = distance;
        this.estimate_time = estimate_time;
        this.min_charge = min_charge;
        this.max_charge = max_charge;
        this.payment_method = payment_method;
    }

}
