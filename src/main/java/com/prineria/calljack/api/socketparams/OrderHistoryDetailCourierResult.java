/*
 * Holds the full detail of one courier order as read-only strings. It covers ids, status markers,
 * route text and coordinates, charge, distance, payment and timing values, and driver and vehicle
 * details. It also holds the star and review given to the driver, and package and receiver data.
 * Every value is a String, so the caller must parse coordinates and amounts. Three coordinate
 * getters use from/to and lat/lng names that differ from their fields. Each getter returns its
 * field unchanged, possibly null.
 */
package com.prineria.calljack.api.socketparams;

import java.io.Serializable;

public class OrderHistoryDetailCourierResult implements Serializable {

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
    String dest;
    /**
     * The longitude fields use the name lon, and the destination pair uses dest; getFrom_lng,
     * getTo_lat and getTo_lng below expose these under the lng and to names.
     */
    String from_lat;
    String from_lon;
    String dest_lat;
    String dest_lon;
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
     * The review and star given to the driver are both Strings; a star value such as "4" must be
     * parsed before any arithmetic.
     */
    String driver_review_given;
    String driver_star_given;
    String package_description;
    String receiver;
    String driver_phone;
    String receiver_contact;



    public String getOrder_id() {
        return order_id;
    }
    public String getFrom_lat() {
        return from_lat;
    }
    /**
     * Returns from_lon under the lng name; no field is called from_lng, so renaming from_lon also
     * means updating this getter.
     */
    public String getFrom_lng() {
        return from_lon;
    }
    /**
     * Returns dest_lat, since there is no to_lat field; getTo_lng likewise returns dest_lon.
     */
    public String getTo_lat() {
        return dest_lat;
    }
    public String getTo_lng() {
        return dest_lon;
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

    public String getDriver_phone() {
        return driver_phone;
    }

    public String getDriver_star_given() {
        return driver_star_given;
    }

    public String getDriver_review_given() {
        return driver_review_given;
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

    public String getPackage_description() {
        return package_description;
    }

    public String getReceiver() {
        return receiver;
    }

    public String getReceiver_contact() {
        return receiver_contact;
    }

}
