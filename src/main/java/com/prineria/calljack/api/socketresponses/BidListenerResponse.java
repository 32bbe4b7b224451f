/*
 * Holds one driver's bid on an order as twenty-five String values: the order and its route, the
 * charge range, the driver and vehicle, positions and promo details. The constructor is the only
 * way to set them, and the getters expose the order id, the driver and vehicle, and the three
 * coordinate pairs.
 */
package com.prineria.calljack.api.socketresponses;

import java.io.Serializable;

/**
 * The body of an "order bid" event, also rebuilt from a LastPositionResult by MainActivity and
 * WaitForCourierActivity. Every value is a String; callers parse order_id, driver_star and the
 * coordinates. booking_time and pickup_time both take the order time, and min_charge and
 * max_charge both take the charge, when rebuilt from a LastPositionResult.
 */
public class BidListenerResponse implements Serializable {
    /**
     * order_id is kept as text, so a malformed id surfaces only where a caller parses it, not when
     * the object is built.
     */
    String order_id;
    String booking_time;
    String from_addr;
    String to_addr;
    String min_charge;
    String max_charge;
    String driver_name;
    String driver_phone;
    String driver_photo_path;
    String driver_vehicle_plate;
    String driver_vehicle_brand;
    String driver_vehicle_model;
    String driver_star;
    /**
     * driver_lat and driver_lng are the driver's own position, separate from the route points held
     * in from_* and to_*.
     */
    String driver_lat;
    String driver_lng;
    String from_lat;
    String from_lng;
    String to_lat;
    String to_lng;
    /**
     * distance stays text like every other value here, so any arithmetic on it needs a parse
     * first.
     */
    String distance;
    String pickup_time;
    String promo_code;
    String promo_type;
    String promo_nominal;
    String payment_method;

    /**
     * All twenty-five parameters are Strings, so the compiler cannot catch a misplaced argument. A
     * caller rebuilding a bid must follow this exact order: for example, driver_lat and driver_lng
     * come before from_lat and from_lng, which come before to_lat and to_lng.
     */
    public BidListenerResponse(String order_id, String booking_time, String from_addr, String to_addr, String min_charge, String max_charge, String driver_name, String driver_phone, String driver_photo_path, String driver_vehicle_plate, String driver_vehicle_brand, String driver_vehicle_model, String driver_star, String driver_lat, String driver_lng, String from_lat, String from_lng, String to_lat, String to_lng, String distance, String pickup_time, String promo_code, String promo_type, String promo_nominal, String payment_method) {
        this.order_id = order_id;
        this.booking_time = booking_time;
        this.from_addr = from_addr;
        this.to_addr = to_addr;
        this.min_charge = min_charge;
        this.max_charge = max_charge;
        this.driver_name = driver_name;
        this.driver_phone = driver_phone;
        this.driver_photo_path = driver_photo_path;
        this.driver_vehicle_plate = driver_vehicle_plate;
        this.driver_vehicle_brand = driver_vehicle_brand;
        this.driver_vehicle_model = driver_vehicle_model;
        this.driver_star = driver_star;
        this.driver_lat = driver_lat;
        this.driver_lng = driver_lng;
        this.from_lat = from_lat;
        this.from_lng = from_lng;
        this.to_lat = to_lat;
        this.to_lng = to_lng;
        this.distance = distance;
        this.pickup_time = pickup_time;
        this.promo_code = promo_code;
        this.promo_type = promo_type;
        this.promo_nominal = promo_nominal;
        this.payment_method = payment_method;
    }

    public String getOrder_id() {
        return order_id;
    }

    public String getDriver_name() {
        return driver_name;
    }

    public String getDriver_phone() {
        return driver_phone;
    }

    public String getDriver_photo_path() {
        return driver_photo_path;
    }

    public String getDriver_star() {
        return driver_star;
    }

    public String getDriver_vehicle_plate() {
        return driver_vehicle_plate;
    }

    public String getDriver_vehicle_brand() {
        return driver_vehicle_brand;
    }

    public String getDriver_vehicle_model() {
        return driver_vehicle_model;
    }

    public String getDriver_lat() {
        return driver_lat;
    }

    public String getDriver_lng() {
        return driver_lng;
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
}
