/*
 * Carries every value of one courier order: pickup and drop-off coordinates with address and
 * description text, a radius, package and receiver details, a driver type and a payment method.
 * The constructor fills every field except pickup_time, which stays 0 until setPickup_time is
 * called, so a caller that needs a pickup time must set it after construction. Each field has a
 * plain getter and setter that stores or returns the value with no checks.
 */
package com.prineria.calljack.api.socketparams;

import java.io.Serializable;

/**
 * Implements Serializable without declaring a serialVersionUID, so the runtime derives one from
 * the class shape, and adding or removing a field makes earlier serialized forms fail to load.
 */
public class CourierOrderParam implements Serializable {
    /**
     * The constructor leaves this at the long default of 0; only setPickup_time changes it.
     */
    long pickup_time;
    double from_lat;
    double from_lng;
    String from_loc_addr;
    String from_loc_desc;
    double to_lat;
    double to_lng;
    String to_loc_addr;
    String to_loc_desc;
    /**
     * Whole-number radius; nothing here bounds it, so zero or negative values pass through
     * unchanged.
     */
    int radius;
    String package_desc;
    String receiver;
    String receiver_phone;
    String driver_type;
    String payment_method;

    public String getTo_loc_desc() {
        return to_loc_desc;
    }

    public void setTo_loc_desc(String to_loc_desc) {
        this.to_loc_desc = to_loc_desc;
    }

    /**
     * Argument order differs from field order: the two coordinate pairs are split by
     * from_loc_addr, and from_loc_desc and to_loc_desc come after to_loc_addr. Many neighbouring
     * parameters share the type String or double, so swapping two still compiles. For example,
     * passing to_loc_desc in the from_loc_desc slot stores the two descriptions reversed. Match
     * arguments by position with care.
     */
    public CourierOrderParam(double from_lat, double from_lng, String from_loc_addr, double to_lat, double to_lng, String to_loc_addr, String from_loc_desc, String to_loc_desc, int radius,String package_desc, String receiver, String receiver_phone, String driver_type, String payment_method) {
        this.from_lat = from_lat;
        this.from_lng = from_lng;
        this.from_loc_addr = from_loc_addr;
        this.from_loc_desc = from_loc_desc;
        this.to_lat = to_lat;
        this.to_lng = to_lng;
        this.to_loc_addr = to_loc_addr;
        this.to_loc_desc = to_loc_desc;
        this.radius = radius;
        this.package_desc = package_desc;
        this.receiver = receiver;
        this.receiver_phone = receiver_phone;
        this.driver_type = driver_type;
        this.payment_method = payment_method;
    }

    public int getRadius() {
        return radius;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public String getPayment_method() {
        return payment_method;
    }

    public void setPayment_method(String payment_method) {
        this.payment_method = payment_method;
    }

    public double getFrom_lat() {
        return from_lat;
    }

    public void setFrom_lat(double from_lat) {
        this.from_lat = from_lat;
    }

    public double getFrom_lng() {
        return from_lng;
    }

    public void setFrom_lng(double from_lng) {
        this.from_lng = from_lng;
    }

    public String getFrom_loc_addr() {
        return from_loc_addr;
    }

    public void setFrom_loc_addr(String from_loc_addr) {
        this.from_loc_addr = from_loc_addr;
    }

    public double getTo_lat() {
        return to_lat;
    }

    public void setTo_lat(double to_lat) {
        this.to_lat = to_lat;
    }

    public double getTo_lng() {
        return to_lng;
    }

    public void setTo_lng(double to_lng) {
        this.to_lng = to_lng;
    }

    public String getTo_loc_addr() {
        return to_loc_addr;
    }

    public void setTo_loc_addr(String to_loc_addr) {
        this.to_loc_addr = to_loc_addr;
    }

    public long getPickup_time() {
        return pickup_time;
    }

    public void setPickup_time(long pickup_time) {
        this.pickup_time = pickup_time;
    }

    public String getFrom_loc_desc() {
        return from_loc_desc;
    }

    public void setFrom_loc_desc(String from_loc_desc) {
        this.from_loc_desc = from_loc_desc;
    }

    public String getDriver_type() {
        return driver_type;
    }

    public void setDriver_type(String driver_type) {
        this.driver_type = driver_type;
    }

    public String getPackage_desc() {
        return package_desc;
    }

    public void setPackage_desc(String package_desc) {
        this.package_desc = package_desc;
    }

    public String getReceiver() {
        return receiver;
    }

    public void setReceiver(String receiver) {
        this.receiver = receiver;
    }

    public String getReceiver_phone() {
        return receiver_phone;
    }

    public void setReceiver_phone(String receiver_phone) {
        this.receiver_phone = receiver_phone;
    }
}
