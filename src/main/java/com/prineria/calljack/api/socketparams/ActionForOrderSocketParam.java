/*
 * Holds an order id and an action string as one serializable parameter object; the constructor
 * sets both, and plain getters and setters read or replace them.
 */
package com.prineria.calljack.api.socketparams;

import java.io.Serializable;

public class ActionForOrderSocketParam implements Serializable {
    int order_id;
    String order_act;

    public ActionForOrderSocketParam(int order_id, String order_act) {
        this.order_id = order_id;
        this.order_act = order_act;
    }

    public int getOrder_id() {
        return order_id;
    }

    public void setOrder_id(int order_id) {
        this.order_id = order_id;
    }

    public String getOrder_act() {
        return order_act;
    }

    public void setOrder_act(String order_act) {
        this.order_act = order_act;
    }
}
