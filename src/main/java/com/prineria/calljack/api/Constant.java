/*
 * String values for user role, login state, order state, payment, order type, package name and
 * platform.
 */
package com.prineria.calljack.api;

public interface Constant {
    //user role
    String CUSTOMER = "CUSTOMER";
    String DRIVER = "DRIVER";

    //user loggin state
    String LOGGED_IN = "LOGGED_IN";
    /**
     * LocalUser returns this from getState and getDeleteAllFood when nothing is stored.
     */
    String LOGGED_OUT = "LOGGED_OUT";

    String VERIFY = "VERIFY";

    //order state
    String WAITDRIVER = "WAITDRIVER";
    /**
     * The stored value is ORDERCANCEL, so compare with the constant, not with its name.
     */
    String CUSTOMER_CANCEL_ORDER = "ORDERCANCEL";
    String ONTRIP = "ONTRIP";
    String ACTION_DRIVERSTARTMETER = "DRIVERSTARTMETER";
    String ACTION_DRIVER_CANCEL = "DRIVERCANCEL";
    String ACTION_CUSTOMER_NOT_FOUND = "CUSTOMERNOTFOUND";
    String DONE = "DONE";
    /**
     * LocalUser.getOrderState returns this when no order state is stored.
     */
    String PREORDER = "PREORDER";

    //order payment
    String CASH = "C";
    String COURIER = "C";
    String DEPOSIT = "D";

    //order type
    String OJEK = "O";
    String FOOD = "F";

    //package name
    String BB = "BB";
    String WP = "WP";

    //platform
    String ANDROID = "ANDROID";
    String IOS = "IOS";
}
