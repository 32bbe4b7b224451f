package com.prineria.calljack.api.socketresponses.courier;

import java.io.Serializable;

/**
 * order_id is a String: callers pass it on as the ORDER_ID extra, which is read with
 * getStringExtra.
 */
public class OrderACourierResult implements Serializable {
    String order_id;

    public String getOrder_id() {
        return order_id;
    }
}
