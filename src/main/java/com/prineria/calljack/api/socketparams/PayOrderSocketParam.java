/*
 * Holds an int order id and a payment method string, set through the constructor, with no
 * accessors.
 */
package com.prineria.calljack.api.socketparams;

import java.io.Serializable;

public class PayOrderSocketParam implements Serializable {
    int order_id;
    String payment_method;

    public PayOrderSocketParam(int order_id, String payment_method) {
        this.order_id = order_id;
        this.payment_method = payment_method;
    }
}
