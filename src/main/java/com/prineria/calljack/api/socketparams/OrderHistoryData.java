/*
 * Describes one order from the order history as read-only data: ids, status markers, start and
 * end, route text, charge, distance, payment details, timings, and driver and vehicle details.
 * Every field is a String, including charge, distance and duration, so callers parse any number or
 * time themselves and must allow for null or non-numeric text. There is no constructor or setter,
 * and the fields have package access, so code outside this package can only read them through the
 * getters.
 */
package com.prineria.calljack.api.socketparams;

import java.io.Serializable;

public class OrderHistoryData implements Serializable {

    String order_id;
    String order_type;
    String cust_id;
    String order_status;
    String order_time;
    /**
     * This marker and the four after it are Strings, not booleans, so any check on them compares
     * text, and a value that was never set reads as null.
     */
    String driver_found;
    String bid_driver_id;
    String cust_ok;
    String cust_cancel;
    String driver_cancel;
    String cust_not_found;
    String start;
    String end;
    String from;
    String dest;
    String charge;
    String distance;
    String payment_method;
    String payment_status;
    String waiting_time;
    String duration;
    String driver_name;
    String driver_photo;
    String vehicle_plate_number;
    String vehicle_brand;
    String vehicle_model;

    /**
     * Each getter returns its field as it is; nothing here trims, parses or supplies a default, so
     * a null passes straight to the caller.
     */
    public String getOrder_id() {
        return order_id;
    }

    public String getOrder_type() {
        return order_type;
    }

    public String getCust_id() {
        return cust_id;
    }

    public String getOrder_status() {
        return order_status;
    }

    public String getOrder_time() {
        return order_time;
    }

    public String getDriver_found() {
        return driver_found;
    }

    public String getBid_driver_id() {
        return bid_driver_id;
    }

    public String getCust_ok() {
        return cust_ok;
    }

    public String getCust_cancel() {
        return cust_cancel;
    }

    public String getDriver_cancel() {
        return driver_cancel;
    }

    public String getCust_not_found() {
        return cust_not_found;
    }

    public String getStart() {
        return start;
    }

    public String getEnd() {
        return end;
    }

    public String getFrom() {
        return from;
    }

    public String getDest() {
        return dest;
    }

    public String getCharge() {
        return charge;
    }

    public String getDistance() {
        return distance;
    }

    public String getPayment_method() {
        return payment_method;
    }

    public String getPayment_status() {
        return payment_status;
    }

    public String getWaiting_time() {
        return waiting_time;
    }

    public String getDuration() {
        return duration;
    }

    public String getDriver_name() {
        return driver_name;
    }

    public String getDriver_photo() {
        return driver_photo;
    }

    public String getVehicle_plate_number() {
        return vehicle_plate_number;
    }

    public String getVehicle_brand() {
        return vehicle_brand;
    }

    public String getVehicle_model() {
        return vehicle_model;
    }
}
