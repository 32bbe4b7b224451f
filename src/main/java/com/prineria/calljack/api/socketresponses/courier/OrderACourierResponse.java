/*
 * Reply to a courier order: a success flag, a message and a result carrying the order id.
 */
package com.prineria.calljack.api.socketresponses.courier;

import java.io.Serializable;

public class OrderACourierResponse implements Serializable {
    boolean success;
    String message;
    OrderACourierResult result;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public OrderACourierResult getResult() {
        return result;
    }
}
