/*
 * Wraps a single order id, kept as a String, in a serializable object.
 */
package com.prineria.calljack.api.socketparams;

import java.io.Serializable;

public class CustomerSendRequestLastPosition implements Serializable {
    String order_id;

    public CustomerSendRequestLastPosition(String order_id) {
        this.order_id = order_id;
    }
}
