/*
 * Holds a driver phone, an int star count and review text; with no accessors, code outside this
 * package can set them only through the constructor.
 */
package com.prineria.calljack.api.socketparams;

import java.io.Serializable;

public class CustomerFeedBackSocketParam implements Serializable {
    String driver_phone;
    int star;
    String review;

    public CustomerFeedBackSocketParam(String driver_phone, int star, String review) {
        this.driver_phone = driver_phone;
        this.star = star;
        this.review = review;
    }
}
