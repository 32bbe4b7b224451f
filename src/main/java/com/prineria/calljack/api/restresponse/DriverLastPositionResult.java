/*
 * Read-only Serializable snapshot of a driver's reported position and status: phone, online flag,
 * coordinates, speed, course, altitude and insert time, all as strings.
 */
package com.prineria.calljack.api.restresponse;

import java.io.Serializable;

public class DriverLastPositionResult implements Serializable {
    String driver_phone;
    String driver_is_online;
    /**
     * Coordinates are text, so map code must parse them, for example with Double.parseDouble,
     * which throws on null or empty values.
     */
    String driver_lat;
    String driver_lng;
    String driver_speed;
    String driver_course;
    String driver_alt;
    String insert_timestamp;

    /**
     * Takes eight String parameters in field order; since the types match, passing lat and lng
     * swapped still compiles.
     */
    public DriverLastPositionResult(String driver_phone, String driver_is_online, String driver_lat, String driver_lng, String driver_speed, String driver_course, String driver_alt, String insert_timestamp) {
        this.driver_phone = driver_phone;
        this.driver_is_online = driver_is_online;
        this.driver_lat = driver_lat;
        this.driver_lng = driver_lng;
        this.driver_speed = driver_speed;
        this.driver_course = driver_course;
        this.driver_alt = driver_alt;
        this.insert_timestamp = insert_timestamp;
    }

    /**
     * There are no setters, so values are fixed after construction except for writes from
     * same-package code.
     */
    public String getDriver_phone() {
        return driver_phone;
    }

    public String getDriver_is_online() {
        return driver_is_online;
    }

    public String getDriver_lat() {
        return driver_lat;
    }

    public String getDriver_lng() {
        return driver_lng;
    }

    public String getDriver_speed() {
        return driver_speed;
    }

    public String getDriver_course() {
        return driver_course;
    }

    public String getDriver_alt() {
        return driver_alt;
    }

    public String getInsert_timestamp() {
        return insert_timestamp;
    }
}
