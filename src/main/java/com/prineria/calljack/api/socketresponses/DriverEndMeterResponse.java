/*
 * Holds the closing figures of a finished metered trip as Strings set once by the constructor.
 * These are the distance, waiting time and duration, the amounts, the route addresses, the order
 * time and status, the payment method and the driver's contact details.
 */
package com.prineria.calljack.api.socketresponses;

import java.io.Serializable;

/**
 * body.data of an "order response" event whose order_response is DRIVERENDMETER, also rebuilt
 * from a LastPositionResult. Every value is a String; callers parse cust_charge, waiting_time and
 * order_duration with Integer.parseInt and order_time with Long.parseLong.
 */
public class DriverEndMeterResponse implements Serializable {
    String order_id;
    String distance;
    /**
     * waiting_time and order_duration are text, so a non-numeric value from the sender is stored
     * as is and fails only where a caller parses it.
     */
    String waiting_time;
    String order_duration;
    /**
     * cust_amount and cust_charge are separate values, and only cust_charge has a getter.
     */
    String cust_amount;
    String from_addr;
    String to_addr;
    String order_time;
    String order_status;
    String payment_method;
    String cust_charge;
    String driver_name;
    String driver_phone;
    String driver_photo;

    /**
     * Fourteen String parameters in a fixed order; a swapped pair such as waiting_time and
     * order_duration still compiles and shows up only later, as wrong numbers or a parse failure.
     */
    public DriverEndMeterResponse(String order_id, String distance, String waiting_time, String order_duration, String cust_amount, String from_addr, String to_addr, String order_time, String order_status, String payment_method, String cust_charge, String driver_name, String driver_phone, String driver_photo) {
        this.order_id = order_id;
        this.distance = distance;
        this.waiting_time = waiting_time;
        this.order_duration = order_duration;
        this.cust_amount = cust_amount;
        this.from_addr = from_addr;
        this.to_addr = to_addr;
        this.order_time = order_time;
        this.order_status = order_status;
        this.payment_method = payment_method;
        this.cust_charge = cust_charge;
        this.driver_name = driver_name;
        this.driver_phone = driver_phone;
        this.driver_photo = driver_photo;
    }

    public String getOrder_id() {
        return order_id;
    }

    public String getFrom_addr() {
        return from_addr;
    }

    public String getTo_addr() {
        return to_addr;
    }

    public String getOrder_time() {
        return order_time;
    }

    public String getWaiting_time() {
        return waiting_time;
    }

    public String getOrder_duration() {
        return order_duration;
    }

    public String getCust_charge() {
        return cust_charge;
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
}
