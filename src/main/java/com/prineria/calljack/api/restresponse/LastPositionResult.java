/*
 * Read-only Serializable record of one order's full state: route coordinates, customer and driver
 * ids, status flags, timing, charge and payment, driver and vehicle details, driver position,
 * promo data and package delivery details. Every value is a String set once through a single
 * 43-argument constructor and read back through one getter per field.
 */
package com.prineria.calljack.api.restresponse;

import java.io.Serializable;

/**
 * Without a declared serialVersionUID, Java derives one from the class shape, so adding or
 * renaming a field makes previously serialized instances unreadable.
 */
public class LastPositionResult implements Serializable {
    /**
     * Fields are package-private with no setters, so only the constructor or same-package code
     * sets them.
     */
    String order_id;
    String order_type;
    /**
     * Route coordinates are text; parse each before map use and guard against null or empty
     * strings, which parseDouble rejects.
     */
    String from_lat;
    String from_lng;
    String to_lat;
    String to_lng;
    String cust_id;
    String order_status;
    String order_time;
    /**
     * These flags are strings, not booleans; compare their exact text rather than treating them as
     * true or false.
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
    String driver_star;
    String dest;
    /**
     * charge and distance are text too; convert them before summing or formatting them as numbers.
     */
    String charge;
    String distance;
    String payment_method;
    String payment_status;
    String waiting_time;
    String duration;
    String driver_name;
    String driver_phone;
    String driver_photo;
    String vehicle_plate_number;
    String vehicle_brand;
    String vehicle_model;
    /**
     * This is a second copy of driver coordinates, separate from DriverLastPositionResult.
     */
    String driver_lat;
    String driver_lng;
    /**
     * promo_nominal is text like the other amounts and needs parsing before arithmetic.
     */
    String promo_code;
    String promo_type;
    String promo_nominal;
    String from_dest;
    String to_dest;
    /**
     * The package and receiver fields are set like all the others; a null argument stays null
     * here.
     */
    String package_name;
    String package_desc;
    String receiver;
    String receiver_contact;

    /**
     * Parameters follow field order exactly; with 43 Strings, a shifted or swapped argument still
     * compiles and silently moves data into the wrong field.
     */
    public LastPositionResult(String order_id, String order_type, String from_lat, String from_lng, String to_lat, String to_lng, String cust_id, String order_status, String order_time, String driver_found, String bid_driver_id, String cust_ok, String cust_cancel, String driver_cancel, String cust_not_found, String start, String end, String from, String driver_star, String dest, String charge, String distance, String payment_method, String payment_status, String waiting_time, String duration, String driver_name, String driver_phone, String driver_photo, String vehicle_plate_number, String vehicle_brand, String vehicle_model, String driver_lat, String driver_lng, String promo_code, String promo_type, String promo_nominal, String from_dest, String to_dest, String package_name, String package_desc, String receiver, String receiver_contact) {
        this.order_id = order_id;
        this.order_type = order_type;
        this.from_lat = from_lat;
        this.from_lng = from_lng;
        this.to_lat = to_lat;
        this.to_lng = to_lng;
        this.cust_id = cust_id;
        this.order_status = order_status;
        this.order_time = order_time;
        this.driver_found = driver_found;
        this.bid_driver_id = bid_driver_id;
        this.cust_ok = cust_ok;
        this.cust_cancel = cust_cancel;
        this.driver_cancel = driver_cancel;
        this.cust_not_found = cust_not_found;
        this.start = start;
        this.end = end;
        this.from = from;
        this.driver_star = driver_star;
        this.dest = dest;
        this.charge = charge;
        this.distance = distance;
        this.payment_method = payment_method;
        this.payment_status = payment_status;
        this.waiting_time = waiting_time;
        this.duration = duration;
        this.driver_name = driver_name;
        this.driver_phone = driver_phone;
        this.driver_photo = driver_photo;
        this.vehicle_plate_number = vehicle_plate_number;
        this.vehicle_brand = vehicle_brand;
        this.vehicle_model = vehicle_model;
        this.driver_lat = driver_lat;
        this.driver_lng = driver_lng;
        this.promo_code = promo_code;
        this.promo_type = promo_type;
        this.promo_nominal = promo_nominal;
        this.from_dest = from_dest;
        this.to_dest = to_dest;
        this.package_name = package_name;
        this.package_desc = package_desc;
        this.receiver = receiver;
        this.receiver_contact = receiver_contact;
    }

    /**
     * Getters return stored values unchanged, including null when the constructor was given null.
     */
    public String getOrder_id() {
        return order_id;
    }
    /**
     * Getter order here differs from field order: order_type's getter comes after the coordinates.
     */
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

    /**
     * start and end are plain text; their format is whatever the constructor received.
     */
    public String getStart() {
        return start;
    }

    public String getEnd() {
        return end;
    }

    /**
     * Returns the field named from, which is distinct from from_dest further down.
     */
    public String getFrom() {
        return from;
    }

    public String getDriver_star() {
        return driver_star;
    }
    public String getDest() {
        return dest;
    }


    /**
     * charge is not a number type, so parse it before doing any math for display.
     */
    public String getCharge() {
        return charge;
    }

    public String getDistance() {
        return distance;
    }

    /**
     * payment_method and payment_status are separate strings, returned as stored.
     */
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

    /**
     * Driver details come from this same record, not from a separate driver object.
     */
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

    /**
     * Returns driver_lat as text; parse it before using it as a coordinate.
     */
    public String getDriver_lat() {
        return driver_lat;
    }

    public String getDriver_lng() {
        return driver_lng;
    }

    public String getPromo_code() {
        return promo_code;
    }

    public String getPromo_type() {
        return promo_type;
    }

    public String getPromo_nominal() {
        return promo_nominal;
    }

    /**
     * from_dest and to_dest are separate from the from and dest fields returned above.
     */
    public String getFrom_dest() {
        return from_dest;
    }

    public String getTo_dest() {
        return to_dest;
    }

    public String getPackage_name() {
        return package_name;
    }

    public String getPackage_desc() {
        return package_desc;
    }

    /**
     * receiver and receiver_contact are returned as stored, and are null when absent.
     */
    public String getReceiver() {
        return receiver;
    }

    public String getReceiver_contact() {
        return receiver_contact;
    }
}
