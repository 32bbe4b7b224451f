package com.prineria.calljack.api.socketparams;

import java.io.Serializable;
import java.util.List;

/**
 * Every field but places is a String, like its ojek and courier siblings. HistoryDetailFood
 * parses order_time and trip_fare, and calls equalsIgnoreCase on driver_name, so driver_name
 * must not be null.
 */
public class OrderHistoryDetailFoodResult implements Serializable {

    String order_id;
    String driver_name;
    String dest;
    String order_time;
    String order_status;
    String trip_fare;
    List<OrderHistoryDetailFoodPlace> places;

    public String getOrder_id() {
        return order_id;
    }

    public String getDriver_name() {
        return driver_name;
    }

    public String getDest() {
        return dest;
    }

    public String getOrder_time() {
        return order_time;
    }

    public String getOrder_status() {
        return order_status;
    }

    public String getTrip_fare() {
        return trip_fare;
    }

    public List<OrderHistoryDetailFoodPlace> getPlaces() {
        return places;
    }
}
