/*
 * Wraps one int order id, set through the constructor, with no accessors.
 */
package com.prineria.calljack.api.socketparams;

import java.io.Serializable;

public class OrderHistoryDetail implements Serializable {

    int order_id;

    public OrderHistoryDetail(int order_id)
    {
        this.order_id = order_id;
    }

}
