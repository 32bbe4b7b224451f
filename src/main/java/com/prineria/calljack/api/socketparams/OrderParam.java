/*
 * Carries a ride order from the customer: pickup and destination coordinates with their address
 * text, the pickup time, notes, a radius, and the driver and payment choices. The constructor sets
 * every field once, and the getters only read values back.
 */
package com.prineria.calljack.api.socketparams;

import java.io.Serializable;

/**
 * Payload of "order an ojek", the twin of CourierOrderParam. pickup_time is a unix time in
 * seconds, driver_gender is "*", "M" or "F", and payment_method is "C" (cash) or "D" (deposit).
 */
public class OrderParam implements Serializable {
    /**
     * The from_* fields describe the pickup point and the to_* fields describe the destination.
     */
    double from_lat;
    double from_lng;
    String from_loc_addr;
    double to_lat;
    double to_lng;
    String to_loc_addr;
    long pickup_time;
    String notes;
    int radius;
    String driver_gender;
    String driver_type;
    String payment_method;

    /**
     * Arguments are positional and many share a type, so swapping from_lat with from_lng, or two
     * of the String choices, still compiles; keep call sites in exactly this order.
     */
    public OrderParam(double from_lat, double from_lng, String from_loc_addr, double to_lat, double to_lng, String to_loc_addr, long pickup_time, String notes, int radius, String driver_gender, String driver_type, String payment_method) {
        this.from_lat = from_lat;
        this.from_lng = from_lng;
        this.from_loc_addr = from_loc_addr;
        this.to_lat = to_lat;
        this.to_lng = to_lng;
        this.to_loc_addr = to_loc_addr;
        this.pickup_time = pickup_time;
        this.notes = notes;
        this.radius = radius;
        this.driver_gender = driver_gender;
        this.driver_type = driver_type;
        this.payment_method = payment_method;
    }

    public double getFrom_lat() {
        return from_lat;
    }

    public double getFrom_lng() {
        return from_lng;
    }

    public String getFrom_loc_addr() {
        return from_loc_addr;
    }

    public double getTo_lat() {
        return to_lat;
    }

    public double getTo_lng() {
        return to_lng;
    }

    public String getTo_loc_addr() {
        return to_loc_addr;
    }

    public long getPickup_time() {
        return pickup_time;
    }

    public String getNotes() {
        return notes;
    }

    public String getDriver_gender() {
        return driver_gender;
    }

    public String getPayment_method() {
        return payment_method;
    }
}
