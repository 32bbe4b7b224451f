/*
 * Holds the full detail of one Ojek order as read-only strings. It covers ids, status markers,
 * route text, pickup and destination coordinates, charge, distance, payment and timings, driver
 * and vehicle details, and the driver's star value and position. Here field names and getter names
 * match one to one, unlike the courier result, where the lon and dest fields appear under other
 * getter names. Every value is a String, so a caller that needs numbers parses them and must allow
 * for null.
 */
package com.prineria.calljack.api.socketparams;

import java.io.Serializable;

public class OrderHistoryDetailOjekResult implements Serializable {

    String order_id;
    String order_type;
    String cust_id;
    String order_status;
    String order_time;
    String driver_found;
    String bid_driver_id;
    String cust_ok;
    String cust_cancel;
    String driver_cancel;
    String cust_not_found;
    String start;
    String end;
    String from;
    /**
     * Coordinates are text, so numeric use needs a conversion such as Double.parseDouble, which
     * throws on null or non-numeric input.
     */
    String from_lat;
    String from_lng;
    String to_lat;
    String to_lng;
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
     * The driver's own position, again as two strings, kept apart from the order's from and to
     * coordinates.
     */
    String driver_lat;
    String driver_lng;
    /**
     * The driver star value as a String; the courier result names its star field driver_star_given
     * instead.
     */
    String driver_star;
    String driver_phone;

    /**
     * Each getter returns its field as it is, with no parsing, trimming or default for null.
     */
    public String getOrder_id() {
        return order_id;
    }
    public String getFrom_lat() {
        return from_lat;
    }
    public String getFrom_lng() {
        return from_lng;
    }
    public String getTo_lat() {
        return to_lat;
    }
    public String getTo_lng() {
        return to_lng;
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

    public String getDriver_star() {
        return driver_star;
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

    public String getDriver_phone() {
        return driver_phone;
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
    public String getDriver_lat() {
        return driver_lat;
    }

    public String getDriver_lng() {
        return driver_lng;
    }
}
